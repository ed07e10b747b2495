/*
 * Stand-in for the device cloud SDK's user profile (com.aylanetworks.aylasdk.AylaUser).
 */
package com.aylanetworks.aylasdk;

import standin.cloud.Cloud;

public class AylaUser {
    private String email, firstname, lastname, phone, uuid;
    String password;

    public AylaUser() {
    }

    static AylaUser of(Cloud.User u) {
        AylaUser a = new AylaUser();
        a.email = u.email;
        a.firstname = u.firstname == null ? "" : u.firstname;
        a.lastname = u.lastname == null ? "" : u.lastname;
        a.phone = u.phone;
        a.uuid = u.id;
        return a;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String s) {
        email = s;
    }

    public void setPassword(String s) {
        password = s;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String s) {
        firstname = s;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String s) {
        lastname = s;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String s) {
        phone = s;
    }

    public String getUuid() {
        return uuid;
    }
}
