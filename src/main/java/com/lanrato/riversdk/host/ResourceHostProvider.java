package com.lanrato.riversdk.host;

import com.lanrato.riversdk.core.model.ConfigManager;

/**
 * {@link ResourceHostProvider}
 * The base URL of each host the SDK talks to, read from the settings file ("HOST_n"); each ends in
 * "/". 1: SDK API, 2: web pages, 3: web resources, 7: SDK dialog API.
 */
public class ResourceHostProvider {

    private static final ResourceHostProvider INSTANCE = new ResourceHostProvider();

    public static ResourceHostProvider getInstance() {
        return INSTANCE;
    }

    public String getHost(int type) {
        String host = ConfigManager.getInstance().getSdkConfig().getStringData("HOST_" + type);
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * The host joined with a path that has no leading slash.
     */
    public String buildUrl(int hostIndex, String path) {
        return getHost(hostIndex) + path;
    }
}
