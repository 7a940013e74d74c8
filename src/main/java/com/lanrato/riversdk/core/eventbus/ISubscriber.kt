package com.lanrato.riversdk.core.eventbus

/**
 * Receives the RiverEventBus events whose type equals [type].
 */
abstract class ISubscriber<T>(val type: Any) {
    abstract fun onReceive(t: T)
}
