/*
 * Stand-in for the device cloud SDK's request handle (com.aylanetworks.aylasdk.AylaAPIRequest).
 * A Volley Request that is never queued: the stand-in does the work against the in-process cloud
 * (standin.cloud.Cloud) and posts exactly one callback to the main looper, unless cancel() came first.
 */
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;

import standin.cloud.Cloud;

public class AylaAPIRequest<T> extends Request<T> {

    public static class EmptyResponse {
        public EmptyResponse() {
        }
    }

    /** Work done against the cloud state; throws Cloud.Fail or AylaError on failure. */
    public interface Work<R> {
        R run() throws Exception;
    }

    private static Handler mainHandler;
    private boolean answered;

    public AylaAPIRequest(int method, String url) {
        super(method, url, null);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return Response.error(new VolleyError("served in-process"));
    }

    @Override
    protected void deliverResponse(T response) {
    }

    static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /** Runs the work now and posts its one answer to the main thread. */
    public static <R> AylaAPIRequest<R> call(String path, Work<R> work, Response.Listener<R> ok, ErrorListener err) {
        AylaAPIRequest<R> request = new AylaAPIRequest<>(Method.POST, path);
        try {
            request.succeed(ok, work.run());
        } catch (Exception e) {
            request.fail(err, toError(e));
        }
        return request;
    }

    public static AylaError toError(Exception e) {
        if (e instanceof AylaError) return (AylaError) e;
        if (e instanceof Cloud.Fail) {
            Cloud.Fail f = (Cloud.Fail) e;
            return f.auth ? new AuthError("Authentication failed", f.getMessage()) : new ServerError(f.status, f.getMessage());
        }
        return new AylaError(String.valueOf(e), e);
    }

    public void succeed(final Response.Listener<T> ok, final T value) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (ok != null) ok.onResponse(value);
            }
        });
    }

    public void fail(final ErrorListener err, final AylaError error) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (err != null) err.onErrorResponse(error);
            }
        });
    }

    private synchronized void answer(final Runnable r) {
        if (answered) return;
        answered = true;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) r.run();
            }
        });
    }
}
