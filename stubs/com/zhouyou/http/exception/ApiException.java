// Stand-in for RxEasyHttp (com.zhouyou.http): every failure of a request. The code is the HTTP status for an HTTP
// error, the envelope's code for a result that is not ok, or one of the codes below.
package com.zhouyou.http.exception;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiException extends Exception {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int NULL_DATA = 1004;
    public static final int TIMEOUT_ERROR = 1005;
    public static final int NO_CONNECTIVITY = 1009;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ApiException handle(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiException(NO_CONNECTIVITY, "no connectivity: " + e.getMessage(), e);
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiException(TIMEOUT_ERROR, "timeout: " + e.getMessage(), e);
        }
        if (e instanceof JsonParseException) {
            return new ApiException(PARSE_ERROR, "cannot parse the response: " + e.getMessage(), e);
        }
        if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, "network error: " + e.getMessage(), e);
        }
        return new ApiException(UNKNOWN, String.valueOf(e.getMessage()), e);
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + '}';
    }
}
