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

    public static byte[] decode(String data) throws Base64DecoderException {
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad base64: " + e.getMessage());
        }
    }
}
