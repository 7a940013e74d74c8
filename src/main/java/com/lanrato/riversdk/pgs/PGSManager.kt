package com.lanrato.riversdk.pgs

/**
 * Play Games Services: the PGS id request reports its end through PGSCompletionCallback
 */
interface PGSManager {

    interface PGSCompletionCallback {
        fun onCompleted()
    }
}
