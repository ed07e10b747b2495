/*
 * Stand-in for the device cloud SDK's login manager (com.aylanetworks.aylasdk.AylaLoginManager):
 * sign-in through an auth provider, e-mail sign-up with a mailed confirmation token, password reset.
 * Mails go to the stand-in's messages log (standin.cloud.Cloud.message).
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import standin.cloud.Cloud;

public class AylaLoginManager {

    static final String PASSWORD_RULE = "{\"errors\":{\"password\":[\"must be between 8 and 128 characters long, have at least one number or special character, one upper case letter, and one lower case letter\"]}}";

    static void checkPassword(String p) throws Cloud.Fail {
        if (p == null || p.length() < 8 || p.length() > 128 || !p.matches(".*[A-Z].*") || !p.matches(".*[a-z].*")
                || !p.matches(".*[^A-Za-z].*")) {
            throw new Cloud.Fail(422, PASSWORD_RULE);
        }
    }

    public AylaAPIRequest signIn(AylaAuthProvider provider, final String sessionName,
                                 final Response.Listener<AylaAuthorization> ok, final ErrorListener err) {
        final AylaAPIRequest<AylaAuthorization> request = new AylaAPIRequest<>(1, "users/sign_in");
        provider.authenticate(new AylaAuthProvider.AuthListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization) {
                Cloud.User user = Cloud.get().userForToken(authorization.getAccessToken());
                if (user == null) {
                    request.fail(err, new AuthError("Authentication failed", "{\"error\":\"Your access token is invalid\"}"));
                    return;
                }
                AylaSessionManager session = new AylaSessionManager(sessionName, user.id, authorization);
                AylaNetworks.sharedInstance().addSession(session);
                request.succeed(ok, authorization);
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                request.fail(err, error);
            }
        });
        return request;
    }

    public AylaAPIRequest signUp(final AylaUser user, final AylaEmailTemplate template, Response.Listener<AylaUser> ok, ErrorListener err) {
        return AylaAPIRequest.call("users", new AylaAPIRequest.Work<AylaUser>() {
            @Override
            public AylaUser run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    if (user.getEmail() == null || !user.getEmail().contains("@")) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"email\":[\"is invalid\"]}}");
                    }
                    if (c.userByEmail(user.getEmail()) != null) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"email\":[\"has already been taken\"]}}");
                    }
                    checkPassword(user.password);
                    Cloud.User u = c.addUser(user.getEmail(), user.password, user.getFirstname(), user.getLastname());
                    u.phone = user.getPhone();
                    u.confirmed = false;
                    sendConfirmation(u, template);
                    return AylaUser.of(u);
                }
            }
        }, ok, err);
    }

    static void sendConfirmation(Cloud.User u, AylaEmailTemplate t) {
        Cloud c = Cloud.get();
        u.confirmToken = c.token(8);
        c.message(u.email, u.confirmToken, subject(t) + "confirmation token " + u.confirmToken);
    }

    static String subject(AylaEmailTemplate t) {
        return t == null || t.subject == null ? "" : "[" + t.subject + "] ";
    }

    public AylaAPIRequest confirmSignUp(final String token, Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/confirmation", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    for (Cloud.User u : c.users.values()) {
                        if (token != null && token.trim().equals(u.confirmToken)) {
                            u.confirmed = true;
                            u.confirmToken = null;
                            return new AylaAPIRequest.EmptyResponse();
                        }
                    }
                    throw new Cloud.Fail(422, "{\"errors\":{\"confirmation_token\":[\"is invalid\"]}}");
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest resendConfirmationEmail(final String email, final AylaEmailTemplate template,
                                                  Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/confirmation", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.User u = c.userByEmail(email);
                    if (u == null) throw new Cloud.Fail(404, "{\"errors\":{\"email\":[\"not found\"]}}");
                    if (u.confirmed) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"email\":[\"was already confirmed, please try signing in\"]}}");
                    }
                    sendConfirmation(u, template);
                    return new AylaAPIRequest.EmptyResponse();
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest requestPasswordReset(final String email, final AylaEmailTemplate template,
                                               Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/password", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.User u = c.userByEmail(email);
                    if (u == null) throw new Cloud.Fail(404, "{\"errors\":{\"email\":[\"not found\"]}}");
                    if (!u.confirmed) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"base\":[\"You have to confirm your account before continuing.\"]}}");
                    }
                    u.resetToken = c.token(8);
                    c.message(u.email, u.resetToken, subject(template) + "password reset token " + u.resetToken);
                    return new AylaAPIRequest.EmptyResponse();
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest resetPassword(final String newPassword, final String token,
                                        Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/password", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    for (Cloud.User u : c.users.values()) {
                        if (token != null && token.trim().equals(u.resetToken)) {
                            checkPassword(newPassword);
                            u.password = newPassword;
                            u.resetToken = null;
                            return new AylaAPIRequest.EmptyResponse();
                        }
                    }
                    throw new Cloud.Fail(422, "{\"errors\":{\"reset_password_token\":[\"is invalid\"]}}");
                }
            }
        }, ok, err);
    }
}
