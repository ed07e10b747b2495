/*
 * Walks the user through adding a device over Airkiss. After GPS and permission checks it opens a
 * Wi-Fi chooser for a result, stores the returned SSID and password, and has the presenter run the
 * configuration. The presenter reports progress through the view callbacks. These move the
 * AddOutletView step indicator (0 on start, 1 when Airkiss starts, 2 when it ends) or switch it to
 * an error-with-retry or finish state. The ssid and pwd fields are shared state: they must be set
 * before startAirkiss, and every retry reuses them. A separate scan path lists nearby access
 * points and fills the same fields from a password dialog.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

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
import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.DeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddFragment;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a DeviceAddActivity, because the next-step click handler casts
 * getActivity() to it.
 */
@Deprecated
public class AirkissDeviceAddFragment extends BaseFragment<AirkissDeviceAddPresenter> implements AirkissDeviceAddView {

    @BindView(R.id.device_view)
    AddOutletView addSmartConfigDeviceView;
    @BindView(R.id.appBar)
    AppBar appBar;
    @BindView(R.id.iv_device)
    ImageView iv_device;
    @BindView(R.id.iv_flash_light)
    ImageView ivFlashLight;
    /**
     * Blink phase: false means the next run of imageTask hides the flash light, true means it
     * shows it.
     */
    boolean deviceDrawableOn;

    /**
     * Blinks the flash overlay by toggling its visibility and re-posting itself every 150 ms, so a
     * full on/off cycle takes 300 ms. For example, starting from false, the first run hides it and
     * the run 150 ms later shows it. It keeps going until onStop removes it.
     */
    Runnable imageTask = new Runnable() {
        @Override
        public void run() {
            ivFlashLight.setVisibility(deviceDrawableOn ? View.VISIBLE : View.INVISIBLE);
            deviceDrawableOn = !deviceDrawableOn;
            ivFlashLight.postDelayed(this, 150);
        }
    };
    /**
     * Target network credentials, written by onActivityResult or the password dialog and read by
     * startAirkiss on every start and retry.
     */
    String ssid ;
    String pwd ;

    /**
     * Request code for ChooseDeviceWifiActivity; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int INPUTDEVICEWIFI = 16;
    /**
     * Mode read from the arguments; it is handed on unchanged when switching to the AP screen.
     */
    private int mode;

    /**
     * Stores mode in the arguments bundle under "mode" so initDefault can read it back, including
     * after the fragment is recreated.
     */
    public static AirkissDeviceAddFragment newInstance(int mode) {
        Bundle args = new Bundle();
        AirkissDeviceAddFragment airkissDeviceAddFragment = new AirkissDeviceAddFragment();
        args.putInt("mode", mode);
        airkissDeviceAddFragment.setArguments(args);
        return airkissDeviceAddFragment;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getContext().getString(R.string.smart_config_hint_1));
        strings.add(getContext().getString(R.string.smart_config_hint_2));
        strings.add(getContext().getString(R.string.smart_config_hint_3));
        addSmartConfigDeviceView.setSteps(strings, getString(R.string.confirm_light_blinks_style_rapidly));
        initConfigView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the blink loop whenever the fragment starts; onStop removes it so it stops
        // re-posting while the fragment is stopped.
        iv_device.post(imageTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        iv_device.removeCallbacks(imageTask);
    }

    @Override
    protected void initDefault() {
        // A missing "mode" argument counts as mode 1, which hides the right-hand bar text.
        mode = getArguments().getInt("mode", 1);
        if (mode == 1) {
            appBar.rightTextView.setVisibility(View.INVISIBLE);
        }
        // The right-hand bar text replaces this screen in place with the AP flow, keeping the same
        // mode.
        appBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replace(AirkissDeviceAddFragment.this, APDeviceAddFragment.newInstance(mode), false);
            }
        });
        appBar.leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for INPUTDEVICEWIFI is handled; a cancelled result or any other
        // request leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == INPUTDEVICEWIFI){
            String ssid = data.getStringExtra("ssid");
            String pwd = data.getStringExtra("pwd");
            // An empty SSID from the chooser stops here with no message. Otherwise the AP switch
            // link is hidden while the run is in progress, and configuration starts.
            if (!TextUtils.isEmpty(ssid)){
                appBar.rightTextView.setVisibility(View.GONE);
                this.ssid = ssid;
                this.pwd = pwd;
                startAirkiss();
            }
        }
    }

    private void initConfigView() {
        // Shows the AP switch link again each time the first step is rebuilt.
        appBar.rightTextView.setVisibility(View.VISIBLE);
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestGPS must return true before the permission request is made.
                if (!((DeviceAddActivity) getActivity()).requestGPS()){
                    return;
                }
                //权限检查
                String[] permissions = new String[AylaSetup.SETUP_REQUIRED_PERMISSIONS.length + 1];
                // Copies the SDK's setup permissions and appends fine location in the extra last
                // slot. For example, three SDK permissions give a four-entry array with fine
                // location at index 3.
                for (int i = 0; i < AylaSetup.SETUP_REQUIRED_PERMISSIONS.length; i++) {
                    permissions[i] = AylaSetup.SETUP_REQUIRED_PERMISSIONS[i];
                }
                permissions[permissions.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
                // RxPermissions emits true only if every requested permission is granted; errors
                // go to ErrorConsumer.
                new RxPermissions(AirkissDeviceAddFragment.this)
                        .request(permissions)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // The chooser opens only when the phone is currently on a
                                    // Wi-Fi network; an empty current SSID shows a toast instead.
                                    if (TextUtils.isEmpty(WifiUtil.getConnectWifiSsid())){
                                        ToastUtils.showToast(getContext(), getString(R.string.mobile_no_connect_wifi_tips));
                                    }else {
                                        Intent intent = new Intent(getActivity(), ChooseDeviceWifiActivity.class);
                                        startActivityForResult(intent, INPUTDEVICEWIFI);
                                    }
                                } else {
                                    showError(getString(R.string.location_permissions_for_device_config));
                                }
                            }
                        }, new ErrorConsumer(AirkissDeviceAddFragment.this));
            }
        };

        // Step clicks are accepted but do nothing.
        View.OnClickListener stepClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        addSmartConfigDeviceView.showNextState(getString(R.string.power_on_hint_smart_config), nextClickListener, stepClickListener);
    }


    /**
     * Resets the indicator to step 0 and starts configuration with the stored credentials and a
     * timeout argument of 60. Both retry buttons call this again with the same ssid and pwd.
     */
    private void startAirkiss(){
        addSmartConfigDeviceView.showConfigStep(0,true);
        mPresenter.startconf(ssid,pwd,60);
    }

    /**
     * Opens the password dialog for a scanned SSID. Next stores the entered credentials and starts
     * configuration, switch Wi-Fi rescans, and cancel does nothing.
     */
    private void showWifiInputDialog(String ssid) {
        AddOutletView.OnEnterWifiPasswordNextStempClickListener onEnterWifiPasswordClickListener = new AddOutletView.OnEnterWifiPasswordNextStempClickListener() {
            @Override
            public void onNextClick(String ssid, String password) {
                appBar.rightTextView.setVisibility(View.GONE);
                AirkissDeviceAddFragment.this.ssid = ssid;
                AirkissDeviceAddFragment.this.pwd = password;
                startAirkiss();
            }

            @Override
            public void onSwitchWifiClick() {
                appBar.rightTextView.setVisibility(View.GONE);
                showChangeWifiView();
            }

            @Override
            public void onCancelClick() {

            }
        };
        addSmartConfigDeviceView.showWifiPasswordDialog(getFragmentManager(), ssid, onEnterWifiPasswordClickListener);
    }

    private void showChangeWifiView(){
        // With Wi-Fi off, this shows an error whose rescan button calls the method again, so the
        // check repeats until Wi-Fi is on. Otherwise it shows the scanning state and asks the
        // presenter for access points.
        if(!new AylaConnectivity(getContext()).isWifiEnabled()){
            addSmartConfigDeviceView.showErrorState(getString(R.string.error_wifi_not_enabled), getString(R.string.rescan), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeWifiView();
                }
            });
            return;
        }
        addSmartConfigDeviceView.showScaningWiFi();
        mPresenter.scanForAssessPoints();
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airkiss_device_add,container,false);
    }

    @Override
    public void noWiFiPointScaned() {
        // The empty state's button also restarts the Wi-Fi check and scan.
        addSmartConfigDeviceView.showEmptyState("没有扫描到WiFi", "下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWifiView();
            }
        });
    }

    @Override
    public void showScanedWiFiPoints(List<ScanResult> list) {
        View.OnClickListener rescanListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWifiView();
            }
        };
        AddOutletView.ItemListener itemListener = new AddOutletView.ItemListener() {
            @Override
            public void onListItemClick(Object scanResult) {
                if(scanResult instanceof ScanResult){
                    showWifiInputDialog(((ScanResult) scanResult).SSID);
                }
            }
        };
        // The phone's current SSID is passed along with the list. Picking an item that is a
        // ScanResult opens the password dialog for its SSID; any other object is ignored.
        addSmartConfigDeviceView.showScanWiFiList(WifiUtil.getConnectWifiSsid(), list, rescanListener, itemListener);
    }

    @Override
    public void onAirkissSuccess() {
        // Airkiss finished: marks step 2 done while device registration is still pending.
        addSmartConfigDeviceView.showConfigStep(2,true);

    }

    @Override
    public void onTaskSuccess() {
        addSmartConfigDeviceView.showFinishState(getString(R.string.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to home, closing the whole add flow (both Airkiss screens and the Wi-Fi
                // chooser), as the AP screen does.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK starts MainActivity as the only activity in a
                // fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onAirkissStarted() {
        addSmartConfigDeviceView.showConfigStep(1,true);
    }

    @Override
    public void onConnectWiFiFailed() {
        // Marks step 1 failed without offering a retry.
        addSmartConfigDeviceView.showConfigStep(1,false);
    }


    @Override
    public void onRegistDeviceFailed() {
        // A registration failure marks step 3 failed and offers a retry that restarts from Airkiss
        // with the same credentials.
        addSmartConfigDeviceView.showConfigStep(3,false);
        addSmartConfigDeviceView.showErrorState(getString(R.string.smart_config_faild), getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAirkiss();
            }
        });
    }

    @Override
    public void onAirkissFailed() {
        // An Airkiss failure marks step 2 failed; retry reruns startAirkiss with the stored
        // credentials.
        addSmartConfigDeviceView.showConfigStep(2,false);
        addSmartConfigDeviceView.showErrorState(getString(R.string.config_net_timeout), getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAirkiss();
            }
        });
    }

}
