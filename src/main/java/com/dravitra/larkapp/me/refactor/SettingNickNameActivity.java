/*
 * Lets the user edit a nickname. initDefault fills the field from the incoming "name" extra and
 * hooks the app bar's right-hand text to onUpdateClicked. That method checks the input and sends
 * it through LarkUserManager.updateUserName. On success it writes the name into the session user,
 * returns it to the caller as the result, and finishes.
 */
package com.dravitra.larkapp.me.refactor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.KeyboardUtils;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.me.refactor.presenter.SettingNickNamePresenter;
import com.dravitra.larkapp.me.refactor.view.SettingNickNameView;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.AppBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SettingNickNameActivity extends BaseActivity<SettingNickNamePresenter> implements SettingNickNameView {

    @BindView(R.id.et_nickname)
    EditText etNickName;
    @BindView(R.id.action_bar)
    AppBar mAppBar;

    /**
     * Looked up from mAppBar in initDefault rather than bound, so it is null until that method
     * runs.
     */
    TextView tvRight;

    @OnClick(R.id.iv_clear)
    void clearContent(){
        etNickName.setText("");
    }

    @Override
    protected void initDefault() {
        String nickName = getIntent().getStringExtra("name");
        // A missing or empty extra leaves the field as inflated.
        if (!TextUtils.isEmpty(nickName)) {
            etNickName.setText(nickName);
        }
        tvRight = mAppBar.findViewById(R.id.tv_right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked();
            }
        });
    }

    private void onUpdateClicked() {
        // The keyboard is hidden before the repeat check, so a tap rejected as a repeat still
        // closes it.
        KeyboardUtils.hideSoftInput(this);

        if (Utils.isRepeatClick()) {
            return;
        }

        // Only a zero-length string is rejected here; a name made only of spaces passes both
        // checks.
        if (TextUtils.isEmpty(etNickName.getText().toString())) {
            showToast(getString(R.string.input_username));
            return;
        }

        // Length is counted in chars: 20 characters pass, while 21 show the too-long toast and
        // nothing is sent.
        if (etNickName.getText().toString().length() > 20) {
            showToast(getString(R.string.username_too_long));
            return;
        }

        // Held in a final local so the success callback reports exactly the text that was sent,
        // even if the field changes meanwhile.
        final String name = etNickName.getText().toString();

        // The progress dialog is shown from doOnSubscribe, so it opens as soon as the request is
        // subscribed.
        addDisposable(LarkUserManager.updateUserName(name)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgressDialog(getString(R.string.update_profile), getString(R.string.updating_profile_body));
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The dialog is dismissed only on this success path; failures go to
                        // ErrorConsumer, and the activity then stays open.
                        dismissProgressDialog();
                        AylaUser aylaUser = LarkSessionManager.getAylaUser();
                        // The nickname is stored as the session user's last name, so the locally
                        // held AylaUser matches the update.
                        aylaUser.setLastname(name);
                        LarkSessionManager.setAylaUser(aylaUser);

                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }, new ErrorConsumer(SettingNickNameActivity.this)));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_nickname;
    }
}
