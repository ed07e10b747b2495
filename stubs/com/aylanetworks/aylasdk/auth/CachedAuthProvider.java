/*
 * Stand-in for the device cloud SDK's cached authorization (com.aylanetworks.aylasdk.auth.CachedAuthProvider):
 * keeps the last authorization in SharedPreferences.
 */
package com.aylanetworks.aylasdk.auth;

import android.content.Context;

public class CachedAuthProvider {
    private static final String PREFS = "ayla_cached_auth";

    public static void cacheAuthorization(Context c, AylaAuthorization a) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("access_token", a.getAccessToken()).putString("refresh_token", a.getRefreshToken()).apply();
    }

    public static void clearCachedAuthorization(Context c) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
