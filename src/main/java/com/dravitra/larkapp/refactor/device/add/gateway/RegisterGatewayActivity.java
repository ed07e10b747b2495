/*
 * Registers a gateway by its DSN through the presenter while showing an animated status image,
 * then shows whether binding succeeded. The DSN comes from the "dsn" extra, or from
 * DeviceDSNInputDialog when fromWhich is 1. The presenter answers through showRegisterResultView,
 * which records registerState. The finish button then either returns RESULT_OK or runs the
 * registration again.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.AddGatewayPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddGateviewView;
import com.dravitra.larkapp.widget.DeviceDSNInputDialog;

public class RegisterGatewayActivity extends BaseActivity<AddGatewayPresenter> implements AddGateviewView {

    @BindView(R.id.iv_gateway_register_status)
    ImageView ivGatewayRegisterStatus;
    @BindView(R.id.tv_gateway_register_status)
    TextView tvFinishGatewayRegisteStatus;
    @BindView(R.id.tv_gateway_register_finish)
    TextView tvFinishGatewayRegiste;
    @BindView(R.id.tv_gateway_register_tips)
    TextView tvGatewayRegisterTips;
    AnimationDrawable animationDrawable;
    String mDsn;
    /**
     * Stays 0 until the presenter answers; only 1 counts as success, and any other value leads to
     * a retry when the button is tapped.
     */
    int registerState;

    @OnClick(R.id.tv_gateway_register_finish)
    void gatewayRegister() {
        if (registerState == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Makes the status image visible again before retrying the registration.
            ivGatewayRegisterStatus.setVisibility(View.VISIBLE);
            registerDeviceDSN();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Reads the drawable again instead of using the field, because the field is only assigned
        // once registerDeviceDSN has started a request.
        animationDrawable = (AnimationDrawable) ivGatewayRegisterStatus.getDrawable();
        animationDrawable.stop();
        super.onDestroy();
    }

    @Override
    public void showLoading(String message, boolean cancleShow) {
        super.showLoading(message, cancleShow);
    }

    @SuppressLint({"NewApi", "CheckResult"})
    @Override
    protected void initDefault() {
        // fromWhich 1 means no DSN was passed in, so the user is asked for one. Otherwise the
        // extra is used directly.
        if (getIntent().getIntExtra("fromWhich", 0) == 1) {
            showInputDialog();
        } else {
            mDsn = getIntent().getStringExtra("dsn");
            registerDeviceDSN();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_gateway;
    }

    @Override
    public void registerDeviceDSN() {
        // A null or empty DSN sends nothing, and the screen stays as it is.
        if (!TextUtils.isEmpty(mDsn)) {
            tvFinishGatewayRegisteStatus.setText(getString(R.string.Caple_Device_Registering));
            tvFinishGatewayRegiste.setVisibility(View.INVISIBLE);
            tvGatewayRegisterTips.setVisibility(View.INVISIBLE);
            animationDrawable = (AnimationDrawable) ivGatewayRegisterStatus.getDrawable();
            animationDrawable.start();
            mPresenter.registerGatewayOrDevice(mDsn,true);
        }
    }


    /**
     * @param resultCode 1代表绑定成功,其他代表绑定失败
     */
    @Override
    public void showRegisterResultView(int resultCode) {
        // Example: resultCode 1 shows the bound-successfully text with a done button, and a later
        // tap returns RESULT_OK. resultCode 0 shows bind-failed with a retry button.
        registerState = resultCode;
        // Expects registerDeviceDSN to have run first, since that is where animationDrawable is
        // assigned.
        animationDrawable.stop();
        if (registerState == 1) {
            tvFinishGatewayRegisteStatus.setText(getString(R.string.successfully_bound_device));
            tvFinishGatewayRegiste.setVisibility(View.VISIBLE);
            tvFinishGatewayRegiste.setText(getString(R.string.done));
        } else {
            tvFinishGatewayRegisteStatus.setText(getString(R.string.Bind_failed));
            tvFinishGatewayRegiste.setVisibility(View.VISIBLE);
            tvFinishGatewayRegiste.setText(getString(R.string.retry));
        }
    }

    /**
     * 弹出DSN输入框，确认后注册，取消则关闭页面
     */
    @Override
    public void showInputDialog() {
        // Confirming stores the entered DSN and starts registration; cancelling closes the screen
        // without setting a result.
        new DeviceDSNInputDialog(new DeviceDSNInputDialog.InputDSNCallBack() {
            @Override
            public void onEnsureCallback(String dsn) {
                mDsn = dsn;
                registerDeviceDSN();
            }

            @Override
            public void onCancelCallback() {
                finish();
            }
        }).show(getSupportFragmentManager(), "DeviceDSNInputDialog");
    }
}
