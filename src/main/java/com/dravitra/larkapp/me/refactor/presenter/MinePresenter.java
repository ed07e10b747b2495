/*
 * Backs the Mine view with three requests: fetching the avatar URL, checking for a newer app
 * version, and loading the unread feedback count. Each request is observed on the main thread and
 * handed to addDisposable. The first two return JSON strings, which Gson parses into ApiResult
 * before the view is called. Failures are only logged, so the view gets no callback when a request
 * errors.
 */
package com.dravitra.larkapp.me.refactor.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.user.CheckAppVersionResp;
import com.dravitra.larkapp.me.refactor.view.MineView;
import com.dravitra.larkapp.refactor.Controller;
import com.zhouyou.http.model.ApiResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MinePresenter extends MvpPresenter<MineView> {

    /**
     * Holds the subscription of the latest getUnReadFeedbackCount call so that request alone can
     * be cancelled; a later call overwrites it.
     */
    private Disposable getUnReadFeedbackCountDisposable;

    public void getUserHeadUrl() {
        addDisposable(
                LarkProductManager.getUserHeadUrl(LarkAuthProvider.getsAccessToken())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                Gson gson = new Gson();
                                // Parsing goes through a TypeToken so Gson keeps ApiResult's
                                // String type argument; the data field is then passed on as the
                                // avatar URL.
                                ApiResult<String> apiResult = gson.fromJson(s,
                                        new TypeToken<ApiResult<String>>() {
                                        }.getType());
                                // A null parse result, as Gson gives for an empty body, skips the
                                // view call.
                                if (apiResult != null) {
                                    getMvpView().saveAvatar(apiResult.getData().toString());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "error: ", throwable);
                            }
                        })
        );
    }

    /**
     * The version code is sent as a decimal string, and the language argument is "0" when
     * Controller.currentIsChinese() is true and "1" otherwise.
     */
    public void getAppCurrentVersion(final int appVersionCode) {
        addDisposable(
                LarkProductManager.checkVersion(LarkAuthProvider.getsAccessToken(), "" + appVersionCode, Controller.currentIsChinese() ? "0" : "1")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                ApiResult<CheckAppVersionResp> apiResult = new Gson().fromJson(s, new TypeToken<ApiResult<CheckAppVersionResp>>() {
                                }.getType());
                                if (apiResult != null) {
                                    // Code 734 is checked first and means updates are unsupported,
                                    // whatever the payload holds.
                                    if (apiResult.getCode() == 734) {
                                        getMvpView().isSupportAppUpdate(false);
                                    } else {
                                        CheckAppVersionResp checkAppVersionResp = apiResult.getData();
                                        // Code 204 means no newer version and ignores the payload;
                                        // a code other than 734, 204 or 200, or a 200 with no
                                        // data, reaches the view not at all.
                                        if (apiResult.getCode() == 204) {
                                            getMvpView().checkAppNewVersion(false, null, null);
                                        } else if (apiResult.getCode() == 200 && checkAppVersionResp != null) {
                                            // A newer version exists only when the server code is
                                            // strictly larger: running 12 against server 15 gives
                                            // true, 15 against 15 gives false. The name and
                                            // download URL are passed either way.
                                            getMvpView().checkAppNewVersion(appVersionCode < checkAppVersionResp.getVersionCode(),
                                                    checkAppVersionResp.getVersionName(), checkAppVersionResp.getDownloadUrl());
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "error: ", throwable);
                            }
                        })
        );
    }

    /**
     * Does nothing when no feedback request has been subscribed yet.
     */
    public void cancelUnReadFeedbackCountGet() {
        if (getUnReadFeedbackCountDisposable != null) {
            getUnReadFeedbackCountDisposable.dispose();
        }
    }

    public void getUnReadFeedbackCount() {
        addDisposable(LarkProductManager.getUnReadFeedbackCount()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Captured on subscribe, before any value arrives, so
                        // cancelUnReadFeedbackCountGet can stop a request that is still in flight.
                        getUnReadFeedbackCountDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The count is passed to the view unchanged.
                        getMvpView().refreshUnReadFeedbackCount(integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                    }
                }));

    }
}
