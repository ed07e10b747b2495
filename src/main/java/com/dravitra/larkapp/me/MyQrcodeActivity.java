/*
 * Shows a QR code for the signed-in user: the user profile is fetched, its email is wrapped as
 * "Lark_ShareUser:<email>##", encoded into a 200-pixel bitmap and set on the image view on the
 * main thread. The subscription is kept in a CompositeDisposable that onDestroy clears, so a late
 * result is dropped instead of reaching a destroyed screen. Fetch errors travel through the
 * emitter to DefaultErrorConsumer.
 */
package com.dravitra.larkapp.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MyQrcodeActivity extends BaseActivity {

    private ImageView imageView;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        imageView = findViewById(R.id.my_qrcode_iv);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback-style profile request is wrapped in an Observable so one successful
        // response emits a single string and completes, while a failure becomes onError.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser response) {
                        emitter.onNext("Lark_ShareUser:" + response.getEmail() + "##");
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });
            }
        }).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String s) throws Exception {
                Log.d("mail====", s);
                // Encoding runs on whichever thread emits the profile string, before observeOn
                // moves delivery to the main thread; 200 is the size handed to the encoder.
                return QRCodeEncoder.syncEncodeQRCode(s, 200);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        imageView.setImageBitmap(bitmap);
                    }
                }, new DefaultErrorConsumer());

        mCompositeDisposable.add(disposable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_qrcode;
    }
}
