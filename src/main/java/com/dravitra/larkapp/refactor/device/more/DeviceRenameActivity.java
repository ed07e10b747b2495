/*
 * Edits a device's name. The field is prefilled from the "name" extra, the confirm text is enabled
 * only while the field is non-empty, and on confirm the new name is sent with the "dsn" extra to
 * LarkDeviceManager. On success the screen returns the new name to its caller under "name" with
 * RESULT_OK and closes.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.AppBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * @Description 设备重命名界面
 */
public class DeviceRenameActivity extends BaseActivity {
    @BindView(R.id.action_bar)
    AppBar appBar;
    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    /**
     * Its enabled state and colour follow whether the name field is empty.
     */
    @BindView(R.id.tv_right)
    TextView tvRight;

    @Override
    protected void initDefault() {
        String  name = getIntent().getStringExtra("name");
        String dsn = getIntent().getStringExtra("dsn");
        // Concatenating with "" turns a missing extra into the text "null" rather than throwing.
        etDeviceName.setText("" + name);
        // The watcher is added after setText, so the prefilled text does not trigger it; the
        // confirm text keeps its layout state until the first edit.
        etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field disables confirm; a name of only spaces counts as non-empty.
                if (TextUtils.isEmpty(s)){
                    tvRight.setEnabled(false);
                    tvRight.setTextColor(getResources().getColor(R.color.color_999999));
                }else {
                    tvRight.setEnabled(true);
                    tvRight.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        });
        // Both checks run on every click, and a missing serial stops the click before the name is
        // checked.
        appBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(dsn)) {
                    ToastUtils.showToast(DeviceRenameActivity.this, getString(R.string.input_dsn_hint));
                    return;
                }
                if (TextUtils.isEmpty(etDeviceName.getText().toString())) {
                    ToastUtils.showToast(DeviceRenameActivity.this, getString(R.string.empty_content));
                    return;
                }
                renameDevice(dsn, etDeviceName.getText().toString());
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_rename;
    }

    public void renameDevice(String dsn, String newDeviceName) {
        // Same chain shape as DeviceMorePresenter.renameDevice, but the result goes back through
        // setResult instead of a view callback.
        addDisposable(LarkDeviceManager.updateProductName(dsn, newDeviceName)
                .observeOn(AndroidSchedulers.mainThread()) // 回调在主线程
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(getString(R.string.rename_success));
                        // DeviceMoreActivity reads this "name" extra in onActivityResult to update
                        // its label.
                        Intent intent = new Intent();
                        intent.putExtra("name",newDeviceName);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }
}
