/*
 * Stand-in for the device cloud SDK's Google provider (com.aylanetworks.aylasdk.auth.GoogleOAuthProvider):
 * the server auth code names the account.
 */
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

public class GoogleOAuthProvider implements AylaAuthProvider {
    private final String code;

    public GoogleOAuthProvider(String serverAuthCode, WebView webView) {
        this.code = serverAuthCode;
    }

    @Override
    public void authenticate(AuthListener listener) {
        String id = code == null ? "user" : code.replaceAll("[^A-Za-z0-9_-]", "");
        CloudLogin.external("google_" + id + "@google.standin.example", "Google", listener);
    }
}
