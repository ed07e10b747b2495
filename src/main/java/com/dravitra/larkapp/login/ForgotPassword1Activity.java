/*
 * First step of password recovery: reads an account, checks it against the current region setup,
 * and requests a reset by email or by SMS code. handleForgot chooses the path by whether the text
 * is an email. Both requests are disposables owned by the activity, with a loading dialog shown
 * while they run. On success both paths open ForgotPassword2Activity with the account; the email
 * path waits until the user dismisses a confirmation dialog. Each error handler intercepts one
 * known server message and passes everything else to ErrorConsumer.
 */
package com.dravitra.larkapp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 忘记密码第一步
 */
public class ForgotPassword1Activity extends CountryBaseActivity {
    /**
     * Filled in by ForgotPassword1Activity_ViewBinding and set back to null when that binding is
     * unbound.
     */
    @BindView(R.id.userNameEditText)
    EditText etAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Pre-fills from the "account" extra and puts the cursor at the end; a missing extra
        // leaves the field empty.
        etAccount.setText(getIntent().getStringExtra("account"));
        etAccount.setSelection(etAccount.getText().toString().length());
    }

    @Override
    protected void handleRegionShow() {
        super.handleRegionShow();
        // The hint is refreshed whenever the region display changes, because
        // Controller.isSupportPhone() decides whether phone numbers are offered alongside email.
        resetHintShow();
    }

    private void resetHintShow() {
        etAccount.setHint(Controller.isSupportPhone() ? R.string.phone_or_email : R.string.only_email);
    }

    @OnClick(R.id.buttonSignIn)
    void handleForgot() {
        // Returns early when Utils.isRepeatClick reports a repeat, in addition to the debouncing
        // listener that the binding installs.
        if(Utils.isRepeatClick()) {
            return;
        }
        String account = etAccount.getText().toString();
        // Checks run in order: OEM configuration first, then account format. A failed check shows
        // a toast and sends nothing; this first toast is a fixed Chinese string rather than a
        // resource.
        if(!Controller.isOemConfiged()) {
            showToast("请选择国家或配置OEM信息");
            return;
        }
        if(!Controller.isAccountValidate(account)) {
            showToast(Controller.isSupportPhone() ? R.string.input_correct_name_hint : R.string.input_correct_name_hint_email_only);
            return;
        }
        // Any account that is not an email, such as a phone number, goes down the SMS path; the
        // validation above has already decided which forms are accepted.
        if (RegexUtils.isEmail(account)) {
            getTokenEmail(account);
        } else {

            getSMSCode(account);
        }
    }

    private void getSMSCode(String account) {
        // The language argument is "chinese" only when Controller.currentIsChinese() is true and
        // "english" otherwise. The request runs on the io scheduler and results come back on the
        // main thread. Loading is shown on subscribe and dismissed on success, error or disposal.
        addDisposable(LarkUserManager.getSMSCode(account,
                1, Controller.currentIsChinese() ? "chinese" : "english", Controller.currentCountrySelectedPhoneCode(), AppUtils.getAppName(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading(""))
                .doFinally(() -> dismissLoading())
                .subscribe(o -> jumpNext(account)
                        , new ErrorConsumer(this) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The error is matched on the server's message text, not a code: a
                                // ServerError containing "phone not exist!" shows the
                                // user-not-exists message, and anything else gets the default
                                // handling.
                                if (throwable instanceof ServerError && throwable.getMessage().contains("phone not exist!")) {
                                    showError(getString(R.string.user_is_not_exists));
                                } else {
                                    super.accept(throwable);
                                }
                            }
                        }));
    }

    private void getTokenEmail(String account) {
        // Unlike the SMS path there is no subscribeOn, so subscription happens on the calling
        // thread; only delivery is moved to the main thread.
        addDisposable(LarkUserManager.forgotPassword(account,
                getString(R.string.reset_password_email_subject),
                getString(R.string.reset_password_email_template))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading(""))
                .doFinally(() -> dismissLoading())
                .subscribe(o -> {
                    final String message =
                            getResources().getString(R.string.password_reset_sent,
                                    account);
                    // The dialog cannot be cancelled, so the user can leave it only through OK,
                    // which moves on to the next step.
                    new AlertDialog.Builder(ForgotPassword1Activity.this)
                            .setTitle(R.string.tips)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            jumpNext(account);
                                        }
                                    })
                            .create()
                            .show();
                }
                        , new ErrorConsumer(this) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An unconfirmed account is recognised by this exact JSON fragment
                                // in the message. The user is told, sent to SignUpInnerActivity
                                // with the account, and this screen is finished so that back does
                                // not return to it.
                                if (throwable instanceof ServerError &&
                                        throwable.getMessage().contains("\"base\":[\"You have to confirm your account before continuing.\"]")) {
                                    showError(getString(R.string.account_un_actived));
                                    Intent intent = new Intent(ForgotPassword1Activity.this, SignUpInnerActivity.class);
                                    intent.putExtra("account", account);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    super.accept(throwable);
                                }
                            }
                        }));
    }

    /**
     * This activity is not finished, so back from step two returns here to edit the account.
     */
    private void jumpNext(String account) {
        Intent intent = new Intent(this, ForgotPassword2Activity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }
}
