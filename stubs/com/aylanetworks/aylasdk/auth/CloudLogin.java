/*
 * Part of the device cloud SDK stand-in: the sign-in the built-in providers share. Finds or makes the
 * cloud user and issues a token, against the in-process cloud (standin.cloud.Cloud).
 */
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.error.AuthError;

import standin.cloud.Cloud;

final class CloudLogin {
    private CloudLogin() {
    }

    static void password(String email, String password, AylaAuthProvider.AuthListener listener) {
        Cloud c = Cloud.get();
        AylaAuthorization a = null;
        String error;
        synchronized (c) {
            Cloud.User u = c.userByEmail(email);
            if (u == null || u.password == null || !u.password.equals(password)) {
                error = "Invalid email or password.";
            } else if (!u.confirmed) {
                error = "You have to confirm your account before continuing.";
            } else {
                error = null;
                a = new AylaAuthorization(c.issueToken(u), c.token(32));
            }
        }
        if (a != null) listener.didAuthenticate(a);
        else listener.didFailAuthentication(new AuthError("Login failed", "{\"error\":\"" + error + "\"}"));
    }

    /** Third-party sign-in: the account for that e-mail, made on first use. */
    static void external(String email, String name, AylaAuthProvider.AuthListener listener) {
        Cloud c = Cloud.get();
        AylaAuthorization a;
        synchronized (c) {
            Cloud.User u = c.userByEmail(email);
            if (u == null) u = c.addUser(email, null, name, name);
            a = new AylaAuthorization(c.issueToken(u), c.token(32));
        }
        listener.didAuthenticate(a);
    }
}
