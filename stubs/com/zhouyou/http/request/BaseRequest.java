// Stand-in for RxEasyHttp (com.zhouyou.http): what all requests share: headers, parameters, interceptors, and the
// ways to run them. A data type of String gives the raw response body; any other type parses the body as the
// envelope (ApiResult or a subclass) and gives its data if isOk(), else fails with ApiException(code, msg).
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.model.HttpHeaders;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final Gson GSON = new Gson();

    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final List<Interceptor> interceptors = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    public R headers(HttpHeaders httpHeaders) {
        headers.putAll(httpHeaders.headersMap);
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return (R) this;
    }

    // The OkHttp request for the resolved URL.
    protected abstract Request buildRequest(HttpUrl resolvedUrl);

    private String call() throws Exception {
        Request request = buildRequest(EasyHttp.resolve(url));
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        OkHttpClient client = EasyHttp.getOkHttpClient();
        if (!interceptors.isEmpty()) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
            client = clientBuilder.build();
        }
        // Each request is sent once here, with no retry after a failed connection or a timeout,
        // unlike RxEasyHttp, which retries such failures three times by default.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), text.isEmpty() ? "HTTP " + response.code() + " " + response.message() : text);
            }
            return text;
        }
    }

    private <T> Observable<T> run(final Type envelopeType, final Type dataType) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                String body = BaseRequest.this.call();
                if (String.class.equals(dataType)) {
                    return (T) body;
                }
                ApiResult<T> result = GSON.fromJson(body, envelopeType);
                if (result == null) {
                    throw new ApiException(ApiException.PARSE_ERROR, "empty response");
                }
                if (!result.isOk()) {
                    throw new ApiException(result.getCode(), result.getMsg());
                }
                if (result.getData() == null) {
                    throw new ApiException(ApiException.NULL_DATA, "no data in the response");
                }
                return result.getData();
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Throwable throwable) {
                return Observable.error(ApiException.handle(throwable));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // The body parsed as ApiResult<type>; with String.class, the raw body.
    public <T> Observable<T> execute(Class<T> clazz) {
        return execute((Type) clazz);
    }

    public <T> Observable<T> execute(Type type) {
        return run(TypeToken.getParameterized(ApiResult.class, type).getType(), type);
    }

    public <T> Observable<T> execute(CallClazzProxy<? extends ApiResult<T>, T> proxy) {
        return run(proxy.getType(), proxy.getCallType());
    }

    /**
     * Only onSuccess and onError reach the callback here, unlike RxEasyHttp, which also calls its
     * onStart when the request is subscribed.
     */
    public <T> Disposable execute(final SimpleCallBack<T> callBack) {
        Type dataType = callBack.getType();
        Observable<T> observable = run(TypeToken.getParameterized(ApiResult.class, dataType).getType(), dataType);
        return observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                callBack.onSuccess(t);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callBack.onError(ApiException.handle(throwable));
            }
        });
    }
}
