/*
 * Gathers the home Wi-Fi for device pairing. On each resume it reads the connected SSID and fills
 * in any password saved for it; with no connection it offers system Wi-Fi settings. Next needs an
 * SSID, asks to confirm an empty password and warns about a 5 GHz network. It then opens
 * ConnectDeviceWifiActivity for AP mode, expecting a result, or else AirkissDeviceAddActivity. A
 * successful AP result is passed back to this screen's caller with ssid and pwd, and this screen
 * finishes.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.ConnectDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddActivity;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.CommonDialog;

public class ChooseDeviceWifiActivity extends BaseActivity {
    /**
     * Request code for the AP connection screen, matched in onActivityResult.
     */
    public static final int APMODE = 0x11;
    /**
     * Preference file that holds the saved Wi-Fi passwords, keyed by SSID.
     */
    private static final String SAVA_WIFI = "sava_wifi";
    @BindView(R.id.appBar)
    AppBar appBar;
    @BindView(R.id.tv_wifi_ssid)
    TextView tvWifiName;
    @BindView(R.id.et_wifi_password)
    TextView etWifiPwd;
    @BindView(R.id.tv_warnning)
    TextView tvWarnning;
    private boolean isApMode = false;
    private int typeId;
    /**
     * Set only by findCurrentConnectedWifi, and doNext will not continue while it is empty.
     */
    private String wifiName = "";
    /**
     * While true, onResume leaves the SSID label and password field as they are.
     */
    private boolean forbidFindCurrentWifi = false;

    @OnClick(R.id.tv_change_network)
    void changeWifi() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_device_wifi;
    }

    @Override
    protected void initDefault() {
        typeId = getIntent().getIntExtra("typeId", 0);
    }

    @OnClick(R.id.tv_next)
    void doNext() {
        // Read on every tap rather than in initDefault; goNext uses the value read here.
        isApMode = getIntent().getBooleanExtra("isApMode", false);
        if (TextUtils.isEmpty(wifiName)) {
            ToastUtils.showToast(this, getString(R.string.mobile_no_connect_wifi_tips));
        } else if (TextUtils.isEmpty(etWifiPwd.getText().toString())) {
            // The callback calls judge5GWifi whatever result it gets, and nothing is saved on this
            // passwordless path.
            CommonDialog<String> wifiDialog = new CommonDialog<>(CommonDialog.DIALOG_WIFI_PWD_DEFINE, getString(R.string.wifi_no_pwd_tips), getString(R.string.next_step), getString(R.string.cancel), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int result) {
                    judge5GWifi();
                }
            });
            wifiDialog.show(getSupportFragmentManager(), "nopwdwifi");
        } else {
            // Only non-empty passwords are saved, keyed by the SSID text shown in the label.
            saveWifi(tvWifiName.getText().toString(), etWifiPwd.getText().toString());
            judge5GWifi();
        }
    }

    private void judge5GWifi() {
        //判断是否是2.4g
        if (WifiUtil.is5GHzWifi()) {
            CommonDialog<Object> wifiDialog = new CommonDialog<>(CommonDialog.DIALOG_5G_WIFI_TIPS, getString(R.string.incompatible_wifi_warnning), getString(R.string.cancel), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int result) {
                    // Result 1 opens Wi-Fi settings so the user can switch networks; any other
                    // result continues on the 5 GHz network.
                    if (result == 1) {
                        changeWifi();//改变网络
                    } else {
                        goNext();
                    }
                }
            });
            wifiDialog.show(getSupportFragmentManager(), "5gwifi");
        } else {
            goNext();
        }
    }

    private void goNext() {
        if (isApMode) {
            Intent intent = new Intent(this, ConnectDeviceWifiActivity.class);
            intent.putExtra("wifiname", wifiName);
            intent.putExtra("ssid", wifiName);
            intent.putExtra("typeId", typeId);
            intent.putExtra("firstTypeName", getIntent().getStringExtra("firstTypeName"));
            intent.putExtra("pwd", etWifiPwd.getText().toString());
            startActivityForResult(intent, APMODE);
            // Coming back from the AP screen keeps the SSID and password shown.
            forbidFindCurrentWifi = true;
        } else {
            // Unlike the AP path, this launch expects no result, so this screen stays in the back
            // stack.
            Intent intent = new Intent(this, AirkissDeviceAddActivity.class);
            intent.putExtra("ssid", wifiName);
            intent.putExtra("pwd", etWifiPwd.getText().toString());
            intent.putExtra("mode", 1);
            intent.putExtra("typeId", typeId);
            intent.putExtra("startAirkiss", true);
            startActivity(intent);
        }

    }

    private void saveWifi(String name, String pwd) {
        SharedPreferences share = getSharedPreferences(SAVA_WIFI, MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();//编辑文件
        // Each SSID is its own key, so saving again for the same network replaces the old
        // password; apply writes in the background.
        edit.putString(name, pwd);
        edit.apply();//保存数据信息
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!forbidFindCurrentWifi) {
            findCurrentConnectedWifi();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful AP pairing closes this screen; any other result leaves it open for
        // another try.
        if (requestCode == APMODE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("ssid", wifiName);
            intent.putExtra("pwd", etWifiPwd.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void findCurrentConnectedWifi() {
        wifiName = WifiUtil.getConnectWifiSsid();
        if (TextUtils.isEmpty(wifiName)) {
            // The dialog's callback opens Wi-Fi settings; the SSID is read again on the next
            // resume.
            CommonDialog<String> noWifiDialog = new CommonDialog<>(CommonDialog.DIALOG_COMMON, null, new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int result) {
                    //点击去连接网络之后
                    Intent intent = new Intent();
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                }
            });
            noWifiDialog.show(getSupportFragmentManager(), "noconnectedwifi");
        } else {
            tvWifiName.setText(wifiName);
            // An SSID with no saved password gives "", which leaves the field empty.
            String localPwd = getSharedPreferences(SAVA_WIFI, MODE_PRIVATE).getString(wifiName, "");
            etWifiPwd.setText(localPwd);
        }

    }
}
