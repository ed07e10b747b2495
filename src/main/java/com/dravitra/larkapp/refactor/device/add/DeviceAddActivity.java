/*
 * Hosts a device-add fragment chosen by the "mode" extra and placed in content_frame. Modes 1 and
 * 3 get AirkissDeviceAddFragment; any other value, including the default 0, gets
 * APDeviceAddFragment. requestGPS returns true when GPS is on. Otherwise it shows a dialog leading
 * to location settings and returns false. When the user comes back from settings and GPS is still
 * off, an error is shown.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.blankj.utilcode.util.FragmentUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.LocationUtil;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddFragment;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddFragment;

@Deprecated
public class DeviceAddActivity extends BaseActivity {


    private int mode;

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private final int REQUEST_CODE_GPS = 18;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initDefault() {
        mode = getIntent().getIntExtra("mode", 0);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Example: mode 3 gets the Airkiss fragment, while mode 2 or a missing extra gets the AP
        // fragment.
        if (mode == 1 || mode == 3) {
            FragmentUtils.add(getSupportFragmentManager(), AirkissDeviceAddFragment.newInstance(mode), R.id.content_frame);
        } else {
            FragmentUtils.add(getSupportFragmentManager(), APDeviceAddFragment.newInstance(mode), R.id.content_frame);
        }
    }

    public boolean requestGPS() {
        if (!LocationUtil.isGpsEnabled(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.gps_network_not_enabled)
                    .setMessage(R.string.ask_for_gps_device)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            d.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started for a result so onActivityResult can check GPS again when
                            // the user returns.
                            startActivityForResult(intent, REQUEST_CODE_GPS);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
            // False means GPS is off right now; coming back from settings only triggers the check
            // below, not a fresh true.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GPS) {
            // The settings screen's result code is ignored; the GPS state itself is checked
            // instead.
            if (!LocationUtil.isGpsEnabled(this)) {
                showError(getString(R.string.gps_network_not_enabled));
            }
        }
    }
}
