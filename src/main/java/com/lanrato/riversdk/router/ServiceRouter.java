package com.lanrato.riversdk.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A path-based service locator: a game registers its customisation services under a path, and
 * route(path).getService() finds them (null when nothing is registered there).
 */
public class ServiceRouter {
    private static final ServiceRouter INSTANCE = new ServiceRouter();
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public void register(String path, Object service) {
        services.put(path, service);
    }

    public Route route(String path) {
        return new Route(services.get(path));
    }

    public static class Route {
        private final Object service;

        Route(Object service) {
            this.service = service;
        }

        public Object getService() {
            return service;
        }
    }
}
