/*
 * Tests whether a file exists under the app's assets by opening it and closing it at once.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link AssetUtils}
 */
public class AssetUtils {

    /**
     * True when assets/path can be opened.
     */
    public static boolean assetExists(Context context, String path) {
        // try-with-resources closes the stream; any IOException, a missing file included, reads as
        // absent.
        try (InputStream ignored = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
