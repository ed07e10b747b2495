package com.peltebex.larkcore;

import org.json.JSONObject;

public class SunseaError extends Exception {

    // 解析自包含 code 与 message 字段的错误 JSON
    private int code;
    private String message;

    public SunseaError(String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject(errorMsg);
            code = jsonObject.getInt("code");
            message = jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            // Not the expected JSON: the body itself is the message.
            message = errorMsg;
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
