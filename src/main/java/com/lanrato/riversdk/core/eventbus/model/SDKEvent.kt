package com.lanrato.riversdk.core.eventbus.model

/**
 * An event posted on RiverEventBus, by its type (such as "LOGOUT").
 */
class SDKEvent(val type: Any)
