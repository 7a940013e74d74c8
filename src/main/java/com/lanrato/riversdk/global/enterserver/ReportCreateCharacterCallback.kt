/*
 * Handles the server's reply to a create-character report by logging it; nothing else is changed.
 */
package com.lanrato.riversdk.global.enterserver

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.model.RoleData
import org.json.JSONObject

/**
 * The reply to the create-character report; the outcome is logged with the role and the sent
 * parameters.
 */
class ReportCreateCharacterCallback(private val roleData: RoleData, private val params: Bundle) : JsonCallback<JSONObject>() {

    override fun callbackSuccess(result: JSONObject?) {
        // Success needs the reply's "result" field to equal 1. A null reply, or any other value,
        // is logged as a failure together with the params that were sent.
        if (result?.optInt("result") == 1) {
            LogHelper.i(TAG, "createCharacter reported: role ${roleData.roleId} on server ${roleData.serverId}")
        } else {
            LogHelper.w(TAG, "createCharacter failed: $result params=$params")
        }
    }

    override fun callbackError(errorMsg: String?) {
        // An error is only logged, along with the params that were sent.
        LogHelper.e(TAG, "createCharacter error: $errorMsg params=$params")
    }

    companion object {
        private const val TAG = "ReportCreateCharacterCallback"
    }
}
