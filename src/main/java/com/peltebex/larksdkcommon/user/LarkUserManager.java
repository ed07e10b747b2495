/*
 * Wraps the Ayla account and sharing calls, plus the phone-service provider calls, in RxJava
 * Observables: sign-in, sign-up by SMS or e-mail, password change and reset, sign-out, profile
 * edits, share removal and account deletion. Most public methods make one SDK request inside
 * Observable.create or SelfObservable.create and turn its success listener into onNext plus
 * onComplete and its error listener into onError. Nothing is sent until the caller subscribes. All
 * five sign-in paths go through signinTransform, which fills LarkSessionManager with the user and
 * records whether the sign-in was by phone or e-mail. Later calls such as signOut, modifyPassword,
 * updateUserName and deleteAccount use isEmailLogin() to choose between the Ayla session manager
 * and the phone service, so they assume a completed sign-in.
 */
package com.peltebex.larksdkcommon.user;

import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaLoginManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.AylaWeChatAuthProvider;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.auth.FaceBookOAuthProvider;
import com.aylanetworks.aylasdk.auth.GoogleOAuthProvider;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.phoneservice.PhoneServiceAuthProvider;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 用户管理类，负责用户API分装
 */
public class LarkUserManager {
    private static final String TAG = "LarkUserManager";

    /**
     * 获取连接Wi-Fi设备的实例，其功能包含：softAP连接、待连接wifi、连接云端等
     * @return AylaSetup
     * @throws AylaError
     */
    public static AylaSetup getAylaSetup() throws AylaError {
        // A new AylaSetup is built on every call. It uses the application context and whatever
        // session manager LarkSessionManager returns at that moment. Any AylaError from the
        // constructor goes straight to the caller.
        return new AylaSetup(Utils.getApp(), LarkSessionManager.getAylaSessionManager());
    }

    /**
     * Turns a stream of auth providers into authorizations in fixed steps: sign in, fetch the
     * profile into LarkSessionManager, cache the authorization, then record the login kind. The
     * authorization is cached only after the profile fetch succeeds, so a sign-in whose profile
     * fetch fails leaves nothing cached. A failure at any step closes the session.
     */
    private static ObservableTransformer<AylaAuthProvider, AylaAuthorization> signinTransform() {
        return new ObservableTransformer<AylaAuthProvider, AylaAuthorization>() {
            @Override
            public ObservableSource<AylaAuthorization> apply(Observable<AylaAuthProvider> upstream) {
                // A one-element array so the anonymous classes below can write and read the flag.
                // It is set in the first flatMap and read in the second doOnNext. Each call to
                // signinTransform gets its own array.
                final boolean[] isPhoneSignin = {false};
                // Only a PhoneServiceAuthProvider marks the sign-in as a phone sign-in. Username,
                // Facebook, WeChat and Google providers leave the flag false and are later
                // recorded as e-mail sign-ins.
                return upstream.flatMap(new Function<AylaAuthProvider, ObservableSource<AylaAuthorization>>() {
                    @Override
                    public ObservableSource<AylaAuthorization> apply(AylaAuthProvider aylaAuthProvider) throws Exception {
                        if (aylaAuthProvider instanceof PhoneServiceAuthProvider) {
                            isPhoneSignin[0] = true;
                        }
                        // Bridges the callback-style signIn into a one-shot Observable. A success
                        // emits the authorization once and completes. An AylaError from the login
                        // manager becomes onError and reaches the doOnError below.
                        return Observable.create(new ObservableOnSubscribe<AylaAuthorization>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaAuthorization> e) throws Exception {
                                AylaLoginManager aylaLoginManager = AylaNetworks.sharedInstance().getLoginManager();
                                // LARK_SESSION is the session name passed to signIn. The profile
                                // fetch below reads its session back through
                                // LarkSessionManager.getAylaSessionManager().
                                aylaLoginManager.signIn(aylaAuthProvider, LarkSessionManager.LARK_SESSION, new Response.Listener<AylaAuthorization>() {
                                    @Override
                                    public void onResponse(AylaAuthorization aylaAuthorization) {
                                        e.onNext(aylaAuthorization);
                                        e.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError aylaError) {
                                        e.onError(aylaError);
                                    }
                                });
                            }
                        });
                    }
                }).flatMap(new Function<AylaAuthorization, ObservableSource<AylaAuthorization>>() {
                    @Override
                    public ObservableSource<AylaAuthorization> apply(AylaAuthorization aylaAuthorization) throws Exception {
                        // Runs only after signIn succeeded, because fetchUserProfile uses the
                        // session that signIn opened. The inner chain emits the user profile, and
                        // the flatMap under it swaps it back for the authorization so that
                        // downstream still receives an AylaAuthorization.
                        return Observable.create(new ObservableOnSubscribe<AylaUser>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaUser> e) throws Exception {
                                LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                                    @Override
                                    public void onResponse(AylaUser aylaUser) {
                                        e.onNext(aylaUser);
                                        e.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError aylaError) {
                                        e.onError(aylaError);
                                    }
                                });
                            }
                        }).flatMap(new Function<AylaUser, ObservableSource<AylaAuthorization>>() {
                            @Override
                            public ObservableSource<AylaAuthorization> apply(AylaUser aylaUser) throws Exception {
                                // The fetched profile is stored before the authorization is passed
                                // on. Code after the sign-in, such as the phone-field copy in
                                // signIn, reads LarkSessionManager.getAylaUser() and relies on
                                // this.
                                LarkSessionManager.setAylaUser(aylaUser);
                                return Observable.just(aylaAuthorization);
                            }
                        });
                    }
                }).doOnNext(new Consumer<AylaAuthorization>() {
                    @Override
                    public void accept(AylaAuthorization aylaAuthorization) throws Exception {
                        // The authorization is cached only after the sign-in and the profile fetch
                        // both succeed.
                        CachedAuthProvider.cacheAuthorization(Utils.getApp(), aylaAuthorization);
                    }
                }).doOnNext(new Consumer<AylaAuthorization>() {
                    @Override
                    public void accept(AylaAuthorization aylaAuthorization) throws Exception {
                        // Records the login kind that isEmailLogin() is later checked against. For
                        // example, a username/password sign-in with an e-mail address leaves the
                        // flag false, so recordEmailSigned runs. signOut, modifyPassword,
                        // updateUserName and deleteAccount then take their Ayla-session branch.
                        if (isPhoneSignin[0]) {
                            LarkSessionManager.recordPhoneSigned();
                        } else {
                            LarkSessionManager.recordEmailSigned();
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error in the sign-in, the profile fetch or the cache step closes the
                        // session, so a failed sign-in does not leave LarkSessionManager holding a
                        // half-initialised session.
                        LarkSessionManager.closeSession();
                    }
                }).doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Disposing the subscription also closes the session, so cancelling a
                        // sign-in tears down what signIn may already have opened.
                        LarkSessionManager.closeSession();
                    }
                });
            }
        };
    }

    /**
     *  用户名密码登陆
     * @param username      账户：可以是邮箱地址也可以是带区号的手机号码
     * @param password      密码
     * @return  AylaAuthorization
     */
    public static Observable<AylaAuthorization> signIn(final String username, final String password) {
        // Holds the user record from the phone SSO login so it can be copied onto the Ayla user
        // after the sign-in finishes. It stays null on the e-mail path.
        final PhoneServiceAuthProvider.IdentityProviderAuth.UserBean[] phoneUser = new PhoneServiceAuthProvider.IdentityProviderAuth.UserBean[1];
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaAuthProvider>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaAuthProvider> e) throws Exception {
                // The account string picks the provider. Anything RegexUtils accepts as an e-mail
                // uses the plain Ayla username provider. Everything else, such as a phone number
                // with its area code, first goes through the phone service SSO login.
                if (RegexUtils.isEmail(username)) {
                    e.onNext(new UsernameAuthProvider(username, password));
                    e.onComplete();
                } else {
                    final PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                    // The SSO login must succeed before the phone provider is handed to
                    // signinTransform. Its error ends the stream before any Ayla sign-in is tried.
                    AylaAPIRequest request = phoneServiceAuthProvider.ssoLogin(username, password, new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth>() {
                        @Override
                        public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth response) {
                            // Keeps the SSO user record before emitting, so it is already set when
                            // the doOnNext after compose runs.
                            phoneUser[0] = response.getUser();
                            e.onNext(phoneServiceAuthProvider);
                            e.onComplete();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            e.onError(aylaError);
                        }
                    });
                    selfAddRequest2List(request);
                }

            }
        }).compose(LarkUserManager.signinTransform()).doOnNext(new Consumer<AylaAuthorization>() {
            @Override
            public void accept(AylaAuthorization aylaAuthorization) throws Exception {
                // Runs after signinTransform has stored the fetched AylaUser. On the e-mail path
                // phoneUser[0] is null and nothing changes. On the phone path each non-empty
                // phone, first name or last name from the SSO record overwrites the field on the
                // stored user. Empty SSO values keep what the Ayla profile returned.
                if (phoneUser[0] == null) return;
                AylaUser aylaUser = LarkSessionManager.getAylaUser();
                String phone = phoneUser[0].getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    aylaUser.setPhone(phone);
                }
                String firstname = phoneUser[0].getFirstname();
                if (!TextUtils.isEmpty(firstname)) {
                    aylaUser.setFirstname(firstname);
                }
                String lastname = phoneUser[0].getLastname();
                if (!TextUtils.isEmpty(lastname)) {
                    aylaUser.setLastname(lastname);
                }
            }
        });
    }

    /**
     * facebook登陆
     * @return AylaAuthorization
     */
    public static Observable<AylaAuthorization> facebookSignin(final WebView webView) {
        return Observable.create(new ObservableOnSubscribe<AylaAuthProvider>() {
            @Override
            public void subscribe(ObservableEmitter<AylaAuthProvider> e) throws Exception {
                // Removes every cookie in the app's shared CookieManager before the Facebook
                // provider is created, so the web view starts without stored cookies.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                e.onNext(new FaceBookOAuthProvider(webView));
                e.onComplete();

            }
        }).compose(signinTransform()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            // doOnSubscribe sits after subscribeOn and observeOn, so it runs on the thread that
            // calls subscribe. That thread must therefore be the main thread, because it changes
            // the WebView.
            @Override
            public void accept(Disposable disposable) throws Exception {
                String authenticatingHtml = "<font color=\"#005500\"><H3><i>Authenticating with [[PROVIDER]]...</i></H3></font>";
                // The placeholder is filled with the literal text facebook_provider, so the page
                // reads "Authenticating with facebook_provider...". The web view is then shown and
                // brought to the front while the provider runs.
                authenticatingHtml = authenticatingHtml.replace("[[PROVIDER]]", "facebook_provider");
                webView.setVisibility(View.VISIBLE);
                webView.loadDataWithBaseURL("", authenticatingHtml, "text/html", "UTF-8", "");
                webView.bringToFront();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the web view is hidden and the soft keyboard is closed. Because of
                // observeOn, this runs on the main thread.
                webView.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(webView);
            }
        }).doOnNext(new Consumer<AylaAuthorization>() {
            @Override
            public void accept(AylaAuthorization aylaAuthorization) throws Exception {
                // On success the web view is hidden and the keyboard is closed, the same as on
                // failure.
                webView.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(webView);
            }
        });
    }

    /**
     * 微信登陆
     */
    public static Observable<AylaAuthorization> wechatSignin(final String weChatToken) {
        return Observable.create(new ObservableOnSubscribe<AylaAuthProvider>() {
            @Override
            public void subscribe(ObservableEmitter<AylaAuthProvider> e) throws Exception {
                // No scheduler is set here, so the WeChat sign-in starts on the subscribing
                // thread.
                e.onNext(new AylaWeChatAuthProvider(weChatToken));
                e.onComplete();
            }
        }).compose(signinTransform());
    }

    /**
     * google登陆授权
     */
    public static Observable<AylaAuthorization> googleSignin(final String serverAuthCode, final WebView webView) {
        return Observable.create(new ObservableOnSubscribe<AylaAuthProvider>() {
            @Override
            public void subscribe(ObservableEmitter<AylaAuthProvider> e) throws Exception {
                // The server auth code and web view go straight to the Google provider. As with
                // WeChat, the subscriber chooses the threads.
                e.onNext(new GoogleOAuthProvider(serverAuthCode, webView));
                e.onComplete();
            }
        }).compose(signinTransform());
    }

    /**
     * 发送短信获取验证码
     * @param username 可以是带区号的手机号，也可以是X-xxxxxxxxxxx 的其它格式的账户
     * @param sendType 0：注册用户，其它：找回密码
     * @param language 语言
     * @param nationcode 国家或地区和区号, 比如:86  或者 其它类型的用户名 X-xxxxxxxxxxx
     * @param appName 标记需要发送短信的应用名
     */
    public static Observable getSMSCode(final String username, final int sendType, final String language, final String nationcode, final String appName) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                PhoneServiceAuthProvider provider = new PhoneServiceAuthProvider();
                // Only 0 means registration. Any other value, such as 1 or -1, requests a
                // password-reset code.
                String type = sendType == 0 ? "register" : "forgot-password";
                String oemId = LarkConfigManager.currentOemConfigBean.getOemId();
                // The OEM id and application id are read from LarkConfigManager at subscribe time,
                // so the config must already be loaded when the Observable is subscribed.
                AylaAPIRequest request = provider.getSmsCode(username, appName, oemId, type, language, nationcode, LarkConfigManager.larkAppConfig.getApplicationId(),
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                // The 0 is only a completion signal. The empty response carries no
                                // data.
                                e.onNext(0);
                                e.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                e.onError(aylaError);
                            }
                        });
                selfAddRequest2List(request);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 注册
     * @param username  手机号
     * @param password  密码
     * @param smsCodeConfirm  短信验证码
     * @param nationcode  国家或地区和区号，比如52
     */
    public static Observable signUp(final String username, final String password, final String smsCodeConfirm, final String nationcode) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                // The phone number is also used as the first name, last name and nickname, because
                // sign-up has no separate name fields.
                PhoneServiceAuthProvider.SSOUser ssoUser = new PhoneServiceAuthProvider.SSOUser();
                ssoUser.setPhone(username);
                ssoUser.setPassword(password);
                ssoUser.setFirstname(username);
                ssoUser.setLastname(username);
                ssoUser.setNickname(username);

                PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                AylaAPIRequest request = phoneServiceAuthProvider.idpSignUp(ssoUser, smsCodeConfirm, nationcode, LarkConfigManager.currentOemConfigBean.getOemId(),
                        new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth.UserBean>() {

                            @Override
                            public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth.UserBean userBean) {
                                // Success is signalled with true. The returned user record is not
                                // passed on, so the caller has to sign in afterwards to get a
                                // session.
                                e.onNext(true);
                                e.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                e.onError(aylaError);
                            }
                        });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 发送邮箱验证码
     * @param account  邮箱地址
     * @param password   密码
     * @param emailSubject   邮件标题
     * @param emailTemplateId     用户注册时发送的邮箱email_templates表的id （用于支持中英文区分显示）
     */
    public static Observable getEmailCode(final String account, final String password, final String emailSubject, final String emailTemplateId) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                // Despite the method name, this performs the Ayla e-mail sign-up itself. The
                // account is the e-mail address and also fills both name fields. The confirmation
                // e-mail sent by that sign-up is what carries the code.
                AylaUser aylaUser = new AylaUser();
                aylaUser.setEmail(account);
                aylaUser.setPassword(password);
                aylaUser.setFirstname(account);
                aylaUser.setLastname(account);
                AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
                emailTemplate.setEmailSubject(emailSubject);
                emailTemplate.setEmailTemplateId(emailTemplateId);
                // The body HTML is left null, so only the subject and template id are sent with
                // the template.
                emailTemplate.setEmailBodyHtml(null);
                AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
                AylaAPIRequest request = loginManager.signUp(aylaUser, emailTemplate, new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser aylaUser) {
                        // The created AylaUser from the response is dropped, and only 0 is
                        // emitted.
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 验证邮箱链接里的验证码
     * @param token  点击邮箱链接里手机发送到的token
     */
    public static Observable confirmSignUp(final String token) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
                // The token from the confirmation link is checked by the login manager. Success
                // emits 0, and a rejected or expired token becomes onError.
                AylaAPIRequest request = loginManager.confirmSignUp(token, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 重置密码
     * @param token  验证码
     * @param newPassword 新密码
     */
    public static Observable confirmResetPassword(final String token, final String newPassword) {

        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                AylaLoginManager aylaLoginManager = AylaNetworks.sharedInstance().getLoginManager();
                // resetPassword takes the new password first and the token second, the reverse of
                // this method's parameter order.
                AylaAPIRequest request = aylaLoginManager.resetPassword(newPassword, token, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });

    }

    /**
     * 重新发送确认邮箱邮件
     * @param account   邮箱地址
     * @param emailSubject   邮件标题
     * @param emailTemplateId 用户指定的邮件发送的模板id
     */
    public static Observable resendSignUpConfirmationEmail(final String account, final String emailSubject, final String emailTemplateId) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                // The template is built the same way as in getEmailCode: subject and template id,
                // with a null body.
                AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
                emailTemplate.setEmailSubject(emailSubject);
                emailTemplate.setEmailTemplateId(emailTemplateId);
                emailTemplate.setEmailBodyHtml(null);
                AylaLoginManager aylaLoginManager = AylaNetworks.sharedInstance().getLoginManager();
                AylaAPIRequest request = aylaLoginManager.resendConfirmationEmail(account, emailTemplate, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 用户登出
     */
    public static Observable<Object> signOut() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                // The sign-out request depends on the recorded login kind. E-mail sign-ins shut
                // down the Ayla session manager, and phone sign-ins sign out through the phone
                // service.
                if (LarkSessionManager.isEmailLogin()) {
                    AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().shutDown(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                            // Success and error both go to next, so this Observable never emits an
                            // error from the server call. The local session is closed either way.
                            next(e);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            next(e);
                        }
                    });
                    selfAddRequest2List(request);
                } else {
                    // The phone provider signs out against the current session manager, so this
                    // branch assumes a session is still open.
                    PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                    AylaAPIRequest request = phoneServiceAuthProvider.signout(LarkSessionManager.getAylaSessionManager(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                            next(e);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            next(e);
                        }
                    });
                    selfAddRequest2List(request);
                }
            }

            void next(ObservableEmitter<Object> e) {
                // The session is closed before 0 is emitted, so subscribers see the signed-out
                // state when onNext arrives.
                LarkSessionManager.closeSession();
                e.onNext(0);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 修改密码-通过短信验证码
     * @param confirmCode  短信验证码
     * @param newPassword  新密码
     * @param phone  手机号码
     */
    public static Observable<Object> updatePassword(final String confirmCode, final String newPassword, final String phone) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                // The SMS code, new password, phone number and OEM id go to the phone service in
                // one request. Unlike most methods here, the returned request is not registered
                // with selfAddRequest2List.
                phoneServiceAuthProvider.requestPasswordUpdate(confirmCode, newPassword, phone, LarkConfigManager.currentOemConfigBean.getOemId(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 忘记密码
     * @param account   邮箱地址
     * @param emailSubject  邮件主题
     * @param emailTemplateId    用户指定的邮件发送的模板id
     */
    public static Observable<Object> forgotPassword(final String account, final String emailSubject, final String emailTemplateId) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
                emailTemplate.setEmailSubject(emailSubject);
                emailTemplate.setEmailTemplateId(emailTemplateId);
                emailTemplate.setEmailBodyHtml(null);
                AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
                // Asks the login manager to e-mail a reset link for the account. The template is
                // built the same way as in the other e-mail calls.
                loginManager.requestPasswordReset(account, emailTemplate, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 修改密码
     * @param oldPassword  原密码
     * @param newPassword  新密码
     */
    public static Observable<Object> modifyPassword(final String oldPassword, final String newPassword) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                // Both branches change the password first and only then shut down the session
                // manager. A failed password change goes to onError and leaves the session open.
                if (LarkSessionManager.isEmailLogin()) {
                    LarkSessionManager.getAylaSessionManager().updatePassword(oldPassword, newPassword, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                            // Once the password has changed, the session is shut down. Both
                            // results of that shutdown count as success, because the password
                            // change itself already went through.
                            LarkSessionManager.getAylaSessionManager().shutDown(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                    modifySuccess(e);
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError aylaError) {
                                    modifySuccess(e);
                                }
                            });
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            // The error from the password update reaches the subscriber unchanged,
                            // and no sign-out happens.
                            e.onError(aylaError);
                        }
                    });
                } else {
                    // Phone sign-ins change the password through the phone service and then use
                    // the same shutdown and modifySuccess path as the e-mail branch.
                    PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                    phoneServiceAuthProvider.updatePassword(oldPassword, newPassword, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                            LarkSessionManager.getAylaSessionManager().shutDown(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                    modifySuccess(e);
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError aylaError) {
                                    modifySuccess(e);
                                }
                            });
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            e.onError(aylaError);
                        }
                    });
                }
            }

            private void modifySuccess(Emitter e) {
                // The cached authorization is cleared and every Ayla session is closed, so the
                // user has to sign in again with the new password before any session call works.
                CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                AylaNetworks.sharedInstance().closeSessions();
                e.onNext(0);
                e.onComplete();
            }
        });

    }

    /**
     * 更新用户信息
     * @param name  用户姓名
     */
    public static Observable<Object> updateUserName(final String name) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                // The current profile is fetched first so that the update sends a complete user
                // object with only the names changed.
                LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser aylaUser) {
                        // A first name shorter than two characters is replaced with "--". For
                        // example, "A" or "" becomes "--", while "Al" is kept.
                        if (aylaUser.getFirstname().length() < 2)
                            aylaUser.setFirstname("--");
                        // The new display name is stored in the last-name field.
                        aylaUser.setLastname(name);
                        // The updated profile is sent the same way the user signed in: through the
                        // Ayla session manager for e-mail, or through the phone service with that
                        // session manager for phone.
                        if (LarkSessionManager.isEmailLogin()) {
                            LarkSessionManager.getAylaSessionManager().updateUserProfile(aylaUser, new Response.Listener<AylaUser>() {
                                @Override
                                public void onResponse(AylaUser aylaUser) {
                                    e.onNext(0);
                                    e.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError aylaError) {
                                    e.onError(aylaError);
                                }
                            });
                        } else {
                            PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                            phoneServiceAuthProvider.updateUserProfile(LarkSessionManager.getAylaSessionManager(), aylaUser, new Response.Listener<AylaUser>() {
                                @Override
                                public void onResponse(AylaUser aylaUser) {
                                    e.onNext(0);
                                    e.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError aylaError) {
                                    e.onError(aylaError);
                                }
                            });
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
            }
        });
    }


    /**
     * 删除分享
     * @param shareId  分享Id
     */
    public static Observable<Object> removeShare(final String shareId) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                // Deletes one share by id through the current session manager. It emits 0 once and
                // completes, or it errors.
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().deleteShare(shareId, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        e.onNext(0);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 删除所有接收的分享
     */
    public static Observable<Object> deleteAllReceivedShares() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] aylaShares) {
                        // An empty list is handled apart, because Observable.zip over an empty
                        // list completes without emitting. Without this branch the caller would
                        // never get a value.
                        if (aylaShares.length == 0) {
                            e.onNext(0);
                            e.onComplete();
                        } else {
                            List<Observable<Object>> list = new ArrayList<>();
                            for (AylaShare aylaShare : aylaShares) {
                                list.add(removeShare(aylaShare.getId()));
                            }
                            // One removeShare Observable is made per received share, and zip
                            // subscribes to all of them. zip emits once, after every deletion has
                            // emitted its 0. The first failed deletion errors the whole operation.
                            // For example, three shares give three deletions and one 0 at the end.
                            Disposable d = Observable.zip(list, new Function<Object[], Object>() {
                                @Override
                                public Object apply(Object[] objects) throws Exception {
                                    return 0;
                                }
                            }).subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    e.onNext(0);
                                    e.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    e.onError(throwable);
                                }
                            });
                            // The inner zip subscription is handed to selfAddDisposable2List, the
                            // same way requests are handed to selfAddRequest2List.
                            selfAddDisposable2List(d);

                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 删除自己发出的所有分享
     */
    public static Observable<Object> deleteAllOwnedShares() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().fetchOwnedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] aylaShares) {
                        // An empty list of owned shares emits 0 directly for the same reason as in
                        // deleteAllReceivedShares: zip over an empty list emits nothing.
                        if (aylaShares.length == 0) {
                            e.onNext(0);
                            e.onComplete();
                        } else {
                            List<Observable<Object>> list = new ArrayList<Observable<Object>>();
                            for (AylaShare aylaShare : aylaShares) {
                                list.add(removeShare(aylaShare.getId()));
                            }
                            // Same zip-and-wait pattern as for received shares, applied to the
                            // shares this user owns.
                            Disposable d = Observable.zip(list, new Function<Object[], Object>() {
                                @Override
                                public Object apply(Object[] objects) throws Exception {
                                    return 0;
                                }
                            }).subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    e.onNext(0);
                                    e.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    e.onError(throwable);
                                }
                            });
                            selfAddDisposable2List(d);

                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * 删除账户
     */
    public static Observable<Object> deleteAccount() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                // Both share clean-ups are subscribed together, and zip waits for one value from
                // each. Account deletion in the flatMap starts only after both have finished. If
                // either fails, the error skips the deletion and reaches the outer emitter.
                Disposable disposable = Observable.zip(deleteAllReceivedShares(), deleteAllOwnedShares(), new BiFunction<Object, Object, Object>() {
                    @Override
                    public Object apply(Object o, Object o2) throws Exception {
                        return 0;
                    }
                }).flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        // The inner subscribe parameter hides the outer e. Inside this block, the
                        // callbacks complete only the inner Observable, and the outer emitter is
                        // reached through the subscribe consumers below.
                        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                                AylaAPIRequest request;
                                // The account is deleted through the Ayla session manager or the
                                // phone service, depending on the recorded login kind.
                                if (LarkSessionManager.isEmailLogin()) {
                                    request = LarkSessionManager.getAylaSessionManager().deleteAccount(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                        @Override
                                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                            e.onNext(0);
                                            e.onComplete();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(AylaError aylaError) {
                                            e.onError(aylaError);
                                        }
                                    });
                                } else {
                                    PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                                    request = phoneServiceAuthProvider.deleteUser(LarkSessionManager.getAylaSessionManager(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                        @Override
                                        public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                            e.onNext(0);
                                            e.onComplete();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(AylaError aylaError) {
                                            e.onError(aylaError);
                                        }
                                    });
                                }
                                selfAddRequest2List(request);
                            }
                        });
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Once the account has been deleted, deleteSuccess closes the local
                        // session and completes the outer Observable.
                        deleteSuccess(e);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from share deletion or account deletion both reach the outer
                        // subscriber through this consumer.
                        e.onError(throwable);
                    }
                });
                selfAddDisposable2List(disposable);

            }

            private void deleteSuccess(Emitter e) {
                // The session is closed before 0 is emitted, matching the order used in signOut.
                LarkSessionManager.closeSession();
                e.onNext(0);
                e.onComplete();
            }
        });
    }


    /**
     * 获取用户信息
     */
    public static Observable getUserProfile() {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                PhoneServiceAuthProvider phoneServiceAuthProvider = new PhoneServiceAuthProvider();
                // The profile always comes from the phone service, whatever the login kind, and
                // the SSO user record is emitted as-is. The request is not registered with
                // selfAddRequest2List.
                phoneServiceAuthProvider.getUserProfile(new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth.UserBean>() {
                    @Override
                    public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth.UserBean userBean) {
                        e.onNext(userBean);
                        e.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        e.onError(aylaError);
                    }
                });
            }
        });

    }

}
