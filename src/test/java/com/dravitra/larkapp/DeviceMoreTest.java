/*
 * Drives the device-more screen that a page opens through the bridge: renaming is checked both in
 * the cloud record and on screen, the info screen shows the page version and DSN, and removing the
 * device returns to home with the device unbound. The test also recreates the screen while the
 * delete dialog is open and checks that no dialog is left showing before deleting for real; d,
 * plug(), until and PLUG come from DevicePagesTest.
 */
package com.dravitra.larkapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: see DevicePagesTest. */
public class DeviceMoreTest extends DevicePagesTest {
    /** Job 4: rename reaches the cloud and the page; info shows the page version; removing closes the page (its dialog closes if the screen is recreated). */
    @Test
    public void deviceMoreRenamesShowsInfoAndRemoves() throws Exception {
        // Opens the screen with the same navigate message a page would send.
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        d.command("click rl_rename");
        d.command("type et_device_name Kitchen plug");
        d.command("click tv_right");
        d.waitFor(1500);
        // The new name must reach the cloud's product name, not only the text field.
        assertEquals("Kitchen plug", plug().productName);
        assertEquals("Kitchen plug", ((TextView) d.find("tv_rename")).getText().toString());
        d.command("click rl_device_info");
        d.waitFor(500);
        assertEquals("1.0.0", ((TextView) d.find("tv_h5_version")).getText().toString());
        assertEquals(PLUG, ((TextView) d.find("tv_dsn")).getText().toString());
        // Back from device info to the device-more screen, where the delete row lives.
        d.command("back");
        d.command("click rl_delete");
        d.current().recreate();      // e.g. the phone turned: the open dialog closes rather than stays empty
        d.waitFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog exists at all or when the latest one is no longer showing.
        assertFalse(dialog != null && dialog.isShowing());
        d.command("click rl_delete");
        d.command("click OK");
        d.waitFor(2000);
        assertTrue(d.current() instanceof MainActivity);
        // Confirming the delete unbinds the plug in the cloud.
        assertEquals(null, plug().owner);
        // Home refreshes its list asynchronously, so the test waits for the renamed row to
        // disappear.
        until(() -> d.find("Kitchen plug") == null);
        assertEquals(null, d.find("Kitchen plug"));
    }
}
