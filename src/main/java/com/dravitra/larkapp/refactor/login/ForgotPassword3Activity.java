/*
 * Last step of password recovery: takes the new password twice and resets it with the code of
 * step two ("checkCode") for the account ("account"). An email account resets through the mailed
 * token, a phone account through the SMS code. Then sign-in opens with the account and the new
 * password filled in, and signs in.
 */
package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.PasswordEditText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 忘记密码第三步
 */
public class ForgotPassword3Activity extends BaseActivity {

    private PasswordEditText etNewPassword;
    private PasswordEditText etConfirmPassword;

    /**
     * Both come from the intent in initDefault, as set by the previous recovery step; the reset
     * request needs them.
     */
    private String account;
    private String checkCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password3;
    }

    @Override
    protected void initDefault() {
        account = getIntent().getStringExtra("account");
        checkCode = getIntent().getStringExtra("checkCode");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // The views are looked up here rather than bound, so handleReset can only run after
        // refreshUI.
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleReset();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void handleReset() {
        final String password = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        // The format is checked before the two entries are compared, so a weak password gets the
        // format message even if both entries differ.
        if (!password.matches(Constants.PASSWORD_PATTERN)) {
            showToast(R.string.password_format);
            return;
        }
        if (!password.equals(confirm)) {
            showToast(R.string.layout_password_not_same);
            return;
        }
        Observable<Object> reset = RegexUtils.isEmail(account)
                ? LarkUserManager.confirmResetPassword(checkCode, password)
                : LarkUserManager.updatePassword(checkCode, password, account);
        // The subscription is handed to addDisposable. The request runs on the io scheduler, and
        // its result comes back on the main thread, which the toast and startActivity need.
        addDisposable(reset.subscribeOn(Schedulers.io())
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
                        // doFinally runs on success, on error and on disposal, so the loading
                        // indicator never stays up after the request ends.
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(R.string.updated_success);
                        Intent intent = new Intent(ForgotPassword3Activity.this, SignInActivity.class);
                        intent.putExtra("account", account);
                        // The new password goes to sign-in as an extra, so it can fill in the
                        // fields and sign in without the user typing again.
                        intent.putExtra("password", password);
                        // CLEAR_TASK with NEW_TASK empties the task, so sign-in becomes the only
                        // screen and Back cannot return to any recovery step.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }
}
