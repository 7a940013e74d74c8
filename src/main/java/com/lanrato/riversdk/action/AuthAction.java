package com.lanrato.riversdk.action;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * {@link AuthAction}
 * One auth request: the target platform and the caller's callback. On success the handler answers
 * the platform account: "userId", "userName", "token" and "secret".
 */
public class AuthAction {
    public static final int AUTH_LOGIN = 1;
    public static final int AUTH_BIND = 2;
    /**
     * Deletes the stored authorisation, so the next auth asks again.
     */
    public static final int AUTH_DELETE = 3;

    private final UserType platform;
    private final ResultCallback2<Map<String, String>> callback;

    public AuthAction(UserType platform, ResultCallback2<Map<String, String>> callback) {
        this.platform = platform;
        this.callback = callback;
    }

    public UserType getPlatform() {
        return platform;
    }

    public ResultCallback2<Map<String, String>> getCallback() {
        return callback;
    }
}
