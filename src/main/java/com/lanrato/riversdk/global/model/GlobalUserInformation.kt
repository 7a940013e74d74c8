/*
 * Holds the signed-in user's bind flags, third-party display names and account ids as one
 * process-wide singleton, and fills gaps in the SDK settings with local fallbacks. Most getters
 * read their value again from GlobalLoginDao on every access and store it in the backing field, so
 * a value written through a setter is replaced by whatever the DAO returns on the next read. The
 * email flag and email name read the DAO only while their field is empty. Every DAO call gets the
 * context that init or reInit stored, or else the application context.
 */
package com.lanrato.riversdk.global.model

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.utils.RouterUtils

object GlobalUserInformation {

    private val TAG = "GlobalUserInformation"

    /**
     * Set only after init has finished, so reInit repeats init only while no earlier init has
     * completed.
     */
    @Volatile
    private var isInit = false

    // Falls back to the application context when init has not supplied one
    private val mContext: Context?
        get() {
            // Once found, the context is kept. If the proxy returns null, nothing is cached and
            // the next access asks the proxy again.
            if (null == privateContext) {
                privateContext = RiverSDKApplicationProxy.getApplication()
            }
            return privateContext
        }

    /**
     * Replaced on every init and reInit call. A null argument clears it, and the mContext getter
     * then refills it from the application proxy.
     */
    private var privateContext: Context? = null

    var area: String = ""

    /**
     * Only the setBind functions and resetUserInformation can write this flag. Their value lasts
     * only until the next read, because the getter always takes the DAO value.
     */
    var isBindGooglePlay: String = ""
        get() {
            field = GlobalLoginDao.isBindGooglePlay(mContext)
            return field
        }
        private set
    var isBindFacebook: String = ""
        get() {
            field = GlobalLoginDao.isBindFacebook(mContext)
            return field
        }
        private set
    var isBindTwitter: String = ""
        get() {
            field = GlobalLoginDao.isBindTwitter(mContext)
            return field
        }
        private set
    var isBindLine: String = ""
        get() {
            field = GlobalLoginDao.isBindLine(mContext)
            return field
        }
        private set
    var isBindNaver: String = ""
        get() {
            field = GlobalLoginDao.isBindNaver(mContext)
            return field
        }
        private set
    var isBindHuawei: String = ""
        get() {
            field = GlobalLoginDao.isBindHuawei(mContext)
            return field
        }
        private set
    var isBindVK: String = ""
        get() {
            field = GlobalLoginDao.isBindVK(mContext)
            return field
        }
        private set
    var isBindPGS: String = ""
        get() {
            field = GlobalLoginDao.isBindPGS(mContext)
            return field
        }
        private set
    /**
     * Unlike the other flags, the DAO is read only while the field is empty. For example, after
     * setBindEmail("1") a read returns "1" without the DAO, and after resetUserInformation the
     * next read goes to the DAO again.
     */
    var isBindEmail: String = ""
        get() {
            if (StringUtils.isEmpty(field)) {
                field = GlobalLoginDao.isBindEmail(mContext)
            }
            return field
        }
        private set

    var isBindThird: String = ""
        get() {
            field = GlobalLoginDao.isBindThird(mContext)
            return field
        }
        private set

    /**
     * This setter is public, unlike the flags' setters, but an assigned name still gives way to
     * the DAO value on the next read.
     */
    var gpName: String = ""
        get() {
            field = GlobalLoginDao.getGPName(mContext)
            return field
        }

    var fbName: String = ""
        get() {
            field = GlobalLoginDao.getFBName(mContext)
            return field
        }

    var twName: String = ""
        get() {
            field = GlobalLoginDao.getTWName(mContext)
            return field
        }

    var lineName: String = ""
        get() {
            field = GlobalLoginDao.getLineName(mContext)
            return field
        }

    var naverName: String = ""
        get() {
            field = GlobalLoginDao.getNaverName(mContext)
            return field
        }

    var huaweiName: String = ""
        get() {
            field = GlobalLoginDao.getHuaweiName(mContext)
            return field
        }

    /**
     * These JvmName annotations make Java callers see getVKName and setVKName instead of the
     * default accessor names.
     */
    @get:JvmName("getVKName")
    @set:JvmName("setVKName")
    var vkName: String = ""
        get() {
            field = GlobalLoginDao.getVKName(mContext)
            return field
        }

    var emailName: String = ""
        get() {
            if (StringUtils.isEmpty(field)) {
                field = GlobalLoginDao.getEmailName(mContext)
            }
            return field
        }

    var gpAccount: String = ""
        get() {
            field = GlobalLoginDao.getGPAccount(mContext)
            return field
        }


    var fbAccount: String = ""
        get() {
            field = GlobalLoginDao.getFBAccount(mContext)
            return field
        }

    var twAccount: String = ""
        get() {
            field = GlobalLoginDao.getTWAccount(mContext)
            return field
        }

    /**
     * Only the getter is renamed for Java callers. The setter keeps its default name.
     */
    @get:JvmName("getlineAccount")
    var lineAccount: String = ""
        get() {
            field = GlobalLoginDao.getLineAccount(mContext);
            return field
        }

    var naverAccount: String = ""
        get() {
            field = GlobalLoginDao.getNaverAccount(mContext)
            return field
        }

    var huaweiAccount: String = ""
        get() {
            field = GlobalLoginDao.getHuaweiAccount(mContext)
            return field
        }

    @get:JvmName("getVKAccount")
    @set:JvmName("setVKAccount")
    var vkAccount: String = ""
        get() {
            field = GlobalLoginDao.getVKAccount(mContext)
            return field
        }

    var displayName: String = ""
        get() {
            field = GlobalLoginDao.getDisplayName(mContext)
            return field
        }

    var dmmGamesId: String = ""
        get() {
            field = GlobalLoginDao.getDMMGamesId(mContext)
            return field
        }
        private set

    var dmmGamesIdSignature: String = ""
        get() {
            field = GlobalLoginDao.getDMMGamesIdSignature(mContext)
            return field
        }
        private set

    /**
     * Keeps the application context rather than the given one, so a short-lived context is not
     * held. Settings are filled before the flag is set, so reInit still calls init if the settings
     * step throws.
     */
    fun init(context: Context?) {
        privateContext = context?.getApplicationContext()
        getRiverSDKSettings(context)
        isInit = true
    }

    /**
     * The stored context is always replaced, even when already initialized. The settings fill runs
     * again only if init has never completed.
     */
    fun reInit(context: Context?) {
        privateContext = context?.getApplicationContext()
        if (!isInit) {
            init(context)
        }
    }


    fun setBindGooglePlay(bindGooglePlay: String) {
        isBindGooglePlay = bindGooglePlay
    }

    fun setBindFacebook(bindFacebook: String) {
        isBindFacebook = bindFacebook
    }

    fun setBindTwitter(bindTwitter: String) {
        isBindTwitter = bindTwitter
    }


    fun setBindLine(bindLine: String) {
        isBindLine = bindLine
    }

    fun setBindNaver(bindNaver: String) {
        isBindNaver = bindNaver
    }

    fun setBindHuawei(bindHuawei: String) {
        isBindHuawei = bindHuawei
    }

    fun setBindVK(bindVK: String) {
        isBindVK = bindVK
    }

    fun setBindPGS(bindPGS: String) {
        isBindPGS = bindPGS
    }

    /**
     * A null value becomes "", which leaves the field empty, so the next read falls back to the
     * DAO.
     */
    fun setBindEmail(bindEmail: String?) {
        isBindEmail = bindEmail ?: ""
    }

    fun setBindThird(bindStatus: String) {
        isBindThird = bindStatus
    }

    /**
     * Persists the pair through the DAO as well as in the fields. Because both getters read the
     * DAO again, the stored values are what later reads return.
     */
    fun setDmmLoginInfo(dmmGamesId: String, dmmGamesIdSignature: String) {
        this.dmmGamesId = dmmGamesId
        this.dmmGamesIdSignature = dmmGamesIdSignature
        GlobalLoginDao.setDMMLoginInfo(mContext, dmmGamesId, dmmGamesIdSignature)
    }

    /**
     * Clears only the in-memory fields. Getters that always read the DAO may return stored values
     * again on the next access, while the email fields are forced to reload from the DAO.
     */
    fun resetUserInformation() {
        isBindGooglePlay = ""
        isBindFacebook = ""
        isBindTwitter = ""
        isBindLine = ""
        isBindNaver = ""
        isBindHuawei = ""
        isBindVK = ""
        isBindPGS = ""
        isBindThird = ""
        isBindEmail = ""
        emailName = ""
        gpName = ""
        fbName = ""
        twName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""
        dmmGamesId = ""
        dmmGamesIdSignature = ""
    }

    // Fills settings missing from the cloud config with local defaults
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        // The settings object returned here is changed in place, and each field is filled only
        // when the config left it empty.
        val configManager = ConfigManager.getInstance()
        val riverSDKSettings = configManager.getSettings(context)
        var thirdLoginList = riverSDKSettings.thirdLoginList
        // A null or empty list is replaced from a string-array resource found by name. With a null
        // context the chain yields null, and null is stored.
        if (thirdLoginList.isNullOrEmpty()) {
            thirdLoginList = context?.getResources()
                ?.getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"))
                ?.toList()
                ?.toMutableList()
            riverSDKSettings.thirdLoginList = thirdLoginList
        }
        // Each empty string setting falls back to a locally stored value under its own key, with a
        // default when nothing is stored. For example, an empty showPreLoginView with no stored
        // value becomes "0".
        if (StringUtils.isEmpty(riverSDKSettings.showPreLoginView)) {
            riverSDKSettings.showPreLoginView =
                configManager.getStorage().getStringData("RiverSDK.ShowPreLoginView", "0")
        }
        if (StringUtils.isEmpty(riverSDKSettings.showWelcomeDialog)) {
            riverSDKSettings.showWelcomeDialog =
                configManager.getStorage().getStringData("RiverSDK.WelcomeDialogAlpha", "1")
        }
        // The age level comes from an integer resource looked up by name and is kept as a string.
        if (StringUtils.isEmpty(riverSDKSettings.koreaAgeLevel)) {
            riverSDKSettings.koreaAgeLevel =
                "${context?.getResources()?.getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"))}"
        }
        // The user center tag falls back to an empty string, so it can remain empty after this
        // step.
        if (StringUtils.isEmpty(riverSDKSettings.userCenterTag)) {
            riverSDKSettings.userCenterTag =
                configManager.getStorage().getStringData("RiverSDK.CustomTag", "")
        }
        if (StringUtils.isEmpty(riverSDKSettings.collectPPAction)) {
            riverSDKSettings.collectPPAction =
                configManager.getStorage().getStringData("RiverSDK.CollectPPAction", "0")
        }
        return riverSDKSettings
    }

    /**
     * Computed from the router's brand adapter on every access and never stored.
     */
    val skinBrand: String
        get() = RouterUtils.getBrandAdapter().getBrand()

}
