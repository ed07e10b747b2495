/*
 * Stand-in for the device cloud SDK's e-mail/password provider (com.aylanetworks.aylasdk.auth.UsernameAuthProvider).
 */
package com.aylanetworks.aylasdk.auth;

/**
 * Checks credentials in-process, not via the network.
 */
public class UsernameAuthProvider implements AylaAuthProvider {
    private final String username, password;

    public UsernameAuthProvider(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void authenticate(AuthListener listener) {
        CloudLogin.password(username, password, listener);
    }
}
