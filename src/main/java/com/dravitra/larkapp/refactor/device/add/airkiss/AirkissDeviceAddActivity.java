/*
 * Adds a device by Airkiss (smart config). It hosts AirkissDeviceAddFragment through
 * DeviceAddActivity, which also supplies requestGPS, the method the fragment calls on its host
 * before asking for the Wi-Fi. Extras: "mode" (1 hides the switch to AP mode), "typeId",
 * "firstTypeName", and from ChooseDeviceWifiActivity "ssid", "pwd" and "startAirkiss", which starts
 * configuration at once with those credentials.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.DeviceAddActivity;

public class AirkissDeviceAddActivity extends DeviceAddActivity {

    /**
     * Set once the credentials from the intent have been handed to the fragment, so returning to
     * this screen does not start configuration again.
     */
    private boolean airkissStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // DeviceAddActivity hosts the Airkiss fragment for modes 1 and 3 only. Any other mode comes
        // from the AP screen's switch, i.e. a device that supports both ways, which is mode 3.
        int mode = getIntent().getIntExtra("mode", 1);
        if (mode != 1 && mode != 3) {
            getIntent().putExtra("mode", 3);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The fragment added in refreshUI gets its view and presenter during super.onStart.
        super.onStart();
        if (!airkissStarted && getIntent().getBooleanExtra("startAirkiss", false)) {
            airkissStarted = true;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof AirkissDeviceAddFragment) {
                // Delivered the way the fragment receives the Wi-Fi chooser's answer: "ssid" and
                // "pwd" extras with RESULT_OK, which starts the Airkiss configuration.
                fragment.onActivityResult(AirkissDeviceAddFragment.INPUTDEVICEWIFI, Activity.RESULT_OK, getIntent());
            }
        }
    }
}
