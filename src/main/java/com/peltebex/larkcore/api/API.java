/*
 * Base URL that LarkProductManager appends each request path to.
 */
package com.peltebex.larkcore.api;

public class API {
    public static final String sURL = "https://iot-platform.example";
}
