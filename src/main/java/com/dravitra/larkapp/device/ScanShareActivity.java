/*
 * A QR scanner screen that hands a scanned account id or device DSN back to its caller through
 * setResult and then finishes. Camera permission is requested on every onStart, and scanning
 * starts only once permission is granted. Scan results come in through the QRCodeView.Delegate
 * callbacks, where the text is sorted by its prefix. Two clickable rows bypass scanning and open
 * other screens instead. The camera is stopped in onStop and released in onDestroy.
 */
package com.dravitra.larkapp.device;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.blankj.utilcode.util.PermissionUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.RegisterGatewayActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class ScanShareActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Bound by the generated ScanShareActivity_ViewBinding. It is made visible only when the
     * launch extra fromWhich is 17.
     */
    @BindView(R.id.ll_zigbee_config)
    LinearLayout llZigbeeConfig;
    private ZXingView mZXingView;

    /**
     * Makes sure the app settings screen is opened at most once per activity instance, even though
     * onStart asks for permission again every time.
     */
    private boolean firstLoad = true;

    @OnClick(R.id.ll_input_dsn)
    void inputDsn() {
        Intent intent = new Intent(this, RegisterGatewayActivity.class);
        intent.putExtra("fromWhich", 1);
        startActivity(intent);
    }

    @OnClick(R.id.ll_ap_mode)
    void apMode() {
        Intent intent = new Intent(this, ChooseDeviceWifiActivity.class);
        intent.putExtra("isApMode", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner view must be found and given this delegate here, because onStart uses it
        // straight away.
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.showScanRect();
        RxPermissions rxPermissions = new RxPermissions(this);
        // Asking again on each onStart means a permission granted in the system settings is picked
        // up when the user returns. The subscription goes through addDisposable rather than being
        // left unmanaged.
        addDisposable(rxPermissions
                .requestEachCombined(Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    // There are three outcomes: granted starts scanning; denied but still askable
                    // only shows an error; permanently denied shows the error and opens the app
                    // settings once.
                    if (permission.granted) {
                        // `permission.name` is granted !
                        mZXingView.startSpotAndShowRect();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        showError(getString(R.string.camera_permissions_for_scan));
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        if (firstLoad) {
                            // The flag is cleared before the settings screen is launched. If
                            // permission is still denied when the user returns, onStart only falls
                            // through silently instead of reopening settings.
                            firstLoad = false;
                            showError(getString(R.string.camera_permissions_for_scan));
                            PermissionUtils.launchAppDetailsSettings();
                        }
                    }
                }));

    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, so it is not held while the screen is hidden.
        // onStart starts it again.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initDefault() {
        int from = getIntent().getIntExtra("fromWhich", 0);
        if (from == DeviceCategoryListActivity.FROM_ADD_DEVICE) {
            llZigbeeConfig.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Trimmed so that surrounding whitespace in the code does not defeat the prefix checks
        // below.
        result = result.trim();
        // For "Lark:" the id is everything after the 5-character prefix, e.g. "Lark:abc123" gives
        // "abc123". For "Lark_ShareUser:" (15 characters) the last two characters are also
        // dropped, e.g. "Lark_ShareUser:abc123##" gives "abc123"; a shorter code gives an empty id.
        // If Controller rejects the id, the invalid-code toast shows and scanning resumes.
        if (result.startsWith("Lark:") || result.startsWith("Lark_ShareUser:")) {
            String id;
            if (result.startsWith("Lark:")) {
                id = result.substring(5);
            } else {
                id = result.length() < 17 ? "" : result.substring(15, result.length() - 2);
            }
            if (Controller.isAccountValidate(id)){
                Intent intent = new Intent();
                intent.putExtra("result", id);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showToast(this, R.string.invalid_qrcode);
                mZXingView.startSpotDelay(1000);
            }
        } else if (result.startsWith("Lark_DSN:")) {
            // The DSN runs from after the 9-character "Lark_DSN:" prefix up to the first "##". For
            // example, "Lark_DSN:AC000W1##x" gives "AC000W1". An empty DSN (or no "##") shows the
            // invalid-code toast and scanning resumes.
            String dsn = result.indexOf("##") < 9 ? "" : result.substring(9, result.indexOf("##"));
            if (!TextUtils.isEmpty(dsn)) {
                Intent intent = new Intent();
                intent.putExtra("dsn", dsn);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showToast(this, R.string.invalid_qrcode);
                mZXingView.startSpotDelay(1000);
            }
        } else {
            ToastUtils.showToast(this, R.string.invalid_qrcode);
            // Any other text shows a toast and resumes spotting after 1000 ms, so the same code is
            // not decoded again instantly.
            mZXingView.startSpotDelay(1000);
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Gives a 200 ms buzz on every decode, whether or not the content is accepted.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(this, R.string.open_camera_error);
        // Without a camera the screen is useless, so it closes after telling the user.
        finish();
    }

    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_share;
    }
}
