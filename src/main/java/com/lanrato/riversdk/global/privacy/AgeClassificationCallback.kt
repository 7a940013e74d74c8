package com.lanrato.riversdk.global.privacy

/**
 * The age band the player chose: old enough (or with a guardian's consent), or under the required age.
 */
interface AgeClassificationCallback {
    fun satifyRequiredAge()

    fun underRequiredAge()
}
