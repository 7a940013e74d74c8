/*
 * Supplies the fixed brand "default" through BrandAdapter.
 */
package com.lanrato.riversdk.global.resources

class DefaultBrandAdapter : BrandAdapter {
    override fun getBrand(): String = "default"
}
