package com.lanrato.riversdk.common.encrypt;

/**
 * {@link Base64DecoderException}
 * Thrown when Base64 input is malformed.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
