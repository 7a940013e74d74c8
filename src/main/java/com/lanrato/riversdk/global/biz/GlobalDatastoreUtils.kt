/*
 * Names the storage file of the global SDK's data store.
 */
package com.lanrato.riversdk.global.biz

/**
 * 海外版数据存储配置
 */
class GlobalDatastoreUtils {
    val storeName = "RIVERSDK_GLOBAL_DATASTORE"
}
