/*
 * Converts density-independent pixels to pixels for the screen's density.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * {@link DisPlayUtil}
 */
public class DisPlayUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest for positive values: 10dp at density 2.75 is 27.5 + 0.5,
        // giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
