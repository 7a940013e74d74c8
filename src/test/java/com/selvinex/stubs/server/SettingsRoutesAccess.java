package com.selvinex.stubs.server;

/** Test code only: puts the server's own settings routes back after a test replaced one. */
public final class SettingsRoutesAccess {
    public static void restore(GameServer server) {
        SettingsRoutes.register(server);
    }
}
