// Stand-in for RxEasyHttp (com.zhouyou.http): a GET; the parameters go in the query string.
package com.zhouyou.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    // Responses are never cached by this stand-in, so there is no entry to drop: every GET reaches the server.
    public GetRequest removeCache(String key) {
        return this;
    }

    @Override
    protected Request buildRequest(HttpUrl resolvedUrl) {
        HttpUrl.Builder builder = resolvedUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
