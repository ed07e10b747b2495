/*
 * From the plug's "more" screen, opens the share screen and first types an account the cloud does
 * not know. It then adds an account by scanning its share code and finally removes that share
 * again. Success is read straight from Cloud.get().shares through sharedWith rather than from the
 * screen. A second test feeds the scanner a code too short to hold an account.
 */
package com.dravitra.larkapp;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: see DevicePagesTest. */
public class DeviceShareTest extends DevicePagesTest {
    /** Job 5: unknown accounts are refused; a scanned account gets the share; removing it takes it away. */
    @Test
    public void sharesAddByScanAndRemove() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        d.command("click rl_shared");
        d.waitFor(1500);
        assertTrue(d.current() instanceof DeviceShareActivity);
        d.command("type et_account nobody@example.com");
        d.command("click tv_add");
        d.waitFor(1500);
        // The toast text is compared word for word, so changing that string breaks the test.
        assertEquals("The user does not exist", ShadowToast.getTextOfLatestToast());
        // iv_right opens the scanner; the driver's "scan" command then hands it the code's text.
        d.command("click iv_right");
        // The code is the "Lark_ShareUser:" prefix, the account's email and a closing "##".
        d.command("scan Lark_ShareUser:carol@example.com##");
        d.waitFor(2000);
        assertNotNull(d.find("Carol"));
        assertEquals("Operation succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(sharedWith("carol@example.com"));
        // Picks the row at position 1 of the share list, and the OK that follows confirms taking
        // the share away.
        d.command("item recycler_view 1");
        d.command("click OK");
        d.waitFor(2000);
        assertTrue(!sharedWith("carol@example.com"));
    }

    /**
     * True when any share of PLUG targets the user with that email. The target is looked up by
     * targetId in the cloud's users, so a share whose target is not there throws a
     * NullPointerException.
     */
    private static boolean sharedWith(String email) {
        for (Cloud.Share s : Cloud.get().shares.values()) {
            if (PLUG.equals(s.dsn) && email.equals(Cloud.get().users.get(s.targetId).email)) {
                return true;
            }
        }
        return false;
    }

    /** A share-user code too short to hold an account leaves the scanner open. */
    @Test
    public void shortShareCodeKeepsScanning() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        d.command("click rl_shared");
        d.waitFor(1500);
        d.command("click iv_right");
        // Only "a" follows the prefix, so after 300 ms the scanner must still be the current
        // screen.
        d.command("scan Lark_ShareUser:a");
        d.waitFor(300);
        assertTrue(d.current() instanceof com.dravitra.larkapp.device.ScanShareActivity);
    }
}
