package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's event bus: post delivers an event, on the posting thread, to every subscriber of its type.
 */
object RiverEventBus {

    private val subscribers = CopyOnWriteArrayList<ISubscriber<SDKEvent>>()

    @JvmStatic
    fun subscribe(subscriber: ISubscriber<SDKEvent>) {
        subscribers.addIfAbsent(subscriber)
    }

    @JvmStatic
    fun post(event: SDKEvent) {
        for (subscriber in subscribers) {
            if (subscriber.type == event.type) {
                subscriber.onReceive(event)
            }
        }
    }
}
