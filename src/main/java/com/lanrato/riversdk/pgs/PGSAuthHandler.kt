/*
 * Starts Play Games sign-in for appId and calls the completion callback for either outcome,
 * logging the player id or the error.
 */
package com.lanrato.riversdk.pgs

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.selvinex.stubs.playgames.PlayGames

/**
 * Signs in to Play Games
 */
class PGSAuthHandler {

    companion object {
        private const val TAG = "PGSAuthHandler"
    }

    fun signIn(activity: Activity, appId: String, callback: PGSManager.PGSCompletionCallback) {
        PlayGames.signIn(activity, appId, object : PlayGames.Callback {
            override fun onSignedIn(id: String) {
                LogHelper.d(TAG, "PGS signed in playerId=$id")
                callback.onCompleted()
            }

            override fun onFailed(error: String) {
                LogHelper.w(TAG, "PGS sign in failed: $error")
                // Failure also completes, so the caller goes on the same way whether or not
                // sign-in worked.
                callback.onCompleted()
            }
        })
    }
}
