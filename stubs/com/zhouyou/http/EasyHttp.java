// Stand-in for RxEasyHttp (com.zhouyou.http): builds GET/POST/PUT/DELETE requests run by OkHttp, answered as RxJava
// Observables (work on the io scheduler, results on the main thread). When the system property lark.cloud.url is
// set (e.g. http://127.0.0.1:43121), the scheme, host and port of every request URL are replaced by it.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zhouyou.http.request.DeleteRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.request.PutRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class EasyHttp {
    public static final String CLOUD_URL_PROPERTY = "lark.cloud.url";
    private static final int TIMEOUT_SECONDS = 60;
    private static Application sContext;
    private static volatile EasyHttp sInstance;

    private final OkHttpClient okHttpClient;
    private volatile String logTag;

    private EasyHttp() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String tag = logTag;
                        if (tag == null) {
                            return chain.proceed(request);
                        }
                        long start = System.currentTimeMillis();
                        Log.d(tag, "--> " + request.method() + " " + request.url());
                        Response response = chain.proceed(request);
                        Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
                        return response;
                    }
                })
                .build();
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        return sContext;
    }

    public static EasyHttp getInstance() {
        if (sInstance == null) {
            synchronized (EasyHttp.class) {
                if (sInstance == null) {
                    sInstance = new EasyHttp();
                }
            }
        }
        return sInstance;
    }

    // Logs each request and its status under the tag when isPrint is true.
    public EasyHttp debug(String tag, boolean isPrint) {
        logTag = isPrint ? tag : null;
        return this;
    }

    public static OkHttpClient getOkHttpClient() {
        return getInstance().okHttpClient;
    }

    // The URL a request really goes to: lark.cloud.url's scheme, host and port, if set, with the path and query kept.
    public static HttpUrl resolve(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        String base = System.getProperty(CLOUD_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return parsed;
        }
        HttpUrl target = HttpUrl.get(base);
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }
}
