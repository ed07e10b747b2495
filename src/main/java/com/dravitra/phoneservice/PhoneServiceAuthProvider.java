/*
 * Carries out every phone-account call through one send helper. It builds an OkHttp request
 * against the current base URL, unwraps the {"code","data"} envelope on the OkHttp thread, turns
 * "data" into a result with a Parser, and posts exactly one listener call to the main thread
 * through deliver. The base URL and the service token are static, so every instance shares them.
 * The device-cloud tokens belong to the instance. ssoLogin has to succeed before authenticate can
 * pass and before the token-carrying calls send an Authorization header. resetBaseUrl affects only
 * requests sent after it.
 */
package com.dravitra.phoneservice;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.ServerError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * 手机号账户服务：短信验证码、注册、登录、找回/修改密码、用户信息、注销。
 * Talks JSON over HTTP to the phone-account service; every answer is {"code":"0","message":..,"data":..},
 * any other code is an error whose body becomes the ServerError message (ErrorTranslation reads its "code").
 * A successful ssoLogin also carries the device-cloud tokens of the linked account, so this provider can
 * then sign in to the cloud (AylaLoginManager.signIn).
 */
public class PhoneServiceAuthProvider implements AylaAuthProvider {

    public enum UrlType {china, us}

    private static final String CHINA_URL = "https://phone-cn.iot-platform.example";
    private static final String US_URL = "https://phone-us.iot-platform.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so resetBaseUrl switches the service for every instance; a request already sent
     * keeps the URL it was built with.
     */
    private static String sBaseUrl = CHINA_URL;
    // token of the last phone sign-in, used by the calls that act on "my" account
    private static String sSsoToken;

    /**
     * Set only by ssoLogin's parser on this instance; authenticate reads them, so a fresh instance
     * fails authentication until a phone sign-in succeeds.
     */
    private String accessToken;
    private String refreshToken;

    public static void resetBaseUrl(UrlType type) {
        sBaseUrl = type == UrlType.china ? CHINA_URL : US_URL;
    }

    private static String baseUrl() {
        String local = System.getProperty("lark.cloud.url");
        return local != null ? local + "/phone" : sBaseUrl;
    }

    @Override
    public void authenticate(AuthListener listener) {
        // With no access token the SDK gets an AuthError instead of an authorization; refreshToken
        // may still be null when accessToken is set.
        if (accessToken == null) {
            listener.didFailAuthentication(new AuthError("Login failed",
                    "{\"error\":\"You need to sign in or sign up before continuing.\"}"));
        } else {
            listener.didAuthenticate(new AylaAuthorization(accessToken, refreshToken));
        }
    }

    /** 解析 data 字段 */
    private interface Parser<T> {
        T parse(JsonElement data);
    }

    /**
     * For calls whose "data" is not needed; it ignores its argument, even a missing one.
     */
    private static final Parser<AylaAPIRequest.EmptyResponse> EMPTY = new Parser<AylaAPIRequest.EmptyResponse>() {
        @Override
        public AylaAPIRequest.EmptyResponse parse(JsonElement data) {
            return new AylaAPIRequest.EmptyResponse();
        }
    };

    private static final Parser<IdentityProviderAuth.UserBean> USER = new Parser<IdentityProviderAuth.UserBean>() {
        @Override
        public IdentityProviderAuth.UserBean parse(JsonElement data) {
            return new Gson().fromJson(data, IdentityProviderAuth.UserBean.class);
        }
    };

    /**
     * Sends one request; exactly one of the listeners is called, on the main thread, unless the
     * returned request was cancelled first.
     */
    private static <T> AylaAPIRequest send(String method, String path, JsonObject body, boolean withToken,
                                           final Parser<T> parser, final Response.Listener<T> listener, final ErrorListener errorListener) {
        final String url = baseUrl() + path;
        // This object only serves as the handle the caller can cancel. Its method is GET for "GET"
        // and POST for anything else; the HTTP method actually sent comes from builder.method
        // below.
        final AylaAPIRequest request = new AylaAPIRequest(method.equals("GET") ? Request.Method.GET : Request.Method.POST, url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).header("Accept", "application/json");
        // The header is added only when the call asks for it and a sign-in has stored a token;
        // otherwise the request goes without it.
        if (withToken && sSsoToken != null) {
            builder.header("Authorization", "Bearer " + sSsoToken);
        }
        // GET carries no body; every other method sends the JSON body, or "{}" when it is null, so
        // deleteUser's DELETE sends "{}".
        builder.method(method, method.equals("GET") ? null : RequestBody.create(JSON, body == null ? "{}" : body.toString()));
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(request, null, new NetworkError("phone service unreachable: " + e.getMessage(), e), listener, errorListener);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The whole body is read here as text; a missing body becomes "" and ends up in
                // the catch below.
                String text = response.body() == null ? "" : response.body().string();
                try {
                    JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                    // A non-2xx status or any code other than "0" is an error, and the raw body
                    // becomes the ServerError message so the caller can read its "code".
                    if (!response.isSuccessful() || !"0".equals(json.get("code").getAsString())) {
                        deliver(request, null, new ServerError(response.code(), text), listener, errorListener);
                    } else {
                        // The parser runs here on the OkHttp thread, before delivery. Its side
                        // effects, such as storing tokens, therefore happen even if the request is
                        // cancelled before the main thread runs.
                        deliver(request, parser.parse(json.get("data")), null, listener, errorListener);
                    }
                } catch (RuntimeException e) {
                    // Reached for an empty or non-object body, a missing "code" or a parser
                    // failure. The text is wrapped as a fixed-code JSON message, and double quotes
                    // become single quotes so the message stays inside its string; for example,
                    // bad "x" becomes {"code":"5101","message":"bad 'x'"}.
                    deliver(request, null, new ServerError(response.code(), "{\"code\":\"5101\",\"message\":\"" + text.replace("\"", "'") + "\"}"),
                            listener, errorListener);
                }
            }
        });
        return request;
    }

    private static <T> void deliver(final AylaAPIRequest request, final T value, final AylaError error,
                                    final Response.Listener<T> listener, final ErrorListener errorListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked only at delivery; the HTTP call itself is not stopped.
                if (request.isCanceled()) return;
                if (error != null) {
                    errorListener.onErrorResponse(error);
                } else {
                    listener.onResponse(value);
                }
            }
        });
    }

    private static JsonObject json(String... keyValues) {
        JsonObject o = new JsonObject();
        // The arguments are read as key, value pairs; an odd trailing key is dropped, so
        // json("a","1","b") gives {"a":"1"}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    public AylaAPIRequest ssoLogin(String user, String pwd, final Response.Listener<IdentityProviderAuth> listener, ErrorListener errorListener) {
        return send("POST", "/v1/users/sign_in", json("phone", user, "password", pwd), false, new Parser<IdentityProviderAuth>() {
            @Override
            public IdentityProviderAuth parse(JsonElement data) {
                IdentityProviderAuth auth = new Gson().fromJson(data, IdentityProviderAuth.class);
                // The service token is stored statically for later token-carrying calls, and the
                // cloud tokens are stored on this instance for authenticate.
                sSsoToken = auth.token;
                accessToken = auth.access_token;
                refreshToken = auth.refresh_token;
                return auth;
            }
        }, listener, errorListener);
    }

    public AylaAPIRequest getSmsCode(String username, String appName, String oemId, String type, String language, String nationcode,
                                     String applicationId, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        return send("POST", "/v1/sms_code", json("phone", username, "appName", appName, "oemId", oemId, "type", type,
                "language", language, "nationcode", nationcode, "applicationId", applicationId), false, EMPTY, listener, errorListener);
    }

    public AylaAPIRequest idpSignUp(SSOUser user, String smsCode, String nationcode, String oemId,
                                    Response.Listener<IdentityProviderAuth.UserBean> listener, ErrorListener errorListener) {
        // SSOUser's private fields are readable here because it is nested in this class.
        return send("POST", "/v1/users", json("phone", user.phone, "password", user.password, "firstname", user.firstname,
                "lastname", user.lastname, "nickname", user.nickname, "smsCode", smsCode, "nationcode", nationcode, "oemId", oemId),
                false, USER, listener, errorListener);
    }

    public AylaAPIRequest signout(AylaSessionManager sessionManager, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // The token is cleared only when the server confirms the sign-out; on an error it stays
        // set.
        return send("POST", "/v1/users/sign_out", new JsonObject(), true, new Parser<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse parse(JsonElement data) {
                sSsoToken = null;
                return new AylaAPIRequest.EmptyResponse();
            }
        }, listener, errorListener);
    }

    public AylaAPIRequest requestPasswordUpdate(String code, String newPassword, String phone, String oemId,
                                                Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // No token is sent: the reset is authorised by the SMS code alone.
        return send("POST", "/v1/password/reset", json("code", code, "password", newPassword, "phone", phone, "oemId", oemId),
                false, EMPTY, listener, errorListener);
    }

    public AylaAPIRequest updatePassword(String oldPassword, String newPassword,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        return send("PUT", "/v1/password", json("old_password", oldPassword, "new_password", newPassword), true, EMPTY, listener, errorListener);
    }

    public AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, final AylaUser user,
                                            Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        // The server's echoed names and phone are copied into the given AylaUser, and that same
        // object is what the listener receives.
        return send("PUT", "/v1/profile", json("firstname", user.getFirstname(), "lastname", user.getLastname(), "phone", user.getPhone()),
                true, new Parser<AylaUser>() {
                    @Override
                    public AylaUser parse(JsonElement data) {
                        IdentityProviderAuth.UserBean bean = USER.parse(data);
                        user.setFirstname(bean.getFirstname());
                        user.setLastname(bean.getLastname());
                        user.setPhone(bean.getPhone());
                        return user;
                    }
                }, listener, errorListener);
    }

    public AylaAPIRequest deleteUser(AylaSessionManager sessionManager, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        return send("DELETE", "/v1/users", null, true, new Parser<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse parse(JsonElement data) {
                sSsoToken = null;
                return new AylaAPIRequest.EmptyResponse();
            }
        }, listener, errorListener);
    }

    public AylaAPIRequest getUserProfile(Response.Listener<IdentityProviderAuth.UserBean> listener, ErrorListener errorListener) {
        return send("GET", "/v1/profile", null, true, USER, listener, errorListener);
    }

    public AylaAPIRequest fetchUserProfileWihPhone(String oemId, String phone,
                                                   Response.Listener<IdentityProviderAuth.UserBean> listener, ErrorListener errorListener) {
        // HttpUrl is used only to percent-encode the query (a leading "+" or a space in the phone,
        // for example). send prefixes the base URL again, and if parsing fails the lookup goes
        // without a query.
        HttpUrl url = HttpUrl.parse(baseUrl() + "/v1/users/lookup");
        String query = url == null ? "" : "?" + url.newBuilder().addQueryParameter("oemId", oemId)
                .addQueryParameter("phone", phone).build().encodedQuery();
        return send("GET", "/v1/users/lookup" + query, null, false, USER, listener, errorListener);
    }

    /** 注册用的手机用户 */
    public static class SSOUser {
        private String phone;
        private String password;
        private String firstname;
        private String lastname;
        private String nickname;

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /** 登录结果：服务令牌、设备云令牌和用户信息 */
    public static class IdentityProviderAuth {
        /**
         * Gson fills these by their names, so they have to match the keys inside "data" exactly.
         */
        private String token;
        private String access_token;
        private String refresh_token;
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            /**
             * Gson fills these from the same key names whenever a response's "data" holds user
             * details.
             */
            private String phone;
            private String firstname;
            private String lastname;
            private String email;

            public String getPhone() {
                return phone;
            }

            public String getFirstname() {
                return firstname;
            }

            public String getLastname() {
                return lastname;
            }

            public String getEmail() {
                return email;
            }
        }
    }
}
