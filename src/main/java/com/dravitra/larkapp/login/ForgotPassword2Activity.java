/*
 * Second step of password recovery: gives CheckCodeBaseActivity the request used to send a code
 * and the action to take once the user confirms one. getCode chooses email or SMS by the same rule
 * as step one, and handleConfirm passes the account and the entered code on to
 * ForgotPassword3Activity.
 */
package com.dravitra.larkapp.login;

import android.content.Intent;

import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.login.CheckCodeBaseActivity;
import com.dravitra.larkapp.refactor.login.ForgotPassword3Activity;

import io.reactivex.Observable;

/**
 * 忘记密码第二步
 */
public class ForgotPassword2Activity extends CheckCodeBaseActivity {

    @Override
    protected void initDefault() {

    }

    @Override
    protected Observable getCode(String account) {
        // The email path repeats the reset mail, and the SMS path uses the same arguments as step
        // one, so the two screens must be changed together.
        if (RegexUtils.isEmail(account)) {
            return LarkUserManager.forgotPassword(account,
                    getString(R.string.reset_password_email_subject),
                    getString(R.string.reset_password_email_template));
        } else {
            return LarkUserManager.getSMSCode(account,
                    1, Controller.currentIsChinese() ? "chinese" : "english", Controller.currentCountrySelectedPhoneCode(), AppUtils.getAppName(this));
        }
    }

    @Override
    protected void handleConfirm(String account, String checkCode) {
        // This screen is not finished, so back from step three returns here.
        Intent intent = new Intent(ForgotPassword2Activity.this, ForgotPassword3Activity.class);
        intent.putExtra("account", account);
        intent.putExtra("checkCode", checkCode);
        startActivity(intent);
    }


}
