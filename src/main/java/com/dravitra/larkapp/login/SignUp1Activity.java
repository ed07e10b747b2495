/*
 * Drives the first sign-up screen: it collects an account and password, keeps the submit button's
 * look in step with the form, and on submit checks the input and asks the server for a
 * verification code. The text watchers set in initDefault and the refresh in refreshUI both lead
 * into handleEnableLogic. handleSignUp branches on whether the account is an email. Emails go
 * through getRegisterEmail, which can fall back to resending the confirmation mail, and anything
 * else goes through getSMSCode. Both paths end in jumpNext, which hands account and password to
 * SignUpInnerActivity for code entry.
 */
package com.dravitra.larkapp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.LicenseActivity;
import com.dravitra.larkapp.widget.PasswordEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SignUp1Activity extends CountryBaseActivity {

    /**
     * Terms checkbox: submit is enabled only while it is checked, and handleSignUp checks it again
     * before any request.
     */
    @BindView(R.id.chb_terms)
    CheckBox mCheckBox;
    @BindView(R.id.lience_tv)
    TextView licenseTextView;
    @BindView(R.id.privacy_tv)
    TextView privacyTextView;
    /**
     * Holds either a phone number or an email; which one it matches decides the request path in
     * handleSignUp.
     */
    @BindView(R.id.account)
    EditText etAccount;
    @BindView(R.id.passwordEditText)
    PasswordEditText etPassword;

    /**
     * Set when registration fell back to resending the confirmation email because the address was
     * already taken. The success consumer reads it to choose between the not-activated message and
     * the sent dialog.
     */
    private boolean unActive;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // OR-ing the underline flag into the current paint flags adds the underline without
        // dropping flags that are already set.
        licenseTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | licenseTextView.getPaintFlags());
        privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | privacyTextView.getPaintFlags());
        // An empty StateListDrawable has no states to draw, so this removes the checkbox's default
        // button graphic.
        mCheckBox.setButtonDrawable(new StateListDrawable());
        // Re-evaluates the submit button, since refreshUI can run without any text or checkbox
        // change.
        handleEnableLogic();
    }

    @Override
    protected void initDefault() {
        // One watcher is shared by both fields; only afterTextChanged acts, re-running
        // handleEnableLogic after every edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleEnableLogic();
            }
        };
        etAccount.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        // Toggling the terms checkbox also changes whether submit is enabled.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleEnableLogic();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    private void resetHintShow() {
        // The hint names both phone and email only when Controller reports phone sign-up as
        // supported; otherwise it asks for email only.
        etAccount.setHint(Controller.isSupportPhone() ? R.string.phone_or_email : R.string.only_email);
    }

    @OnClick(R.id.signUpTextView)
    public void goSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    @OnClick(R.id.buttonSignIn)
    public void handleSignUp() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        // Checks run in a fixed order and stop at the first failure, so the user sees one toast at
        // a time: OEM configuration, account format, password format, then terms. The button state
        // only covers empty fields, so format is checked here.
        if (!Controller.isOemConfiged()) {
            showToast("请选择国家或配置OEM信息");
            return;
        }
        if (!Controller.isAccountValidate(account)) {
            showToast(Controller.isSupportPhone() ? R.string.input_correct_name_hint : R.string.input_correct_name_hint_email_only);
            return;
        }
        // Password must be 8 to 16 characters with at least one digit, one uppercase and one
        // lowercase letter. For example, "abcDEF12" passes, while "abcdefgh" fails for lacking a
        // digit and an uppercase letter. Any other characters also count toward the length.
        if (!RegexUtils.isMatch(Constants.PASSWORD_PATTERN, password)) {
            showToast(R.string.password_format);
            return;
        }
        if (!mCheckBox.isChecked()) {
            showToast(R.string.agree_terms_and_policies);
            return;
        }
        if (RegexUtils.isEmail(account)) {
            getRegisterEmail(account, password);
        } else {
            getSMSCode(account, password);
        }
    }

    @Override
    protected void handleRegionShow() {
        super.handleRegionShow();
        // Runs after the base class updates the region display, so the hint follows the newly
        // selected region's phone support.
        resetHintShow();
    }

    @OnClick(R.id.lience_tv)
    void goLicense() {
        // Both links open LicenseActivity; the "type" extra picks the document, 0 here and 1 for
        // privacy.
        startActivity(new Intent(this, LicenseActivity.class)
                .putExtra("type", 0));
    }

    @OnClick(R.id.privacy_tv)
    void goPrivacy() {
        startActivity(new Intent(this, LicenseActivity.class)
                .putExtra("type", 1));
    }

    private void getSMSCode(String phone, String password) {
        // Requests an SMS code with code type 0, a language chosen from the current locale check,
        // the selected country's phone code and the app name. Work runs on the IO scheduler and
        // results arrive on the main thread. The loading indicator shows on subscribe, and
        // doFinally dismisses it after success, error or disposal.
        addDisposable(LarkUserManager.getSMSCode(phone, 0, Controller.currentIsChinese() ? "chinese" : "english", Controller.currentCountrySelectedPhoneCode(), AppUtils.getAppName(this))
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
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Only a successful request moves on; failures go to ErrorConsumer and the
                        // user stays on this screen.
                        jumpNext(phone, password);
                    }
                }, new ErrorConsumer(SignUp1Activity.this)));
    }

    private void getRegisterEmail(final String email, String password) {
        // Asks the server to send a registration email built from the localized subject and
        // template.
        addDisposable(LarkUserManager.getEmailCode(email, password, getString(R.string.registraion_email_subject), getString(R.string.registraion_email_template))
                .onErrorResumeNext(new Function<Throwable, ObservableSource>() {
                    @Override
                    public ObservableSource apply(Throwable throwable) throws Exception {
                        // An already-taken email is treated as an existing but unconfirmed
                        // account: the flag is set and the chain continues with a resend, so the
                        // success consumer runs instead of the error one. The match is on the
                        // literal server message text, and any other error passes on unchanged.
                        if (throwable instanceof ServerError && (throwable.getMessage().contains("email\":[\"has already been taken\"]"))) {
                            unActive = true;
                            return LarkUserManager.resendSignUpConfirmationEmail(email, getString(R.string.registraion_email_subject), getString(R.string.registraion_email_template));
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Cleared before each request so that an earlier attempt's fallback does
                        // not affect this one.
                        unActive = false;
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
                        // After the resend fallback the user is told the account is not activated
                        // and still moves on to code entry. A fresh registration instead shows a
                        // non-cancelable dialog and waits for OK before moving on.
                        if (unActive) {
                            showError(getString(R.string.account_un_actived));
                            jumpNext(email, password);
                        } else {
                            String format = getResources().getString(R.string.account_register_sent, email);
                            new AlertDialog.Builder(SignUp1Activity.this)
                                    .setTitle(R.string.tips)
                                    .setMessage(format)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            jumpNext(email, password);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                }, new ErrorConsumer(SignUp1Activity.this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An already-confirmed email gets a choice. Going on opens
                        // ForgotPassword1Activity with the email and closes this screen.
                        // Cancelling opens SignInActivity with the email but keeps this screen on
                        // the stack. All other errors get ErrorConsumer's default handling.
                        if (throwable instanceof ServerError && (throwable.getMessage().contains("\"email\":[\"was already confirmed, please try signing in\"]"))) {
                            new AlertDialog.Builder(SignUp1Activity.this)
                                    .setMessage(R.string.account_already_confirmed)
                                    .setPositiveButton(getString(R.string.go_to), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SignUp1Activity.this, ForgotPassword1Activity.class);
                                            intent.putExtra("account", email);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SignUp1Activity.this, SignInActivity.class);
                                            intent.putExtra("account", email);
                                            startActivity(intent);
                                        }
                                    }).create().show();
                        } else {
                            super.accept(throwable);
                        }
                    }
                }));
    }

    private void jumpNext(String loginName, String password) {
        // SignUpInnerActivity reads these back under the same "account" and "password" keys; this
        // screen stays on the back stack.
        Intent intent = new Intent(this, SignUpInnerActivity.class);
        intent.putExtra("account", loginName);
        intent.putExtra("password", password);
        startActivity(intent);
    }

    /**
     * Checks only that the fields are non-empty, not their format, so the button can look enabled
     * for input that handleSignUp still rejects. For example, an empty password with terms checked
     * gives a non-clickable button with grey text; all four conditions met gives a clickable
     * button with dark text.
     */
    private void handleEnableLogic() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        boolean oemCheck = Controller.isOemConfiged();
        boolean hasName = !TextUtils.isEmpty(account);
        boolean hasPassword = !TextUtils.isEmpty(password);
        boolean termsChecked = mCheckBox.isChecked();
        // The button is looked up on each call rather than kept in a bound field.
        TextView btSignUpNext = findViewById(R.id.buttonSignIn);
        if (oemCheck && hasName && hasPassword && termsChecked) {
            btSignUpNext.setClickable(true);
            btSignUpNext.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_333333));
        } else {
            btSignUpNext.setClickable(false);
            btSignUpNext.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_999999));
        }
    }
}
