/*
 * Completes sign-up after SignUp1Activity has requested a code, using the code-entry flow of
 * CheckCodeBaseActivity. The password arrives as an intent extra and is stored in initDefault.
 * getCode resends a code and handleConfirm submits the entered one; each picks email or phone
 * handling with the same email test. A successful confirmation sends the user to sign in with
 * account and password prefilled.
 */
package com.dravitra.larkapp.login;

import android.content.Intent;

import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.CheckCodeBaseActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SignUpInnerActivity extends CheckCodeBaseActivity {

    /**
     * Set only from the launching intent; if the extra is missing it is null, and the phone path
     * passes that null to signUp.
     */
    private String password;

    @Override
    protected void initDefault() {
        password = getIntent().getStringExtra("password");
    }

    @Override
    public Observable getCode(String account) {
        // Email accounts get the confirmation mail resent; other accounts get a new SMS code with
        // the same parameters SignUp1Activity used.
        return RegexUtils.isEmail(account) ? LarkUserManager.resendSignUpConfirmationEmail(account, getString(R.string.registraion_email_subject), getString(R.string.registraion_email_template))
                : LarkUserManager.getSMSCode(account, 0, Controller.currentIsChinese() ? "chinese" : "english", Controller.currentCountrySelectedPhoneCode(), AppUtils.getAppName(this));
    }

    @Override
    public void handleConfirm(String account, String code) {
        // For email, only the code is confirmed, since getRegisterEmail already submitted account
        // and password. For phone, signUp is sent the account, password, code and country phone
        // code.
        Observable tokenObservable = RegexUtils.isEmail(account) ? LarkUserManager.confirmSignUp(code)
                : LarkUserManager.signUp(account, password, code, Controller.currentCountrySelectedPhoneCode());
        tokenObservable.subscribeOn(Schedulers.io())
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
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismissLoading();
                        // Sign-in gets the account and password under the same extra keys used on
                        // the way into sign-up.
                        Intent intent = new Intent(SignUpInnerActivity.this, SignInActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("password", password);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }, new ErrorConsumer(this));
    }
}
