/*
 * Builds a bridge response that carries a status code, a message and the name of the JS callback
 * the reply is meant for.
 */
package com.peltebex.larksdkcommon.h5.param;

public class LarkBridgeResponseOutputParam extends LarkBridgeParam {

    /**
     * On success it adds code 200 and msg "ok"; on failure it adds code 0 and msg "error".
     */
    public LarkBridgeResponseOutputParam(boolean isSuccess,String jscallback)
    {
        super();
        this.jscallback=jscallback;
        if(isSuccess==true)
        {
            this.appendParamItem("code", 200);
            this.appendParamItem("msg", "ok");
        }
        else
        {
            this.appendParamItem("code", 0);
            this.appendParamItem("msg", "error");
        }
    }

    private String jscallback;


    public String getJscallback() {
        return jscallback;
    }


}
