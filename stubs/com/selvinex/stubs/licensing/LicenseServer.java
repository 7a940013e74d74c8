// Stand-in for the Google Play licensing service (LVL): it ALWAYS refuses, whatever it is asked.
package com.selvinex.stubs.licensing;

public final class LicenseServer {

    /** The licensing service's answer for an app that is not licensed to this user. */
    public static final int NOT_LICENSED = 0x0231;

    public interface Callback {
        void dontAllow(int reason);
    }

    private LicenseServer() {
    }

    /**
     * Checks the licence of the given package. There is no licence server here, so no package,
     * version or nonce is ever licensed.
     */
    public static void checkAccess(String packageName, long nonce, Callback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
