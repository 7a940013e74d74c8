package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * {@link Base64Utils}
 * Base64 without line breaks.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
