/*
 * Parsed form of a JS call message, created by Gson through the private constructor with name and
 * jscallback filled from the JSON.
 */
package com.peltebex.larksdkcommon.h5.param;

import com.google.gson.Gson;

public class LarkJavaScriptMode extends LarkBridgeParam {


    private LarkJavaScriptMode()
    {

    }

    /**
     * Uses a fresh Gson on each call; fields absent from the JSON stay null.
     */
    public static LarkJavaScriptMode getInstance(String jsonString)
    {
        return new Gson().fromJson(jsonString,LarkJavaScriptMode.class);
    }

    private String name;//json文件中的键值
    private String jscallback;//json文件中的键值

    public String getName() {
        return name;
    }

    public String getJscallback() {
        return jscallback;
    }
}
