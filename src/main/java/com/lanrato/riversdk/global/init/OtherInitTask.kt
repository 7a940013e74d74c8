/*
 * Runs the global SDK's shared-service setup as one background init task: execute() calls a fixed
 * sequence of singleton initializers with the same context, covering cloud settings, web views,
 * purchases, login cache, data store, monitoring, triggers, sharing, environment reporting,
 * Firebase consent and request-encryption white lists. Several steps read the SDK config from
 * ConfigManager and branch on its string flags. Steps run in the order written, and only the final
 * device-check and licensing block is guarded, so an exception from any earlier step leaves
 * execute() and skips every later step.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr
import com.lanrato.riversdk.core.datastore.DataStoreManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.biz.GlobalDatastoreUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewManager
import com.lanrato.riversdk.core.util.ErrorDialogSwitch
import com.lanrato.riversdk.service.SdkServiceManager
import com.lanrato.riversdk.core.net.chunks.ChunkManager
import com.lanrato.riversdk.core.jobservice.JobServiceManager

/**
 * 其它初始化任务，涉及公共服务初始化
 */
class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask("OtherInitTask", context, sdkApi, 1, false) {

    companion object {
        private const val TAG = "OtherInitTask"
    }

    init {
        // Assigned in the constructor, so the inherited threadPriority already holds Android's
        // background level before execute() is called.
        threadPriority = Process.THREAD_PRIORITY_BACKGROUND
    }

    override fun execute() {
        //cloudsettings sdk
        SDKCloudSettingsMgr.init(context, GlobalURLConstant.getSdkStartupUrl())
        WebViewManager.getInstance().setWebViewClass(GlobalSDKWebView::class.java)

        sdkApi.purchaseBusiness.checkPurchaseHistory(context, null)
        sdkApi.initWebInterceptor(context, "global", GlobalWebViewInterceptor::class.java)
        //初始化LoginCacheManager
        LoginCacheManager.initialize(context)
        //datastore初始化
        DataStoreManager.getInstance().init(context, GlobalDatastoreUtils())
        SdkServiceManager.getInstance().init(context)
        //初始化错误弹框开关
        ErrorDialogSwitch.init("0" == ConfigManager.getInstance().getSdkConfig(context).getShowBillingErrorDialog())
        //初始化数据埋点监控模块工作
        RiverDataMonitor.getInstance().addIgnoreUIShowList(setOf(WelcomeDialog::class.java.name))
        WebOperationTrackManager.getInstance().reportExistedOperations()
        ChunkManager.init(context)
        //初始化 JobServiceManager
        JobServiceManager.getInstance().init(context)
        //初始化 TCA
        GlobalTCACoreManager.updateTriggers(context, 1, null, null)
        // 初始化消息推送的消息
        ShowPurchaseMsgsAction.init(context)
        // 初始化分享
        GlobalSocialShareManager.initSocial()
        //防破解和模拟器任务拆分
        GlobalEnvReportTask().checkReportTask(context)
        //根据 DMA 状态设置 Firebase 同意模式
        val dmaStatus = UserInformation.getInstance().dmaStatus
        // The DMA status is read from UserInformation at this moment, so Firebase consent follows
        // whatever status was loaded before this task runs.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus);
        //加密参数配置
        if ("1" == ConfigManager.getInstance().getSdkConfig(context).getSdkUseParamsEncrypt()) {
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.getGuestLoginUrl())
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.getNormalLoginUrl())
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.reportServerUrl)
        }
        // 异步检测设备在 google play 激活状态
        try {
            // The current activity comes from RiverSDKApplicationProxy and the key from the string
            // resource named google_api_key; this call and the licensing check share one try, so a
            // failure here also skips the licensing check.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(RiverSDKApplicationProxy.getCurrentActivity(), ResourceUtils.getString(context, "google_api_key"))
            // 亚马逊渠道包不校验 Pirate Apps
            val channelName = context.packageName
            // The check is skipped when the package name contains the literal substring tested
            // here; the name comes from context.packageName, not from a separate channel setting.
            if (!channelName.contains("amazon")) PlayLicensingChecker.getInstance(context).checkAccess()
        } catch (e: Exception) {
            // Any Exception is logged as two warnings, a message and then the exception, and
            // execute() still returns normally.
            LogHelper.w(TAG, "DeviceEnviromentDetector or PlayLicensingChecker init failed")
            LogHelper.w(TAG, e)
        }
    }
}
