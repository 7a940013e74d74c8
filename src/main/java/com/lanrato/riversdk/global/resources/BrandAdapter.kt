package com.lanrato.riversdk.global.resources

/**
 * The brand a game's pages are skinned with (registered at "/blanco/brand").
 */
interface BrandAdapter {
    fun getBrand(): String
}
