/*
 * Stand-in for the device cloud SDK's authentication error (com.aylanetworks.aylasdk.error.AuthError): the
 * detail is the server's JSON, e.g. {"error":"Invalid email or password."}.
 */
package com.aylanetworks.aylasdk.error;

public class AuthError extends AylaError {
    private final String detail;

    public AuthError(String message, String detailMessage) {
        super(message + ": " + detailMessage);
        this.detail = detailMessage;
    }

    public String getDetailMessage() {
        return detail;
    }
}
