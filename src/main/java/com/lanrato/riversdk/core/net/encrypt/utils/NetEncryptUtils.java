/*
 * Byte-level crypto helpers for the network layer: Base64 through the Android codec, AES, RSA
 * encryption with a Base64 X.509 public key, and a per-call 16-character hex AES key. All four AES
 * entry points go through one private method, which picks ECB when no IV is given and CBC when one
 * is. Checked security exceptions come out unchecked as IllegalStateException, so callers must
 * catch broadly.
 */
package com.lanrato.riversdk.core.net.encrypt.utils;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description 网络加密工具
 * <p>
 * AES with a 16-character key: ECB without an IV, CBC with one. RSA with the settings' public key
 * (X.509, Base64). Base64 without line breaks.
 */
public class NetEncryptUtils {
    /**
     * One generator shared by every call to generateAesKey.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(byte[] data) throws Base64DecoderException {
        try {
            // DEFAULT decoding tolerates line breaks in the input. Malformed input's
            // IllegalArgumentException becomes the checked Base64DecoderException, so callers have
            // to handle it.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    public static byte[] encryptAES(byte[] data, String key) {
        return aes(Cipher.ENCRYPT_MODE, data, key, null);
    }

    public static byte[] decryptAES(byte[] data, String key) {
        return aes(Cipher.DECRYPT_MODE, data, key, null);
    }

    public static byte[] encryptAES(byte[] data, String key, String iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decryptAES(byte[] data, String key, String iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] aes(int mode, byte[] data, String key, String iv) {
        try {
            // The key's UTF-8 bytes are used as the AES key unchanged. A 16-character ASCII key
            // gives AES-128. A length other than 16, 24 or 32 bytes fails in init and ends as
            // IllegalStateException.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher;
            if (iv == null) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, keySpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // In CBC mode the IV's UTF-8 bytes must be exactly 16 long, or init fails.
                cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            }
            // Decrypting with the wrong key or IV usually fails the padding check here and is
            // reported as IllegalStateException.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptRSA(byte[] data, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 v1.5 limits the input to the key size in bytes minus 11. For a 2048-bit key
            // that is 245 bytes, so a 16-character AES key fits.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh 16-character AES key: the seed hashed with random bytes, so no two requests share a
     * key.
     */
    public static String generateAesKey(String seed) {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // String.valueOf turns a null seed into the text "null" instead of throwing.
            digest.update(String.valueOf(seed).getBytes(StandardCharsets.UTF_8));
            // The hash covers the seed bytes followed by the 16 random bytes.
            byte[] hash = digest.digest(nonce);
            StringBuilder key = new StringBuilder(16);
            // Only the first 8 of the 32 hash bytes are used, each as two hex digits, giving 16
            // characters; byte 0xA3 becomes "a3". The & 0xF after the shift drops the sign bits
            // that Java carries into a negative byte.
            for (int i = 0; i < 8; i++) {
                key.append(HEX[(hash[i] >> 4) & 0xF]).append(HEX[hash[i] & 0xF]);
            }
            return key.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
