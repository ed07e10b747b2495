/*
 * Logs in to a remote user service, keeps the returned access token in a static field that other
 * requests send as their Access-Token header, and logs out again. Login posts the given token and
 * app credentials, and an interceptor copies the response's access-token header into a one-element
 * array. The later stages read that array: flatMap turns a missing header into an error carrying
 * the body, and completion stores the token. Logout sends the stored token, checks the parsed
 * body, and always clears the token afterwards.
 */
package com.peltebex.larkcore.user;

import android.util.Log;

import com.google.gson.Gson;
import com.peltebex.larkcore.SunseaError;
import com.peltebex.larkcore.api.BaseBean;
import com.zhouyou.http.EasyHttp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LarkAuthProvider {

    private static String sAccessToken;

    //登录接口
    public static Observable<String> verifyToken(String token, String oemId, String appId, String appSecret, int serviceLocation) {
        // A one-element array is used because anonymous classes can only capture effectively final
        // locals, so the interceptor can write the header here for flatMap and doOnComplete to
        // read; each call gets its own array.
        final String[] header = {null};
        return EasyHttp.post("https://api.iot-platform.example/api/v1/users/login")
                .headers("Access-Token", token)
                .params("oemId",oemId)
                .params("appId",appId)
                .params("appSecret",appSecret)
                .params("serviceLocation", String.valueOf(serviceLocation))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // The "" default makes an absent header fail the empty check below rather
                        // than pass as null-safe success.
                        header[0] = response.header("access-token","");
                        return response;
                    }
                })
                .execute(String.class)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String body) throws Exception {
                        // The response body becomes the error message when no access-token header
                        // came back.
                        if(header[0] == null || header[0].isEmpty()){
                            return Observable.error(new SunseaError(body));
                        }
                        return Observable.just(header[0]);
                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // This runs only when the stream completes without error, so a failed
                        // login leaves the previously stored token unchanged.
                        sAccessToken = header[0];
                        Log.d("auth_token:", "access token updated");
                    }
                });
    }

    //登出接口
    public static Observable<String> signoutWithToken(){
        // The header carries whatever token is stored, which is null if no login has completed.
        return EasyHttp.get("https://api.iot-platform.example/api/v1/users/logout")
                .headers("Access-Token", sAccessToken)
                .execute(String.class)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String str) throws Exception {
                        BaseBean bean = new Gson().fromJson(str, BaseBean.class);
                        if(bean.isOk()){
                            return Observable.just(str);
                        }
                        return Observable.error(new Throwable(str));
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs on success, error or disposal, so the local token is
                        // dropped even when the server rejects the logout.
                        sAccessToken = null;
                    }
                });
    }

    /**
     * Returns null before a successful login and after any logout attempt.
     */
    public static String getsAccessToken() {
        return sAccessToken;
    }
}
