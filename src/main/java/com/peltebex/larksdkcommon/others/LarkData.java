/*
 * Plain mutable holder for a bridge message, made up of a name, a cls and func pair, a JS callback
 * and a parameter map. It offers getters, setters and a readable toString.
 */
package com.peltebex.larksdkcommon.others;

import java.util.HashMap;

public class LarkData {
    private String cls ;
    private String func;
    /**
     * Values are stored as Object, so reading one needs a cast to the expected type.
     */
    private HashMap<String, Object> params;
    private String jscallback;
    private String name;

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getJscallback() {
        return jscallback;
    }

    public void setJscallback(String jscallback) {
        this.jscallback = jscallback;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints the fields in the order name, cls, func, jscallback, params; null fields print as
     * null, and params uses the map's own toString.
     */
    @Override
    public String toString() {
        return "LarkData{" +
                "name='" + name + '\'' +
                ", cls='" + cls + '\'' +
                ", func='" + func + '\'' +
                ", jscallback='" + jscallback + '\'' +
                ", params=" + params +
                '}';
    }
}
