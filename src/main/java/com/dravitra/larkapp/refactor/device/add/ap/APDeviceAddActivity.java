/*
 * Runs the access-point device-setup screen. Presenter callbacks advance the step list in
 * AddOutletView and move the circular bar through fixed ranges: up to 65 while scanning, then 85,
 * 98 and 100. A Runnable blinks either the device image or the flash-light image until
 * finishAnimation is set. The flow begins at the "next" button (GPS check, permissions, then
 * ChooseDeviceWifiActivity for a result), or at once in refreshUI when the intent carries startAp.
 * The ssid and pwd fields hold the home-network credentials that startAPScan and startAPConnect
 * pass to the presenter.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaConnectivity;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.PermissionUtils;
import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.LocationUtil;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddActivity;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.CircleProgressView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class APDeviceAddActivity extends BaseActivity<APDeviceAddPresenter> implements APDeviceAddView {

  @BindView(R.id.iv_device)
  ImageView iv_device;
  @BindView(R.id.iv_flash_light)
  ImageView ivFlashLight;
  @BindView(R.id.outlet_view)
  AddOutletView addOutletView;
  @BindView(R.id.appBar)
  AppBar appBar;
  @BindView(R.id.loading_view)
  CircleProgressView pb_progress;
  @BindView(R.id.tv_loading_progress)
  TextView tvProgress;

  /**
   * Flipped on every blink tick; it decides which of the two drawables the next tick shows.
   */
  boolean deviceDrawableOn;
  private String firstTypeName;
  /**
   * Chooses between the bulb and plug help pages in initConfigView.
   */
  private boolean isBulbType;

  /**
   * Request code used when launching ChooseDeviceWifiActivity from the next button.
   */
  public static final int APDEVICECHOOSEWIFI = 18;

  /**
   * Set from intent extras in refreshUI or from the password dialog, then read by startAPScan and
   * startAPConnect.
   */
  String ssid;
  String pwd;
  /**
   * A typeId of 2 makes iv_device blink and hides ivFlashLight; any other value blinks
   * ivFlashLight.
   */
  int typeId;
  int mode;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_add_ap_device;
  }

  @Override
  protected void refreshUI() {
    super.refreshUI();

    // Step labels plus help text handed to AddOutletView; later callbacks address steps by index
    // through showConfigStep and showPrepareConfigStep.
    final ArrayList<String> configSteps = new ArrayList<>();
    configSteps.add(getString(R.string.loading_text_2));
    configSteps.add(getString(R.string.loading_text_4));
    configSteps.add(getString(R.string.loading_text_5));
    String helpText = getString(R.string.confirm_light_blinks_style_slowly);
    addOutletView.setSteps(configSteps, helpText);

    initConfigView();

    // With startAp set, the next-button path is skipped and configuration starts straight away
    // with the credentials from the extras.
    if (getIntent().getBooleanExtra("startAp", false)) {
      ssid = getIntent().getStringExtra("ssid");
      pwd = getIntent().getStringExtra("pwd");
      startAPScan(false);
    }
  }

  @Override
  protected void initDefault() {
    // Both extras default to 0 when absent, so a missing mode hides the right text view.
    mode = getIntent().getIntExtra("mode", 0);
    typeId = getIntent().getIntExtra("typeId", 0);
    if (mode == 0) {
      appBar.rightTextView.setVisibility(View.INVISIBLE);
    }
    firstTypeName = getIntent().getStringExtra("firstTypeName");
    // Case-insensitive match against two literals; a null firstTypeName gives false, so the plug
    // help page is used.
    isBulbType = "照明".equalsIgnoreCase(firstTypeName) || "Lighting".equalsIgnoreCase(firstTypeName);
    appBar.leftImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    appBar.rightTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Switches to the Airkiss flow with the same three extras and finishes this activity, so
        // Back does not return here.
        Intent intent = new Intent(APDeviceAddActivity.this, AirkissDeviceAddActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("typeId", typeId);
        intent.putExtra("firstTypeName", firstTypeName);
        startActivity(intent);
        finish();
      }
    });

    // A max of 100 lets progress values read directly as percent; the listener mirrors each value
    // into tvProgress, null-checked because unbind clears that field.
    pb_progress.setMax(100);
    pb_progress.setProgessListener(new CircleProgressView.ProgessListener() {
      @Override
      public void onProgressListener(int progess) {
        if(tvProgress != null) {
          tvProgress.setText(progess + "%");
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Starts the blink loop on the image that matches typeId; onStop removes callbacks from the
    // same view, so the loop does not run while stopped.
    if (typeId == 2) {
      iv_device.post(imageTask);
      ivFlashLight.setVisibility(View.GONE);
    } else {
      ivFlashLight.post(imageTask);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (typeId == 2) {
      iv_device.removeCallbacks(imageTask);
    } else {
      ivFlashLight.removeCallbacks(imageTask);
    }
  }

  @Override
  public void onNoWiFiPointScaned() {
    // Retry goes back to the home Wi-Fi scan, not the device scan.
    addOutletView.showEmptyState("没有扫描到WiFi", getString(R.string.retry), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showChangeWifiView();
      }
    });
  }

  @Override
  public void onWiFiPointScaned(List<ScanResult> scanResult) {
    // Tapping a network opens the password dialog for that SSID.
    addOutletView.showScanWiFiList(WifiUtil.getConnectWifiSsid(), scanResult, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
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
    addOutletView.showEmptyState(getString(R.string.no_found_device_ap), getString(R.string.retry), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Retry passes true, so the blink loop is re-armed after any earlier failure.
        startAPScan(true);
      }
    });
  }

  @Override
  public void onDevicePointScanned(List<ScanResult> scanResult) {
    AddOutletView.ItemListener<ScanResult> listener = new AddOutletView.ItemListener<ScanResult>() {
      @Override
      public void onListItemClick(ScanResult item) {
        startAPConnect(item.SSID);
      }
    };
  }

  @Override
  public void startAPConnect(String deviceSsid) {
    // Uses the tapped device SSID with the stored credentials and the same last argument, 60, as
    // startAPScan.
    mPresenter.startAPConfig(deviceSsid, ssid, pwd, 60);
  }

  @Override
  public void onAPConnectSuccess() {
    // Marks step 1 done and prepares step 2; the bar jumps to 65, then loads toward 85.
    addOutletView.showConfigStep(1, true);
    addOutletView.showPrepareConfigStep(2);
    pb_progress.setProgress(65);
    pb_progress.startLoading(85, 4000);
  }

  @Override
  public void onAPConnectFailed() {
    // Pauses the bar and shows a retry; setting finishAnimation makes the next blink tick leave
    // the image off and stop reposting.
    addOutletView.showConfigStep(1, false);
    pb_progress.pauseAnim();
    addOutletView.showErrorState(getString(R.string.wifi_connect_failed), getString(R.string.retry), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startAPScan(true);
      }
    });
    finishAnimation = true;
  }

  @Override
  public void onDeviceConfigSuccess() {

  }

  @Override
  public void onDeviceConnectToNetwork() {
    // Marks step 2 done and prepares step 3; the bar moves from 85 toward 98.
    addOutletView.showConfigStep(2, true);
    addOutletView.showPrepareConfigStep(3);
    pb_progress.setProgress(85);
    pb_progress.startLoading(98, 2600);
  }

  @Override
  public void onRegistDeviceFailed() {
    addOutletView.showConfigStep(3, false);
    pb_progress.pauseAnim();
    addOutletView.showErrorState(getString(R.string.error_register_candidate), getString(R.string.retry), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Retry only restarts when the phone is still on a network whose SSID starts with "Ayla-";
        // a null, empty or other SSID shows a toast instead.
        String curSsid = WifiUtil.getConnectWifiSsid();
        if (TextUtils.isEmpty(curSsid) || !curSsid.startsWith("Ayla-")) {
          ToastUtils.showToast(getApplicationContext(), getString(R.string.tell_user_how_to_connect_wifi));
        } else {
          startAPScan(true);
        }
      }
    });
    finishAnimation = true;
  }

  @Override
  public void onTaskSuccess() {
    // The final stage loads the bar from 98 to 100 and stops the blink; the Done button returns to
    // MainActivity.
    addOutletView.showFinishState(getString(R.string.done), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(APDeviceAddActivity.this, MainActivity.class);
        // CLEAR_TASK (which needs NEW_TASK) drops this whole flow from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    });
    pb_progress.setProgress(98);
    pb_progress.startLoading(100, 1000);
    finishAnimation = true;
  }

  /**
   * Set by the failure and success callbacks and reset only by startAPScan(true).
   */
  private boolean finishAnimation = false;
  // Blinks the device image until finishAnimation is set, then leaves it in the "off" state.
  Runnable imageTask = new Runnable() {
    @Override
    public void run() {
      if (typeId == 2) {
        iv_device.setImageResource(deviceDrawableOn ? R.drawable.ic_wifi_config_lamp_selected : R.drawable.ic_wifi_config_lamp_unselected);
        deviceDrawableOn = !deviceDrawableOn;
        if (!finishAnimation) {
          // Each tick shows the current state and then flips it. Starting from false, the first
          // tick shows the unselected lamp, and 1500 later the selected one; the flash image uses
          // 800.
          iv_device.postDelayed(this, 1500);
        } else {
          iv_device.setImageResource(R.drawable.ic_wifi_config_lamp_unselected);
        }
      } else {
        ivFlashLight.setImageResource(deviceDrawableOn ? R.drawable.ic_yellow_flash_light : R.drawable.ic_yellow_flash_unlight);
        deviceDrawableOn = !deviceDrawableOn;
        if (!finishAnimation) {
          ivFlashLight.postDelayed(this, 800);
        } else {
          ivFlashLight.setImageResource(R.drawable.ic_yellow_flash_unlight);
        }
      }
    }
  };

  /**
   * Request code for the location-settings screen.
   */
  private final int REQUEST_CODE_GPS = 18;

  /**
   * Returns false while GPS is off, after showing a dialog that can open location settings; the
   * click handler then stops, and the user must tap again.
   */
  public boolean requestGPS() {
    if (!LocationUtil.isGpsEnabled(this)) {
      new AlertDialog.Builder(this)
        .setTitle(R.string.gps_network_not_enabled)
        .setMessage(R.string.ask_for_gps_device)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_GPS);
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .create().show();
      return false;
    }
    return true;
  }

  private void initConfigView() {
    View.OnClickListener nextClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!requestGPS()) {
          return;
        }
        // Copies the setup permissions into an array one slot longer and puts ACCESS_FINE_LOCATION
        // in the last slot.
        String[] permissions = new String[AylaSetup.SETUP_REQUIRED_PERMISSIONS.length + 1];
        for (int i = 0; i < AylaSetup.SETUP_REQUIRED_PERMISSIONS.length; i++) {
          permissions[i] = AylaSetup.SETUP_REQUIRED_PERMISSIONS[i];
        }
        permissions[permissions.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
        RxPermissions rxPermissions = new RxPermissions(APDeviceAddActivity.this);
        // requestEachCombined emits one Permission for the whole set: granted only if every
        // permission is granted. A denial that can still be asked shows an error; otherwise the
        // app settings page opens as well.
        rxPermissions.requestEachCombined(permissions).subscribe(new Consumer<Permission>() {
          @Override
          public void accept(Permission permission) throws Exception {
            if (permission.granted) {
              // With no current Wi-Fi SSID, a toast replaces the launch of the network chooser.
              if (TextUtils.isEmpty(WifiUtil.getConnectWifiSsid())) {
                ToastUtils.showToast(getApplicationContext(), R.string.mobile_no_connect_wifi_tips);
              } else {
                Intent intent = new Intent(APDeviceAddActivity.this, ChooseDeviceWifiActivity.class);
                intent.putExtra("isApMode", true);
                intent.putExtra("typeId", typeId);
                intent.putExtra("firstTypeName", firstTypeName);
                startActivityForResult(intent, APDEVICECHOOSEWIFI);
              }
            } else if (permission.shouldShowRequestPermissionRationale) {
              showError(getString(R.string.location_permissions_for_device_config));
            } else {
              showError(getString(R.string.location_permissions_for_device_config));
              PermissionUtils.launchAppDetailsSettings();
            }
          }
        }, new ErrorConsumer(APDeviceAddActivity.this));
      }
    };
    View.OnClickListener helpClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The same asset path is passed as both the first and third argument of buildIntent.
        String path = "file:///android_asset/help/devices/" + (isBulbType ? "bulb/ApConfig/bulb_ApConfig_help.html" : "plug/ApConfig/plug_ApConfig_help.html");
        Intent intent = DeviceRelevantH5PageActivity.buildIntent(path, view.getContext(), path);
        startActivity(intent);
      }
    };
    addOutletView.showNextState(getString(R.string.how_to_ap_mode_config), nextClick, helpClick);
  }

  private void showWifiInputDialog(String ssid) {
    AddOutletView.OnEnterWifiPasswordNextStempClickListener listener = new AddOutletView.OnEnterWifiPasswordNextStempClickListener() {
      @Override
      public void onNextClick(String ssid, String pwd) {
        // Qualified this is needed because the parameters shadow the fields; the scan then starts
        // with the blink re-armed.
        APDeviceAddActivity.this.ssid = ssid;
        APDeviceAddActivity.this.pwd = pwd;
        startAPScan(true);
      }

      @Override
      public void onCancelClick() {
      }

      @Override
      public void onSwitchWifiClick() {
        showChangeWifiView();
      }
    };
    addOutletView.showWifiPasswordDialog(getSupportFragmentManager(), ssid, listener);
  }

  /**
   * restartProgress re-arms the blink loop after a failure set finishAnimation; the first start
   * passes false because onStart already posted it. A loop still running is removed first, so
   * only one chain blinks.
   */
  private void startAPScan(boolean restartProgress) {
    if (restartProgress) {
      finishAnimation = false;
      if (typeId == 2) {
        ivFlashLight.setVisibility(View.GONE);
        iv_device.removeCallbacks(imageTask);
        iv_device.post(imageTask);
      } else {
        ivFlashLight.removeCallbacks(imageTask);
        ivFlashLight.post(imageTask);
      }
    }
    // Marks step 0 done and prepares step 1, resets the bar and loads it toward 65 over 13000.
    addOutletView.showConfigStep(0, true);
    addOutletView.showPrepareConfigStep(1);
    pb_progress.resetProgress();
    pb_progress.startLoading(65, 13000);
    pb_progress.restartAnim();
    tvProgress.setVisibility(View.VISIBLE);
    // The phone's current SSID goes in as the device SSID, with the stored home credentials.
    mPresenter.startAPConfig(WifiUtil.getConnectWifiSsid(), ssid, pwd, 60);
  }

  private void showChangeWifiView() {
    AylaConnectivity mConnectivity = new AylaConnectivity(this);
    // When Wi-Fi is off, the error's retry calls this method again to re-check; otherwise it shows
    // the scanning state and asks the presenter to scan for access points.
    if (!mConnectivity.isWifiEnabled()) {
      addOutletView.showErrorState(getString(R.string.error_wifi_not_enabled), getString(R.string.retry), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showChangeWifiView();
        }
      });
      return;
    }
    addOutletView.showScaningWiFi();
    mPresenter.scanForAssessPoints();
  }

}
