// Stand-in for RxEasyHttp (com.zhouyou.http): names the envelope type T (read from the anonymous subclass's type
// arguments) and the data type R that a request's body is parsed into.
package com.zhouyou.http.callback;

import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CallClazzProxy<T extends ApiResult<R>, R> {
    private final Type type;

    public CallClazzProxy(Type type) {
        this.type = type;
    }

    // the data type R
    public Type getCallType() {
        return type;
    }

    // the envelope type T, e.g. BaseBean<WeatherBean>; ApiResult<R> if the subclass does not name it
    public Type getType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type envelope = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (envelope instanceof Class || envelope instanceof ParameterizedType) {
                return envelope;
            }
        }
        return TypeToken.getParameterized(ApiResult.class, type).getType();
    }
}
