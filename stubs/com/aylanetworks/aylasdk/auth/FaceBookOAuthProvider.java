/*
 * Stand-in for the device cloud SDK's Facebook provider (com.aylanetworks.aylasdk.auth.FaceBookOAuthProvider):
 * the web view is left to the caller; signs in the one stand-in Facebook account.
 */
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

public class FaceBookOAuthProvider implements AylaAuthProvider {
    public FaceBookOAuthProvider(WebView webView) {
    }

    @Override
    public void authenticate(AuthListener listener) {
        CloudLogin.external("facebook_user@facebook.standin.example", "Facebook", listener);
    }
}
