/*
 * Stand-in for the device cloud SDK's authorization (com.aylanetworks.aylasdk.auth.AylaAuthorization):
 * the cloud access and refresh tokens.
 */
package com.aylanetworks.aylasdk.auth;

public class AylaAuthorization {
    private final String accessToken, refreshToken;

    public AylaAuthorization(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
