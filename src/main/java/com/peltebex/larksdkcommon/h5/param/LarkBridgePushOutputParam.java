package com.peltebex.larksdkcommon.h5.param;

/**
 * A message native code pushes to the page unasked; name is the JS function that receives the
 * params, e.g. "larkjs.deviceManager.pushDevice".
 */
public class LarkBridgePushOutputParam extends LarkBridgeParam {

    private String name;

    public LarkBridgePushOutputParam(String functionName) {
        super();
        this.name = functionName;
    }

    public String getName() {
        return name;
    }
}
