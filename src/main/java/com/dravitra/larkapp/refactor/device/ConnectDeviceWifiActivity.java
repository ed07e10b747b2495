/*
 * Shows the phone's current Wi-Fi SSID and sends the user to system Wi-Fi settings. On a later
 * resume, if the phone is on a network whose SSID starts with "Ayla-" or "ayla-", it opens
 * APDeviceAddActivity. That screen gets the ssid, pwd and typeId received here, with mode 0 and
 * startAp true, then closes with RESULT_OK. The first resume never launches it, and
 * isForbidGetCurrentWifi stops repeat launches until the settings button is pressed again.
 */
package com.dravitra.larkapp.refactor.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddActivity;
import com.dravitra.larkapp.widget.AppBar;

public class ConnectDeviceWifiActivity extends BaseActivity {

    @BindView(R.id.tv_current_connect_wifi)
    TextView tvCurrentConnectWifi;
    @BindView(R.id.appBar)
    AppBar appBar;

    /**
     * Home network name and password from the caller's intent, passed on unchanged to the AP add
     * screen.
     */
    String ssid;

    String pwd;

    /**
     * Set after launching the add screen, so coming back here neither rereads the SSID nor
     * launches again; wifiSetting clears it.
     */
    boolean isForbidGetCurrentWifi = false;

    boolean isFirstTimeEnterPager = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_device_wifi;
    }

    @Override
    protected void initDefault() {
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        appBar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isForbidGetCurrentWifi) {
            getCurrentWifi();
        }
    }

    String wifiName;

    private void getCurrentWifi() {
        wifiName = WifiUtil.getConnectWifiSsid();
        if (!isFirstTimeEnterPager) {
            // Example: on a later resume, SSID "Ayla-1234" matches and starts the add flow, while
            // "MyHome" only updates the label.
            if (!TextUtils.isEmpty(wifiName) && (wifiName.startsWith("Ayla-") || wifiName.startsWith("ayla-"))) {
                isForbidGetCurrentWifi = true;
                Intent intent = new Intent(this, APDeviceAddActivity.class);
                intent.putExtra("ssid", ssid);
                intent.putExtra("pwd", pwd);
                intent.putExtra("typeId", getIntent().getIntExtra("typeId", 0));
                intent.putExtra("mode", 0);
                intent.putExtra("startAp", true);
                intent.putExtra("firstTypeName", getIntent().getStringExtra("firstTypeName"));
                startActivity(intent);
                // The Wi-Fi chooser waits for this result to close, so the flow does not stack.
                setResult(RESULT_OK);
                finish();
            }
        }
        // Cleared after the first call, so only resumes after the first can start the add flow.
        isFirstTimeEnterPager = false;
        tvCurrentConnectWifi.setText(TextUtils.isEmpty(wifiName) ? getString(R.string.null_content) : wifiName);

    }
    @OnClick(R.id.tv_goto_setup)
    void wifiSetting() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
        // Cleared after leaving for settings, so the onResume on return checks the SSID again.
        isForbidGetCurrentWifi = false;
    }
}
