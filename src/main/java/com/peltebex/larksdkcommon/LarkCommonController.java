/*
 * Sets up shared SDK state and builds the HTTP headers for requests. init loads the app config,
 * starts JavaScript notifications and initialises EasyHttp with the application context.
 * getHeaders reads the current Ayla session's auth value for the Authorization header.
 */
package com.peltebex.larksdkcommon;

import android.util.Log;

import com.aylanetworks.aylasdk.AylaSessionManager;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.model.HttpHeaders;

public class LarkCommonController {

    public static void init(String appConfigJson, boolean hostModel) {
        LarkConfigManager.loadAppJson(appConfigJson, hostModel);
        LarkJavaScriptNotificationManager.beginNotify();
        EasyHttp.init(Utils.getApp());
        // Logging under the tag wyj is on only in debug builds of the app.
        EasyHttp.getInstance()
                .debug("wyj", AppUtils.isAppDebug());
    }

    public static HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");
        headers.put("Connection", "Keep-Alive");
        // Without a session or an auth value, the header is sent as the literal none.
        String accessToken = "none"; //default
        AylaSessionManager aylaSessionManager = LarkSessionManager.getAylaSessionManager();
        if(aylaSessionManager != null) {
            String newAccessToken = aylaSessionManager.getAuthHeaderValue();
            if(newAccessToken != null) {
                accessToken = newAccessToken;
            }
        }
        // Logs only whether a token was set, not the token itself.
        Log.d("Authorization", "getHeaders: " + ("none".equals(accessToken) ? "none" : "set"));
        headers.put("Authorization", accessToken);
        return headers;
    }
}
