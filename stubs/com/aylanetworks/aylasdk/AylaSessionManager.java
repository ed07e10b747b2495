/*
 * Stand-in for the device cloud SDK's session (com.aylanetworks.aylasdk.AylaSessionManager): the signed-in
 * user's token, profile, password, account deletion, shares and device manager, on the in-process cloud.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.Cloud;

/**
 * Answers each profile, password, account, sign-out and share call from the in-process cloud while
 * holding that cloud's lock, instead of sending an HTTP request to the device cloud service as the
 * SDK does. Failures are thrown as Cloud.Fail carrying a JSON body shaped like a server reply, so
 * callers still get a status code and error text.
 */
public class AylaSessionManager {
    private final String sessionName;
    final String userId;
    private final AylaAuthorization authorization;
    private final AylaDeviceManager deviceManager;

    AylaSessionManager(String sessionName, String userId, AylaAuthorization authorization) {
        this.sessionName = sessionName;
        this.userId = userId;
        this.authorization = authorization;
        this.deviceManager = new AylaDeviceManager(this);
    }

    public String getSessionName() {
        return sessionName;
    }

    void close() {
        deviceManager.shutDown();
    }

    public String getAuthHeaderValue() {
        return "auth_token " + authorization.getAccessToken();
    }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /** The session's user, or an auth failure when the token was revoked. */
    Cloud.User user() throws Cloud.Fail {
        return Cloud.get().userForHeader(getAuthHeaderValue());
    }

    public AylaAPIRequest fetchUserProfile(Response.Listener<AylaUser> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/get_user_profile", new AylaAPIRequest.Work<AylaUser>() {
            @Override
            public AylaUser run() throws Exception {
                synchronized (Cloud.get()) {
                    return AylaUser.of(user());
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest updateUserProfile(final AylaUser user, Response.Listener<AylaUser> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/update_user_profile", new AylaAPIRequest.Work<AylaUser>() {
            @Override
            public AylaUser run() throws Exception {
                synchronized (Cloud.get()) {
                    Cloud.User u = user();
                    if (user.getFirstname() != null) u.firstname = user.getFirstname();
                    if (user.getLastname() != null) u.lastname = user.getLastname();
                    if (user.getPhone() != null) u.phone = user.getPhone();
                    return AylaUser.of(u);
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest updatePassword(final String currentPassword, final String newPassword,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/password", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                synchronized (Cloud.get()) {
                    Cloud.User u = user();
                    if (!u.password.equals(currentPassword)) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"current_password\":[\"is invalid\"]}}");
                    }
                    AylaLoginManager.checkPassword(newPassword);
                    u.password = newPassword;
                    return new AylaAPIRequest.EmptyResponse();
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest deleteAccount(Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    c.deleteUser(user());
                    return new AylaAPIRequest.EmptyResponse();
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest shutDown(Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/sign_out", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    c.aylaTokens.remove(authorization.getAccessToken());
                }
                // Signing out removes the access token only from the in-process cloud's token
                // table and then stops this session's device manager; no server request is made.
                deviceManager.shutDown();
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    private AylaAPIRequest shares(final boolean owned, Response.Listener<AylaShare[]> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/shares", new AylaAPIRequest.Work<AylaShare[]>() {
            @Override
            public AylaShare[] run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    String me = user().id;
                    List<AylaShare> list = new ArrayList<>();
                    for (Cloud.Share s : c.shares.values()) {
                        if (me.equals(owned ? s.ownerId : s.targetId)) list.add(AylaShare.of(s));
                    }
                    return list.toArray(new AylaShare[0]);
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest fetchOwnedShares(Response.Listener<AylaShare[]> ok, ErrorListener err) {
        return shares(true, ok, err);
    }

    public AylaAPIRequest fetchReceivedShares(Response.Listener<AylaShare[]> ok, ErrorListener err) {
        return shares(false, ok, err);
    }

    public AylaAPIRequest createShare(final AylaShare share, String email, Response.Listener<AylaShare> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/shares", new AylaAPIRequest.Work<AylaShare>() {
            @Override
            public AylaShare run() throws Exception {
                Cloud c = Cloud.get();
                Cloud.Share s;
                synchronized (c) {
                    Cloud.User me = user();
                    Cloud.Dev d = c.devices.get(share.getResourceId());
                    if (d == null || !me.id.equals(d.owner)) {
                        throw new Cloud.Fail(403, "{\"error\":\"You are forbidden to perform this operation\"}");
                    }
                    Cloud.User target = c.userByEmail(share.getUserEmail());
                    if (target == null) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"user_email\":[\"doesn't exist for the current OEM\"]}}");
                    }
                    if (target.id.equals(me.id)) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"user_id\":[\"can't be the same as owner\"]}}");
                    }
                    if (c.shareOf(d.dsn, target.id) != null) {
                        throw new Cloud.Fail(422, "{\"errors\":{\"user_id\":[\"User ID is already granted for that resource\"]}}");
                    }
                    s = new Cloud.Share();
                    s.id = String.valueOf(c.newKey());
                    s.dsn = d.dsn;
                    s.ownerId = me.id;
                    s.targetId = target.id;
                    s.operation = share.operation == null ? "write" : share.operation;
                    c.shares.put(s.id, s);
                }
                c.listChanged(s.targetId);
                return AylaShare.of(s);
            }
        }, ok, err);
    }

    public AylaAPIRequest deleteShare(final String shareId, Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("users/shares/" + shareId, new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                Cloud c = Cloud.get();
                Cloud.Share s;
                synchronized (c) {
                    String me = user().id;
                    s = c.shares.get(shareId);
                    if (s == null || !(me.equals(s.ownerId) || me.equals(s.targetId))) {
                        throw new Cloud.Fail(404, "{\"error\":\"share not found\"}");
                    }
                    c.shares.remove(shareId);
                }
                c.listChanged(s.targetId);
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }
}
