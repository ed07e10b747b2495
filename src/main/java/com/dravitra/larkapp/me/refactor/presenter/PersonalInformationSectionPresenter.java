/*
 * Uploads a new avatar picture. The chosen file is copied into the app's external cache under a
 * time-based name, and LarkProductManager.uploadUserHead receives the copy. The view learns the
 * outcome through changeAvatarResp, which gets the copied path whether the upload succeeds or
 * fails. When the source file does not exist, the view gets dismissLoading instead.
 */
package com.dravitra.larkapp.me.refactor.presenter;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.PathUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.dravitra.larkapp.me.refactor.view.PersonalInformationSectionView;
import com.zhouyou.http.model.ApiResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

public class PersonalInformationSectionPresenter extends MvpPresenter<PersonalInformationSectionView> {

    public void uploadUserHead(final String uri) {
        // A missing source ends here, with no changeAvatarResp call.
        if (!FileUtils.isFileExists(uri)) {
            getMvpView().dismissLoading();
            return;
        }
        // The new name keeps the source extension: a uri ending in "pic.jpg", copied when
        // currentTimeMillis is 12345, becomes <cache>/avater/12345.jpg (no extension when the
        // path has no dot).
        final String tempPath = PathUtils.getExternalAppCachePath() + File.separator + "avater" + File.separator + System.currentTimeMillis()
                + (uri.lastIndexOf(".") == -1 ? "" : uri.substring(uri.lastIndexOf(".")));
        addDisposable(
                SelfObservable.create(new SelfObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        // The copy runs on subscription; a failed copy emits an error, so the
                        // upload is skipped and the failure branch runs.
                        if (FileUtils.copy(uri, tempPath)) {
                            emitter.onNext(new File(tempPath));
                        } else {
                            emitter.onError(new Throwable());
                        }
                    }
                })
                        .flatMap(new Function<File, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(File file) throws Exception {
                                // The upload is chained onto the copied file, so it starts only
                                // after a successful copy.
                                return LarkProductManager.uploadUserHead(LarkAuthProvider.getsAccessToken(), file);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // The raw body: success is code 200, and the view receives the
                                // flag and the path.
                                Log.e(TAG, "head url====: " + o);
                                ApiResult<String> result = new Gson().fromJson((String) o, new TypeToken<ApiResult<String>>() {
                                }.getType());
                                getMvpView().changeAvatarResp(result != null && result.getCode() == 200, tempPath);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "error: ", throwable);
                                // Errors from both the copy and the upload arrive here, and both
                                // report the same temp path with false.
                                getMvpView().changeAvatarResp(false, tempPath);
                            }
                        })
        );
    }
}
