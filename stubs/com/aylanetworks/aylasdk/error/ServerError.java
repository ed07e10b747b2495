/*
 * Stand-in for the device cloud SDK's server error (com.aylanetworks.aylasdk.error.ServerError): the HTTP
 * status and, as the message, the raw response body.
 */
package com.aylanetworks.aylasdk.error;

public class ServerError extends AylaError {
    private final int code;

    public ServerError(int code, String responseBody) {
        super(responseBody == null ? "" : responseBody);
        this.code = code;
    }

    public int getServerResponseCode() {
        return code;
    }
}
