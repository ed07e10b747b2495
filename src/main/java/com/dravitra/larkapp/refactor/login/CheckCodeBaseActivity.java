/*
 * Base of the code-entry screens (sign-up confirmation, forgot password step two). It shows the
 * account of the "account" extra, a field for the code from the SMS or mail, a resend button that
 * counts down first (the previous screen has just sent a code) and a confirm button. Subclasses
 * give the resend request (getCode) and what to do with the typed code (handleConfirm).
 */
package com.dravitra.larkapp.refactor.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * A subclass supplies the resend request (getCode) and the use of the code (handleConfirm). Any
 * presenter type can be used.
 */
public abstract class CheckCodeBaseActivity<P extends MvpPresenter> extends BaseActivity<P> {

    /**
     * How long the resend button stays disabled after a code was sent.
     */
    private static final int RESEND_SECONDS = 60;

    protected TextView tvAccount;
    protected EditText etCheckCode;
    protected TextView tvResend;

    /**
     * Kept so that starting a new countdown can first stop the one already running.
     */
    private Disposable countDownDisposable;

    protected String account;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_code;
    }

    /**
     * Sends the code again for the account.
     */
    protected abstract Observable getCode(String account);

    /**
     * Called only with a code that is non-empty after trimming, together with the "account" extra.
     */
    protected abstract void handleConfirm(String account, String checkCode);

    @Override
    protected void refreshUI() {
        super.refreshUI();
        account = getIntent().getStringExtra("account");
        tvAccount = findViewById(R.id.tv_account);
        etCheckCode = findViewById(R.id.et_check_code);
        tvResend = findViewById(R.id.tv_resend);
        tvAccount.setText(account);

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of only spaces counts as empty and shows the toast instead.
                String checkCode = etCheckCode.getText().toString().trim();
                if (TextUtils.isEmpty(checkCode)) {
                    showToast(R.string.empty_content);
                    etCheckCode.requestFocus();
                    return;
                }
                handleConfirm(account, checkCode);
            }
        });
        // Starts disabled right away, because the previous screen has just sent a code.
        startCountDown();
    }

    @SuppressWarnings("unchecked")
    private void resendCode() {
        // The raw Observable is cast so that any item it emits restarts the countdown. The loading
        // dialog opens on subscribe and doFinally closes it on success, error or dispose. On
        // error, ErrorConsumer handles it and the countdown is not restarted, so resend stays
        // available.
        addDisposable(((Observable<Object>) getCode(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading("");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        startCountDown();
                    }
                }, new ErrorConsumer(this)));
    }

    /**
     * Disables resend for RESEND_SECONDS, showing the seconds left.
     */
    private void startCountDown() {
        // Without this, two timers would write the label at once and the older one would re-enable
        // the button early.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        tvResend.setEnabled(false);
        tvResend.setText(getString(R.string.layout_resend_countdown, RESEND_SECONDS));
        // interval emits 0, 1, 2 and so on, one per second; take stops after RESEND_SECONDS ticks.
        // Tick t shows 59 − t: the first tick, after 1 s, shows 59 and the last tick (t = 59)
        // shows 0. Completion then re-enables the button. The ticks are moved to the main thread
        // because they touch the view.
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(RESEND_SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        tvResend.setText(getString(R.string.layout_resend_countdown, RESEND_SECONDS - 1 - tick));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the button goes back to the same state as on normal completion,
                        // so resend is never left disabled.
                        tvResend.setEnabled(true);
                        tvResend.setText(R.string.layout_resend_code);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        tvResend.setEnabled(true);
                        tvResend.setText(R.string.layout_resend_code);
                    }
                });
        addDisposable(countDownDisposable);
    }
}
