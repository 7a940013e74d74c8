package com.lanrato.riversdk.core.eventbus.model

/**
 * An event posted on RiverEventBus: its type (such as "LOGOUT") and optional data.
 */
class SDKEvent @JvmOverloads constructor(val type: Any, val data: Any? = null)
