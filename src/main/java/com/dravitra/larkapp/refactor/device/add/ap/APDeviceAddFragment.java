/*
 * Drives the AP-mode device setup screen. The user confirms the device is powered on and grants
 * location-related permissions. They then pick the home Wi-Fi and password, either from a separate
 * chooser activity or from an in-screen scan list and password dialog, and configuration starts
 * through the presenter. The presenter reports back through the view callbacks, which mark
 * progress steps as passed or failed or show the empty, error and finish states in the shared
 * outlet view. The chosen ssid and pwd are kept in fields and read again each time startAPScan
 * begins an attempt, and a self-reposting runnable blinks the flash-light image while the fragment
 * is started.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaConnectivity;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.DeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddFragment;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备、AP模式
 */
@Deprecated
public class APDeviceAddFragment extends BaseFragment<APDeviceAddPresenter> implements APDeviceAddView {
    /**
     * Request code for ChooseDeviceWifiActivity; onActivityResult acts only on a RESULT_OK reply
     * carrying this code.
     */
    public static final int APDEVICECHOOSEWIFI = 18;

    /**
     * Stores mode in the arguments; initDefault reads it back, with 0 as the default when it is
     * absent.
     */
    public static APDeviceAddFragment newInstance(int mode) {
        Bundle args = new Bundle();
        APDeviceAddFragment fragment = new APDeviceAddFragment();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    // views
    @BindView(R.id.iv_device)
    ImageView iv_device;
    @BindView(R.id.iv_flash_light)
    ImageView ivFlashLight;
    @BindView(R.id.outlet_view)
    AddOutletView addOutletView;
    @BindView(R.id.appBar)
    AppBar appBar;

    /**
     * Visibility the flash light takes on the next imageTask run; flipped after every run.
     */
    boolean deviceDrawableOn;
    String ssid;//待配置设备对应的wifi
    /**
     * Password paired with ssid; both stay null until the chooser activity or the password dialog
     * sets them, and both are passed unchanged to the presenter.
     */
    String pwd;
    /**
     * Launch mode; 0 hides the switch to the Airkiss flow, and the value is forwarded unchanged
     * when switching.
     */
    int mode;


    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Builds the step labels shown during configuration before the first power-on prompt is
        // displayed.
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getContext().getString(R.string.loading_text_2));
        strings.add(getContext().getString(R.string.loading_text_4));
        strings.add(getContext().getString(R.string.loading_text_5));
        addOutletView.setSteps(strings, getString(R.string.confirm_light_blinks_style_slowly));
        initConfigView();
    }

    @Override
    protected void initDefault() {
        mode = getArguments().getInt("mode", 0);
        if (mode == 0) {
            // With mode 0 the right-hand action is hidden, so the Airkiss switch set below can't
            // be reached.
            appBar.rightTextView.setVisibility(View.INVISIBLE);
        }
        appBar.leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        appBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this fragment for the Airkiss setup screen, passing the same mode along.
                FragmentUtils.replace(APDeviceAddFragment.this, AirkissDeviceAddFragment.newInstance(mode), false);
            }
        });
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ap_device, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the blink loop; the runnable re-posts itself every 500 ms, so onStop must remove
        // it or it keeps running while the screen is hidden.
        iv_device.post(imageTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        iv_device.removeCallbacks(imageTask);
    }

    @Override
    public void onNoWiFiPointScaned() {
        // Retry goes through showChangeWifiView, which checks again that Wi-Fi is enabled before
        // rescanning.
        addOutletView.showEmptyState("没有扫描到WiFi", getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWifiView();
            }
        });
    }

    /**
     * 扫描到wifi信息，显示wifi列表
     *
     * @param scanResults
     */
    @Override
    public void onWiFiPointScaned(List<ScanResult> scanResults) {
        // Passes the phone's current SSID along with the scan list; picking an entry asks for that
        // network's password, and the other action rescans.
        addOutletView.showScanWiFiList(WifiUtil.getConnectWifiSsid(), scanResults, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWifiView();
            }
        }, new AddOutletView.ItemListener<ScanResult>() {
            @Override
            public void onListItemClick(ScanResult item) {
                showWifiInputDialog(item.SSID);
            }
        });
    }

    @Override
    public void onNoDevicePointScanned() {
        // Retry restarts configuration with the stored ssid and pwd instead of scanning for device
        // hotspots again.
        addOutletView.showEmptyState(getString(R.string.no_found_device_ap), getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAPScan();
            }
        });
    }

    @Override
    public void onDevicePointScanned(List<ScanResult> scanResults) {
        AddOutletView.ItemListener<ScanResult> itemListener = new AddOutletView.ItemListener<ScanResult>() {
            @Override
            public void onListItemClick(ScanResult item) {
                startAPConnect(item.SSID);
            }
        };
    }

    @Override
    public void startAPConnect(String ssid) {
        // Uses the given SSID as the device hotspot and the stored home ssid and pwd, with the
        // same 60 that startAPScan passes.
        mPresenter.startAPConfig(ssid, this.ssid, this.pwd, 60);
    }

    @Override
    public void onAPConnectSuccess() {
        // Reached when the presenter receives progress value 1.
        addOutletView.showConfigStep(1, true);
    }

    @Override
    public void onAPConnectFailed() {
        // Reached on APConfigError code 1; step 1 is marked failed and retry starts a new attempt
        // through startAPScan.
        addOutletView.showConfigStep(1, false);
        addOutletView.showErrorState(getString(R.string.wifi_connect_failed), getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAPScan();
            }
        });
    }

    @Override
    public void onDeviceConnectToNetwork() {
        // Reached when the presenter receives progress value 2.
        addOutletView.showConfigStep(2, true);
    }

    /**
     * 注册失败：手机仍连接着Ayla-热点时重试，否则提示用户如何连网
     */
    @Override
    public void onRegistDeviceFailed() {
        // Reached on APConfigError code 2 or 3; marks step 3 failed.
        addOutletView.showConfigStep(3, false);
        addOutletView.showErrorState(getString(R.string.error_register_candidate), getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String connectWifiSsid = WifiUtil.getConnectWifiSsid();
                // Retries only while the phone is still joined to a network whose name starts with
                // Ayla-; a null or empty SSID, or any other network, only shows guidance.
                if (TextUtils.isEmpty(connectWifiSsid) || !connectWifiSsid.startsWith("Ayla-")) {
                    ToastUtils.showLong(getString(R.string.tell_user_how_to_connect_wifi));
                } else {
                    startAPScan();
                }
            }
        });
    }

    /**
     * 配网成功
     */
    @Override
    public void onDeviceConfigSuccess() {

    }

    /**
     * 配置成功
     */
    @Override
    public void onTaskSuccess() {
        // Reached on progress value 3; the done button returns RESULT_OK to the host activity and
        // closes it.
        addOutletView.showFinishState(getString(R.string.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's OK reply is handled; an empty ssid is ignored and no attempt starts,
        // while pwd is stored exactly as returned.
        if (resultCode == Activity.RESULT_OK && requestCode == APDEVICECHOOSEWIFI) {
            String ssid = data.getStringExtra("ssid");
            String pwd = data.getStringExtra("pwd");
            if (!TextUtils.isEmpty(ssid)) {
                this.ssid = ssid;
                this.pwd = pwd;
                startAPScan();
            }
        }
    }


    /**
     * deviceDrawableOn starts false, so the first run hides the light and the next shows it; each
     * state lasts 500 ms, giving one full blink per 1000 ms.
     */
    Runnable imageTask = new Runnable() {
        @Override
        public void run() {
            ivFlashLight.setVisibility(deviceDrawableOn ? View.VISIBLE : View.INVISIBLE);
            deviceDrawableOn = !deviceDrawableOn;
            ivFlashLight.postDelayed(this, 500);
        }
    };

    /*---------------------- private method -------------------------*/


    private void initConfigView() {

        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from requestGPS stops here; the cast requires the host activity
                // to be a DeviceAddActivity.
                if (!((DeviceAddActivity) getActivity()).requestGPS()) return;
                // Copies the SDK's setup permissions and appends fine location, so with 3 required
                // permissions the array has 4 entries and index 3 holds ACCESS_FINE_LOCATION.
                String[] permissions = new String[AylaSetup.SETUP_REQUIRED_PERMISSIONS.length + 1];
                for (int i = 0; i < AylaSetup.SETUP_REQUIRED_PERMISSIONS.length; i++) {
                    permissions[i] = AylaSetup.SETUP_REQUIRED_PERMISSIONS[i];
                }
                permissions[permissions.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
                RxPermissions rxPermissions = new RxPermissions(APDeviceAddFragment.this);
                rxPermissions
                        .request(permissions)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // RxPermissions emits true only when every requested permission is
                                // granted; any denial shows the location-permission error.
                                if (aBoolean) {
                                    //需要用户选择设备所对应的wifi信息
                                    if (TextUtils.isEmpty(WifiUtil.getConnectWifiSsid())) {
                                        ToastUtils.showShort(getString(R.string.mobile_no_connect_wifi_tips));
                                    } else {
                                        Intent intent = new Intent(getActivity(), ChooseDeviceWifiActivity.class);
                                        // Opens the chooser in AP mode; its reply returns through
                                        // onActivityResult under request code 18.
                                        intent.putExtra("isApMode", true);
                                        startActivityForResult(intent, APDEVICECHOOSEWIFI);
                                    }
                                } else {
                                    showError(getString(R.string.location_permissions_for_device_config));
                                }
                            }
                        }, new ErrorConsumer(APDeviceAddFragment.this));
            }
        };
        View.OnClickListener otherClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        addOutletView.showNextState(getString(R.string.power_on_hint), nextClickListener, otherClickListener);
    }

    private void showWifiInputDialog(String ssid) {
        // Next stores the ssid and password entered in the dialog, which replace the argument, and
        // starts configuration; switch rescans the Wi-Fi list.
        AddOutletView.OnEnterWifiPasswordNextStempClickListener listener = new AddOutletView.OnEnterWifiPasswordNextStempClickListener() {
            @Override
            public void onNextClick(String ssid, String pwd) {
                APDeviceAddFragment.this.ssid = ssid;
                APDeviceAddFragment.this.pwd = pwd;
                startAPScan();
            }

            @Override
            public void onSwitchWifiClick() {
                showChangeWifiView();
            }

            @Override
            public void onCancelClick() {

            }
        };
        addOutletView.showWifiPasswordDialog(getFragmentManager(), ssid, listener);
    }

    /**
     * 客户端连接设备的wifi 并 配置
     */
    private void startAPScan() {
        // Marks step 0, then configures using the phone's currently connected SSID as the device
        // SSID together with the stored home ssid and pwd.
        addOutletView.showConfigStep(0, true);
        mPresenter.startAPConfig(WifiUtil.getConnectWifiSsid(), ssid, pwd, 60);
    }

    /**
     * 开始扫描选择wifi
     */
    private void showChangeWifiView() {
        AylaConnectivity connectivity = new AylaConnectivity(getContext());
        // With Wi-Fi off, the error's retry calls this method again, so the check repeats until
        // Wi-Fi is enabled.
        if (!connectivity.isWifiEnabled()) {
            addOutletView.showErrorState(
                    getString(R.string.error_wifi_not_enabled), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChangeWifiView();
                        }
                    });
            return;
        }
        addOutletView.showScaningWiFi();
        // Results come back through onWiFiPointScaned, or through onNoWiFiPointScaned when the
        // list is empty or the scan fails.
        mPresenter.scanForAssessPoints();
    }
}
