package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.core.login.model.UserType;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link PlatformInfo}
 * The configuration an auth handler gets for its platform, kept per platform.
 */
public class PlatformInfo {

    public static final Map<UserType, PlatformInfo> platformInfoMap = new HashMap<>();

    private final UserType platform;

    public PlatformInfo(UserType platform) {
        this.platform = platform;
    }

    public UserType getPlatform() {
        return platform;
    }
}
