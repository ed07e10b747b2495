/*
 * Drives the plug's device page, which the inherited openPlugPage has already opened, by sending
 * it script messages with the driver's "js" command. It checks that the page can open the "more"
 * screen and the timer list with a given type. It also checks that the back key on the page waits
 * for the script's answer before anything closes.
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
public class DevicePageNavigationTest extends DevicePagesTest {
    /** Job 3: the page opens "more" and the timer list; back asks the page first. */
    @Test
    public void pageNavigatesAndBackAsksThePage() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        assertTrue(d.current() instanceof DeviceMoreActivity);
        d.command("back");
        // The "type" param of the message comes through as the int extra "type" of the timer
        // list's intent; the -1 default makes a missing extra fail the check below.
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":1}}");
        d.waitFor(500);
        assertTrue(d.current() instanceof TimerListActivity);
        assertEquals(1, d.current().getIntent().getIntExtra("type", -1));
        d.command("back");
        // The first back closes the timer list. The second reaches the page, whose script is then
        // asked and answers with the "jsresult" command.
        d.command("back");
        // A true answer means the page handled back itself, so it must still be in front.
        d.command("jsresult true");
        assertTrue(d.current() instanceof DeviceRelevantH5PageActivity);
        d.command("back");
        // A null answer lets the back through: the page closes and the main screen is in front
        // again.
        d.command("jsresult null");
        assertTrue(d.current() instanceof MainActivity);
    }
}
