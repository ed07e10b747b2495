/*
 * Carries the name and callback string of a bridge call, read from JSON by Gson and exposed
 * through read-only getters.
 */
package com.peltebex.larkjs.bridge.param;

import com.google.gson.Gson;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeParam;

public class LarkJavaScriptMode extends LarkBridgeParam {

    private String name;
    private String jscallback;

    private LarkJavaScriptMode(boolean isSuccess) {
        super();
    }

    /**
     * Gson fills the private fields by reflection; null or empty input yields null.
     */
    public static LarkJavaScriptMode getInstance(String jsonParams) {
        return new Gson().fromJson(jsonParams, LarkJavaScriptMode.class);
    }

    public String getName() {
        return name;
    }

    public String getJscallback() {
        return jscallback;
    }
}
