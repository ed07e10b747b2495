/*
 * Holds compile-time settings shared across the app: a debug switch, app identifiers, a password
 * rule, the asset path of bundled HTML5 pages and regional feedback pages.
 */
package com.dravitra.larkapp.common;

/**
 * 基础工作中一些常量的设置
 */
public class Constants {
    public static final boolean isDebug = false;

    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String sGOOGLE_SERVER_CODE = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    /**
     * Accepts 8 to 16 characters with at least one digit, one upper-case and one lower-case
     * letter; e.g. Abcdefg1 matches, abcdefg1 fails for lack of an upper-case letter.
     */
    public static final String PASSWORD_PATTERN = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$";

    public static final String sH5ResourceName = "Html5_Lark_Public";

    public static final String sH5ResourcePathPrefix = "file:///android_asset/" + sH5ResourceName + "/";

    public static final String sFEEDBACK_PAGE_URL_CN = "https://h5-cn.example/feedback.html#/";

    public static final String sFEEDBACK_PAGE_URL_US = "https://h5-us.example/feedback.html#/";

    public static final String sFEEDBACK_REPLY_BOX_PAGE_URL_CN = "https://h5-cn.example/feedback.html#/reply-box/equip";

    public static final String sFEEDBACK_REPLY_BOX_PAGE_URL_US = "https://h5-us.example/feedback.html#/reply-box/equip";
}
