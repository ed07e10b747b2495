/*
 * Shows details of one device named by the "dsn" intent extra: a copyable DSN, MAC address,
 * firmware version, location, registration type and the version from the product's cached
 * device.json. Values come from the Ayla device held by LarkDeviceManager, and any field without
 * data keeps its layout default. The location is reverse-geocoded on a background thread and
 * delivered to the UI through MyHandler, which holds the activity only weakly. Without a dsn, only
 * the layout defaults show.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.peltebex.larksdkcommon.config.LarkH5VersionInfo;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceInfoActivity extends BaseActivity {

    @BindView(R.id.tv_dsn)
    TextView tvDsn;
    @BindView(R.id.tv_mac_address)
    TextView tvMacAddress;
    @BindView(R.id.tv_firmware_version)
    TextView tvFirmwareVersion;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.tv_register_mode)
    TextView tvRegisterMode;
    @BindView(R.id.tv_h5_version)
    TextView tvH5Version;

    String dsn;
    String pid;

    /**
     * Created only when the device has coordinates. getPosition's worker thread posts its result
     * to it.
     */
    MyHandler myHandler;

    @OnClick(R.id.rl_dsn)
    void copyDSN() {

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the DSN text as currently displayed. A null clipboard service gives the failure
        // toast instead.
        ClipData mClipData = ClipData.newPlainText("dsn", tvDsn.getText());

        if (cm != null) {
            cm.setPrimaryClip(mClipData);
            showToast(getString(R.string.dsn_copy_success));
        } else {
            showToast(getString(R.string.dsn_copy_failed));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        pid = getIntent().getStringExtra("pid");

        // With no dsn extra the screen is left unfilled and bindView never runs.
        if (TextUtils.isEmpty(dsn)) {
            return;
        }
        tvDsn.setText(dsn);

        bindView();
    }

    /**
     * 绑定设备信息
     */
    private void bindView() {
        // An unknown DSN leaves everything except the DSN at layout defaults.
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        if (device == null) {
            return;
        }
        if (!TextUtils.isEmpty(device.getMac())) {
            tvMacAddress.setText(device.getMac());
        }

        if (device.getProperty("version") != null) {
            String str = device.getProperty("version").getValue() + "";
            if (!TextUtils.isEmpty(str))
                try {
                    String dash = "-";
                    String blank = " ";
                    // If the first space-separated token contains "-", the text from the first
                    // space onward is kept, leading space included: "abc-1 2.0.3" becomes "
                    // 2.0.3". With no space, substring(-1) throws, the catch swallows it, and str
                    // stays whole.
                    String[] stringArray = str.split(blank);
                    if (stringArray != null && stringArray.length >= 1 && stringArray[0].contains(dash)) {
                        str = str.substring(str.indexOf(blank));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (TextUtils.isEmpty(str)) {
                str = getString(R.string.unkown_geocode);
            }
            tvFirmwareVersion.setText(str);
        }
        String lat = device.getLat();
        String lng = device.getLng();
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            // The handler is created on the calling thread's Looper, and that is where the
            // worker's messages are handled.
            myHandler = new MyHandler(this);
            getPosition(Double.valueOf(lat), Double.valueOf(lng));
        }

        try {
            // Any exception while reading the registration type is printed, and the label keeps
            // its default.
            tvRegisterMode.setText(device.getRegistrationType().stringValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is <external app files>/products/<pid>/device.json. If nothing parses, the H5
        // version label is left unchanged.
        String productDeviceConfigPath = new File(PathUtils.getExternalAppFilesPath() + File.separator + "products").getAbsolutePath() + "/" + pid + "/device.json";
        LarkH5VersionInfo h5VersionInfo = GsonUtils.fromJson(FileIOUtils.readFile2String(productDeviceConfigPath), LarkH5VersionInfo.class);
        if (h5VersionInfo != null) {
            tvH5Version.setText(h5VersionInfo.getVersion() + "");
        }
    }

    private void getPosition(final double lat, final double lng) {

        // 获取Geocoder
        final Geocoder geocoder = new Geocoder(DeviceInfoActivity.this);
        // The geocoder call blocks, so it runs on a new thread and reports back only through
        // myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 解析经纬度
                    List<Address> list = geocoder
                            .getFromLocation(lat, lng, 1);
                    String city = null;
                    String address = null;
                    // Only the first address is used. Missing locality or sublocality parts become
                    // "" so concatenation never adds "null".
                    if (list != null && list.size() > 0) {
                        Address addr = list.get(0);
                        if (addr != null) {
                            city = addr.getLocality();
                            address = addr.getSubLocality();

                            if (TextUtils.isEmpty(city)) {
                                city = "";
                            }
                            if (TextUtils.isEmpty(address)) {
                                address = "";
                            }

                            Message msg = new Message();
                            msg.what = 1;
                            // Chinese joins locality then sublocality with no separator, otherwise
                            // "sublocality,locality". For example, "Hangzhou" and "Xihu" give
                            // "HangzhouXihu" or "Xihu,Hangzhou".
                            if(Controller.currentIsChinese()) {
                                msg.obj = city + address;
                            } else {
                                msg.obj = address + "," + city;
                            }

                            myHandler.sendMessage(msg);
                        }
                    }

                    // This also runs after a what=1 message whose parts were both empty, so the
                    // later what=0 message overwrites it with the unknown-location text.
                    if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    // An IOException sends no message, so the position label keeps its layout
                    // text.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity alive. Messages handled after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DeviceInfoActivity> wrfDeviceInfoActivity;

        public MyHandler(DeviceInfoActivity deviceInfoActivity) {
            wrfDeviceInfoActivity = new WeakReference<DeviceInfoActivity>(deviceInfoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceInfoActivity deviceInfoActivity = null;
            if (wrfDeviceInfoActivity != null) {
                deviceInfoActivity = wrfDeviceInfoActivity.get();
            }

            // what=1 sets non-empty address text. Any other value shows the unknown-location
            // string.
            if (msg.what == 1) {
                String strAddress = (String) msg.obj;
                if (!TextUtils.isEmpty(strAddress) && deviceInfoActivity != null) {
                    deviceInfoActivity.tvPosition.setText(strAddress);
                }
            } else {
                if (deviceInfoActivity != null) {
                    deviceInfoActivity.tvPosition.setText(R.string.unkown_geocode);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
