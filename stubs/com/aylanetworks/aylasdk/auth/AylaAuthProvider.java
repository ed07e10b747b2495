/*
 * Stand-in for the device cloud SDK's auth provider interface (com.aylanetworks.aylasdk.auth.AylaAuthProvider):
 * a provider obtains a cloud authorization and reports it once to the listener; AylaLoginManager.signIn then
 * opens the session for the token's user.
 */
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.error.AylaError;

public interface AylaAuthProvider {
    interface AuthListener {
        void didAuthenticate(AylaAuthorization authorization);

        void didFailAuthentication(AylaError error);
    }

    void authenticate(AuthListener listener);
}
