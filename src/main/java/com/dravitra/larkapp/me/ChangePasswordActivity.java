/*
 * Changes the password of the signed-in account: the current password and the new one twice. On
 * success the session is closed (LarkUserManager.modifyPassword), so the saved password is cleared
 * and sign-in opens with the account filled in.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.view.View;

import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.widget.PasswordEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * initDefault is empty: the views are found in refreshUI, so handleChange may only run after
 * refreshUI.
 */
public class ChangePasswordActivity extends BaseActivity {

    private PasswordEditText etOldPassword;
    private PasswordEditText etNewPassword;
    private PasswordEditText etConfirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChange();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure with its toast, so an empty current
     * password is reported even when the new ones also differ.
     */
    private void handleChange() {
        // Nothing is trimmed, so leading or trailing spaces count as part of each password.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        if (oldPassword.isEmpty()) {
            showToast(R.string.password_required);
            return;
        }
        // String.matches needs the whole new password to fit Constants.PASSWORD_PATTERN, not just
        // part of it.
        if (!newPassword.matches(Constants.PASSWORD_PATTERN)) {
            showToast(R.string.password_format);
            return;
        }
        if (!newPassword.equals(confirm)) {
            showToast(R.string.layout_password_not_same);
            return;
        }
        // subscribeOn puts the request on the io scheduler, and observeOn brings the toast and
        // navigation back to the main thread.
        addDisposable(LarkUserManager.modifyPassword(oldPassword, newPassword)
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
                        showToast(R.string.layout_password_changed);
                        // Auto sign-in is turned off and the stored password is cleared, so
                        // SignInActivity cannot sign in with the old password.
                        Controller.saveAutoSignin(false);
                        Controller.savePassword(null);
                        Intent intent = new Intent(ChangePasswordActivity.this, SignInActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot
                        // return to screens of the old session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }
}
