/*
 * A plain holder whose defaults are an empty list and preload 0.
 */
package com.lanrato.riversdk.core.webveiew.model

/** 服务器下发的网页缓存配置：要预加载的页面（相对或绝对地址）与开关（1为开） */
class CacheEntryData {
    var htmls: List<String> = ArrayList()
    var preload: Int = 0
}
