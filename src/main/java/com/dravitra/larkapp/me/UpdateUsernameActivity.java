/*
 * Edits the user's name: the current name arrives in the "name" extra and pre-fills the field, and
 * tapping complete validates the input, sends it to LarkUserManager.updateUserName, and on success
 * returns the new name under the same "name" key with RESULT_OK before finishing. A progress
 * dialog is shown while the request runs, and failures go to ErrorConsumer.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@Deprecated
public class UpdateUsernameActivity extends BaseActivity {

    EditText et_lastname;
    private View complete;

    private void onUpdateClicked() {
        KeyboardUtils.hideSoftInput(this);
        // Taps that Utils.isRepeatClick treats as repeats are ignored, so one burst of taps sends
        // one update request; the keyboard is hidden first either way.
        if (Utils.isRepeatClick()){
            return;
        }

        if (TextUtils.isEmpty(et_lastname.getText().toString())){
            showToast(getString(R.string.input_username));
            return;
        }

        // Names up to 20 characters pass: a 20-character name is sent, while a 21-character one is
        // rejected with a toast.
        if (et_lastname.getText().toString().length() > 20) {
            showToast(getString(R.string.username_too_long));
            return;
        }
        final String name = et_lastname.getText().toString();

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
                        dismissProgressDialog();
                        // The caller gets the updated name from the "name" extra, the same key
                        // used to pass the old name in.
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        et_lastname = findViewById(R.id.et_lastname);
        complete = findViewById(R.id.tv_complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked();
            }
        });
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        et_lastname.setText(getIntent().getStringExtra("name"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_username;
    }

}
