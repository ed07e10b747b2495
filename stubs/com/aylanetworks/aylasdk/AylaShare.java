/*
 * Stand-in for the device cloud SDK's share (com.aylanetworks.aylasdk.AylaShare): a device (resource id =
 * DSN) granted to another user's e-mail.
 */
package com.aylanetworks.aylasdk;

import java.util.Date;

import standin.cloud.Cloud;

public class AylaShare {
    public enum ShareAccessLevel {
        READ("read"), WRITE("write");
        private final String value;

        ShareAccessLevel(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    private String id, resourceId, userEmail;
    String operation, roleName;
    Date startAt, endAt;
    private AylaShareUserProfile userProfile;

    AylaShare(String resourceId, String userEmail, String operation) {
        this.resourceId = resourceId;
        this.userEmail = userEmail;
        this.operation = operation;
    }

    static AylaShare of(Cloud.Share s) {
        Cloud.User target = Cloud.get().users.get(s.targetId);
        AylaShare share = new AylaShare(s.dsn, target == null ? "" : target.email, s.operation);
        share.id = s.id;
        if (target != null) {
            share.userProfile = new AylaShareUserProfile();
            share.userProfile.firstname = target.firstname;
            share.userProfile.lastname = target.lastname;
            share.userProfile.email = target.email;
        }
        return share;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public AylaShareUserProfile getUserProfile() {
        return userProfile;
    }
}
