package com.peltebex.larksdkcommon.others;

/**
 * Failure of adding a device over Wi-Fi: 1 the phone or device could not join the Wi-Fi,
 * 2 the device did not register in time, 3 the whole setup timed out.
 */
public class APConfigError extends Exception {

    private final int code;

    public APConfigError(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
