// Stand-in for RxEasyHttp (com.zhouyou.http): a request with a body: a JSON string (upJson), else a multipart
// form when files are added, else a url-encoded form of the parameters.
package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressRequestBody;
import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String method;
    private String json;
    private final LinkedHashMap<String, MultipartBody.Part> files = new LinkedHashMap<>();

    protected BaseBodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R params(String key, File file, String fileName, ProgressResponseCallBack callBack) {
        RequestBody body = RequestBody.create(OCTET_STREAM, file);
        if (callBack != null) {
            body = new ProgressRequestBody(body, callBack);
        }
        files.put(key, MultipartBody.Part.createFormData(key, fileName, body));
        return (R) this;
    }

    // The body when nothing was set: none for DELETE, empty for the others.
    protected RequestBody emptyBody() {
        return RequestBody.create(null, new byte[0]);
    }

    @Override
    protected Request buildRequest(HttpUrl resolvedUrl) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (MultipartBody.Part part : files.values()) {
                multipart.addPart(part);
            }
            body = multipart.build();
        } else if (!params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            body = emptyBody();
        }
        return new Request.Builder().url(resolvedUrl).method(method, body).build();
    }
}
