/*
 * Drives the sign-in screen: it decides which OAuth buttons to show, runs password, WeChat,
 * Facebook and Google sign-in, and checks whether a forced app upgrade is required. Each sign-in
 * chain passes the account's AylaAuthorization through two shared transformers. sunseaLogin
 * verifies the access token against the current OEM settings. createScene then makes sure four
 * scene groups exist before the chain completes. Progress, success and failure are reported to the
 * ISignInView. Every subscription goes through addDisposable, so the base presenter can dispose
 * the whole set at once.
 */
package com.dravitra.larkapp.refactor.login;

import android.util.Log;
import android.webkit.WebView;

import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.peltebex.larksdkcommon.user.CheckAppVersionResp;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhouyou.http.model.ApiResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SignInPresenter extends MvpPresenter<ISignInView> {

    /**
     * Second sign-in step: sends the access token to LarkAuthProvider.verifyToken together with
     * the OEM id, app id, secret and service location from LarkConfigManager.currentOemConfigBean.
     * That config must already be applied, or these getters have nothing to read.
     */
    private ObservableTransformer<AylaAuthorization, AylaAuthorization> sunseaLogin = new ObservableTransformer<AylaAuthorization, AylaAuthorization>() {


        @Override
        public ObservableSource<AylaAuthorization> apply(Observable<AylaAuthorization> observable) {
            return observable.flatMap(new Function<AylaAuthorization, ObservableSource<AylaAuthorization>>() {
                @Override
                public ObservableSource<AylaAuthorization> apply(final AylaAuthorization aylaAuthorization) throws Exception {
                    return LarkAuthProvider.verifyToken(aylaAuthorization.getAccessToken(), LarkConfigManager.currentOemConfigBean.getOemId(),
                            LarkConfigManager.currentOemConfigBean.getAppId(),
                            LarkConfigManager.currentOemConfigBean.getAppSecret(),
                            LarkConfigManager.currentOemConfigBean.getServiceLocation())
                            .map(new Function<String, AylaAuthorization>() {
                                @Override
                                public AylaAuthorization apply(String s) throws Exception {
                                    // The verify result string is discarded; the original
                                    // authorization is passed downstream so createScene still
                                    // receives it.
                                    return aylaAuthorization;
                                }
                            });
                }
            });
        }
    };

    /**
     * Filters the configured OAuth providers before asking the view to show them. For example,
     * with ["wechat","google","facebook"], service location 11 and WeChat not installed, the view
     * receives an empty list.
     */
    public void configLoginChain() {
        // Copied into a new list so the removals below never change the shared app config.
        List<String> appOAuth = new ArrayList<>(LarkConfigManager.larkAppConfig.getAppOAuth());
        int serviceLocation = LarkConfigManager.currentOemConfigBean.getServiceLocation();

        // Locations 1 and 11 hide Google and Facebook; remove drops only the first matching entry.
        if (serviceLocation == 1 || serviceLocation == 11) {
            appOAuth.remove("google");
            appOAuth.remove("facebook");
        }
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            appOAuth.remove("wechat");
        }
        // Called synchronously, so a view must already be attached.
        getMvpView().showOAuth(appOAuth);

    }

    /**
     * Password sign-in: signIn, then token verification, then scene setup, with results delivered
     * on the main thread.
     */
    public void handleSignIn(final String username, final String password) {
        addDisposable(LarkUserManager.signIn(username,password)
                .compose(sunseaLogin)
                .compose(createScene)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().signInStart();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // The view must be a BaseActivity for this cast to succeed.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only after the whole chain completes, including scene creation. It
                        // stores the credentials and turns auto sign-in on for later launches.
                        CrashReport.setUserId(username);
                        Controller.saveUserName(username);
                        Controller.savePassword(password);
                        Controller.saveAutoSignin(true);
                        getMvpView().signInSuccess();
                    }
                })
                .subscribe(new Consumer<AylaAuthorization>() {
                    @Override
                    public void accept(AylaAuthorization aylaAuthorization) throws Exception {

                    }
                }, new ErrorConsumer(getMvpView())));
    }

    /**
     * Same chain as password sign-in, but nothing is saved on success.
     */
    public void handleWechatSignin(String wxCode) {
        Log.d(TAG, "handleWechatSignin: ");
        addDisposable(LarkUserManager.wechatSignin(wxCode)
                .compose(sunseaLogin)
                .compose(createScene)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().signInStart();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().signInSuccess();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new ErrorConsumer(getMvpView())));
    }

    /**
     * Here signInStart fires on the first emitted authorization, not on subscribe, because the
     * WebView flow runs before any network work begins.
     */
    public void handleFacebookSignin(WebView webView) {
         addDisposable(LarkUserManager.facebookSignin(webView)
                 .observeOn(AndroidSchedulers.mainThread())
                 .doOnNext(new Consumer<AylaAuthorization>() {
                     @Override
                     public void accept(AylaAuthorization aylaAuthorization) throws Exception {
                         getMvpView().signInStart();
                     }
                 })
                 .observeOn(Schedulers.io())
                 .compose(sunseaLogin)
                 .compose(createScene)
                 .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                    }
                })
                 .doOnComplete(new Action() {
                     @Override
                     public void run() throws Exception {
                         Log.d(TAG, "doOnComplete: ");
                         getMvpView().signInSuccess();

                     }
                 })
                 .subscribe(new Consumer<Object>() {
                     @Override
                     public void accept(Object o) throws Exception {
                         Log.d(TAG, "subscribe: ");

                     }
                 }, new DefaultErrorConsumer()));

    }

    /**
     * Google sign-in takes the code and WebView; on error it calls googleSigninFailed instead of
     * dismissing the progress dialog.
     */
    public void handleGoogleSignin(String code, WebView webView) {
        addDisposable(LarkUserManager.googleSignin(code, webView)
                .compose(sunseaLogin)
                .compose(createScene)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().signInStart();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().googleSigninFailed();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().signInSuccess();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new ErrorConsumer(getMvpView())));
    }


    /**
     * Last sign-in step: lists the user's groups, creates any missing type-1 groups named "1" to
     * "4", then re-emits the authorization.
     */
    private ObservableTransformer<AylaAuthorization,AylaAuthorization> createScene = new ObservableTransformer<AylaAuthorization, AylaAuthorization>() {
        // Set by the first flatMap and read in the last step, so the authorization survives the
        // group calls in between.
        AylaAuthorization authorization;

        @Override
        public ObservableSource<AylaAuthorization> apply(Observable<AylaAuthorization> observable) {
            return observable.flatMap(new Function<AylaAuthorization, ObservableSource<List<GetGroupResultBean>>>() {
                @Override
                public ObservableSource<List<GetGroupResultBean>> apply(AylaAuthorization aylaAuthorization) throws Exception {
                    authorization = aylaAuthorization;
                    return LarkGroupManager.getGroups();
                }
            }).map(new Function<List<GetGroupResultBean>, List<BaseGroupBean>>() {
                @Override
                public List<BaseGroupBean> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                    // Each flag records whether a type-1 group with that name already exists;
                    // names other than "1" to "4" and other types are ignored.
                    boolean sn1 = false;
                    boolean sn2 = false;
                    boolean sn3 = false;
                    boolean sn4 = false;
                    for (GetGroupResultBean resultBean : getGroupResultBeans) {
                        BaseGroupBean baseGroupBean = new BaseGroupBean(resultBean);
                        if (baseGroupBean.getType() == 1) {
                            switch (baseGroupBean.getName()) {
                                case "1":
                                    sn1 = true;
                                    break;
                                case "2":
                                    sn2 = true;
                                    break;
                                case "3":
                                    sn3 = true;
                                    break;
                                case "4":
                                    sn4 = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Missing scenes are added in the order 4, 3, 2, 1. Example: existing names
                    // "1" and "3" give [scene4, scene2]; an empty group list gives all four.
                    List<BaseGroupBean> groupBeans = new ArrayList<>();
                    if (!sn4) {
                        SceneBean scene4 = new SceneBean(null);
                        scene4.setName("4");
                        scene4.setAction(0);
                        scene4.setGroupImage("scene4");
                        scene4.setType(1);
                        groupBeans.add(scene4);
                    }
                    if (!sn3) {
                        SceneBean scene3 = new SceneBean(null);
                        scene3.setName("3");
                        scene3.setAction(1);
                        scene3.setGroupImage("scene3");
                        scene3.setType(1);
                        groupBeans.add(scene3);
                    }
                    if (!sn2) {
                        SceneBean scene2 = new SceneBean(null);
                        scene2.setName("2");
                        scene2.setAction(0);
                        scene2.setGroupImage("scene2");
                        scene2.setType(1);
                        groupBeans.add(scene2);
                    }
                    if (!sn1) {
                        SceneBean scene1 = new SceneBean(null);
                        scene1.setName("1");
                        scene1.setAction(1);
                        scene1.setGroupImage("scene1");
                        scene1.setType(1);
                        groupBeans.add(scene1);
                    }
                    return groupBeans;
                }
            }).flatMap(new Function<List<BaseGroupBean>, ObservableSource<AylaAuthorization>>() {
                @Override
                public ObservableSource<AylaAuthorization> apply(List<BaseGroupBean> list) throws Exception {
                    // Nothing to create, so the stored authorization goes straight on.
                    if (list.size() == 0) {
                        Log.d(TAG, "scene_instill: 无需创建scene");
                        return Observable.just(authorization);
                    }
                    Log.d(TAG, "scene_instill: 需要创建scene" + list.size() + "个");
                    // One createGroup request per missing scene, each named by the bean's
                    // getStorageName.
                    List<ObservableSource<?>> createRequests = new ArrayList<>();
                    for (BaseGroupBean groupBean: list) {
                        createRequests.add(LarkGroupManager.createGroup(groupBean.getStorageName(), null));
                    }

                    // zip emits only after every create request has emitted, and any failed
                    // request fails the whole sign-in chain.
                    return Observable.zip(createRequests, new Function<Object[], Object>() {
                        @Override
                        public Object apply(Object[] objects) throws Exception {

                            Log.d(TAG, "scene_instill: 创建成功了" + objects.length + "个");
                            return 1;
                        }
                    })
                    .flatMap(new Function<Object, ObservableSource<AylaAuthorization>>() {
                        @Override
                        public ObservableSource<AylaAuthorization> apply(Object o) throws Exception {
                            // The zip result is replaced by the stored authorization, so callers
                            // see the same type from both branches.
                            return Observable.just(authorization);
                        }
                    });
                }
            });
        }
    };

    /**
     * Asks whether this version code must be upgraded; the language argument is "0" when the UI is
     * Chinese and "1" otherwise.
     */
    public void getAppCurrentVersion(int appVersionCode) {
        addDisposable(LarkProductManager.checkVersion(LarkAuthProvider.getsAccessToken(), appVersionCode + "", Controller.currentIsChinese() ? "0" : "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The response arrives as a JSON string and is parsed into
                    // ApiResult<CheckAppVersionResp> with Gson.
                    Type type = new TypeToken<ApiResult<CheckAppVersionResp>>() {
                    }.getType();
                    ApiResult<CheckAppVersionResp> apiResult = new Gson().fromJson(s, type);
                    // The forced dialog is shown only when the code is 200, forceUpdate is set and
                    // updateInfos is non-null; otherwise it falls through to the call below.
                    if (apiResult != null && apiResult.getCode() == 200) {
                        CheckAppVersionResp resp = apiResult.getData();
                        if (resp != null && resp.isForceUpdate()) {
                            String[] text = resp.getUpdateInfos();
                            if (text != null) {
                                getMvpView().showForceUpgradeDialog(true, resp.getVersionName(), text, resp.getDownloadUrl());
                                return;
                            }
                        }
                    }
                    // Tells the view no forced upgrade is needed, so it can carry on.
                    getMvpView().showForceUpgradeDialog(false, null,null,null);
                }, throwable -> {
                    // A failed check is treated as "no forced upgrade" rather than blocking the
                    // screen.
                    Log.e(TAG, "error: ", throwable);
                    getMvpView().showForceUpgradeDialog(false, null,null,null);
                }));
    }
}
