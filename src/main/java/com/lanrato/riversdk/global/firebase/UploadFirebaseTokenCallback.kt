/*
 * Receives the Firebase token result, Base64-encodes the token, and uploads it through
 * GlobalFirebaseManager.presenter only when it differs from the value stored via mFirebaseDao;
 * failures are only logged.
 */
package com.lanrato.riversdk.global.firebase

import android.content.Context
import com.lanrato.riversdk.common.encrypt.Base64Utils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.firebase.FirebaseTokenCallback

class UploadFirebaseTokenCallback (private val context: Context) : FirebaseTokenCallback<String> {

    override fun onSuccess(s: String) {

        val newBase64Token = Base64Utils.encode(s.toByteArray())
        val localBase64Token = GlobalFirebaseManager.mFirebaseDao.getBase64Token(context)
        //token信息本地没有保存才进行上传
        if (localBase64Token != newBase64Token) {
            // The gcm_defaultSenderId string resource is what gets sent as firebaseProjectId.
            val projectId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"))
            GlobalFirebaseManager.presenter.uploadFirebaseTokenToServer(context,
                newBase64Token,projectId
            )
        }
    }

    override fun onFailed(code: Int, msg: String) {
        LogHelper.w("FirebaseManager", "uploadFirebaseTokenToServer onFailed msg=$msg")
    }

}
