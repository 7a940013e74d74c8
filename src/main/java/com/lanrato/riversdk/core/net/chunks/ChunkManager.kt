/*
 * Creates the chunk cache directory under the app's cache dir; mkdirs leaves an existing directory
 * untouched.
 */
package com.lanrato.riversdk.core.net.chunks

import android.content.Context
import java.io.File

/**
 * 分片上传：准备分片的缓存目录
 */
object ChunkManager {

    private const val CHUNK_DIR = "riversdk_chunks"

    @JvmStatic
    fun init(context: Context) {
        File(context.cacheDir, CHUNK_DIR).mkdirs()
    }
}
