/*
 * Response envelope whose message comes from a message field and whose success means the code
 * equals 200.
 */
package com.peltebex.larkcore.api;

import com.zhouyou.http.model.ApiResult;

public class BaseBean<T> extends ApiResult<T> {
    private String message;

    @Override
    public String getMsg() {
        return message;
    }

    @Override
    public void setMsg(String message) {
        this.message = message;
    }

    @Override
    public boolean isOk() {
        return getCode() == 200;
    }
}
