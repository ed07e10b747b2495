/*
 * Runs sign-out and account deletion for the settings screen and reports back through
 * ISettingView, showing a progress dialog while each runs. Both chains cast the view to
 * BaseActivity for the dialog, so the view has to be such an activity. Each subscription is passed
 * to addDisposable. Sign-out is one call to LarkUserManager.signOut. Deletion calls
 * LarkUserManager.deleteAccount, then a second sign-out request with the current access token, and
 * counts as done only when that request answers with code 200.
 */
package com.dravitra.larkapp.refactor.me.setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SettingPresenter extends MvpPresenter<ISettingView> {


    /**
     * doFinally runs on success, on error and on disposal: each time it clears auto sign-in and
     * the saved password, closes the dialog and calls signoutSuccess. Errors also reach
     * DefaultErrorConsumer.
     */
    public void signOut() {
        addDisposable(LarkUserManager.signOut()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((BaseActivity) getMvpView()).showProgressDialog(getString(R.string.signing_out), null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        Controller.saveAutoSignin(false);
                        Controller.savePassword(null);
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                        getMvpView().signoutSuccess();
                    }
                })
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object o) throws Exception {

                               }
                           }
                        , new DefaultErrorConsumer()));

    }

    /**
     * When deleteAccount emits, flatMap swaps in an observable that emits only if the follow-up
     * token sign-out succeeds, so the success handler below needs both requests to pass.
     */
    public void deleteAccount() {
        addDisposable(LarkUserManager.deleteAccount()
                .flatMap(new Function<Object, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Object o) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                // The access token is read when flatMap runs, that is, after
                                // deleteAccount has emitted.
                                selfAddDisposable2List(LarkProductManager.signOutAccount(LarkAuthProvider.getsAccessToken())
                                        .subscribe(new Consumer<String>() {
                                            @Override
                                            public void accept(String s) throws Exception {
                                                // The response text is parsed as BaseBean<String>; a
                                                // null parse result or any code other than 200 is
                                                // treated as failure.
                                                BaseBean<String> baseBean = new Gson().fromJson(s, new TypeToken<BaseBean<String>>() {
                                                }.getType());
                                                if (baseBean != null && baseBean.getCode() == 200) {
                                                    // Downstream never reads the value; emitting is what
                                                    // triggers the outer success handler, and onComplete
                                                    // ends the chain.
                                                    emitter.onNext("");
                                                    emitter.onComplete();
                                                } else {
                                                    // This path does not emit, so the outer subscribe
                                                    // never runs; the view closes the progress dialog.
                                                    getMvpView().deleteAccountFailed();
                                                }

                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // A failed token sign-out request reports straight
                                                // to the view, not through the outer error handler.
                                                getMvpView().deleteAccountFailed();
                                            }
                                        }));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((BaseActivity) getMvpView()).showProgressDialog(getString(R.string.deleting_account_title), getString(R.string.deleting_account_message));
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Unlike sign-out, deletion also clears the saved username, then closes
                        // the dialog and lets the view go back to sign-in.
                        Controller.saveAutoSignin(false);
                        Controller.saveUserName(null);
                        Controller.savePassword(null);
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                        getMvpView().deleteAccountSuccess();
                    }
                }, new ErrorConsumer(getMvpView()) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        ((BaseActivity) getMvpView()).dismissProgressDialog();
                    }
                }));
    }

}
