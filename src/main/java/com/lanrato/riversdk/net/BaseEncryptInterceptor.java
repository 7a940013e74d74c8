package com.lanrato.riversdk.net;

import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService;

/**
 * The base of interceptors that encrypt a request and decrypt its response in one step; it
 * shares EncryptInterceptor's form helpers.
 */
public class BaseEncryptInterceptor extends EncryptInterceptor {

    /**
     * Marks the holder of the encryption keys and URL lists (NetEncryptManagerV3).
     */
    public interface EncryptKeyProvider {
    }

    public BaseEncryptInterceptor(BaseEncryptService baseEncryptService) {
        super(baseEncryptService);
    }
}
