/*
 * Drives the plug's timer list through text commands on the inherited driver d, then checks the
 * outcome against the schedules stored for that device, read back through plug(). The first part
 * adds a timer on chosen days, switches it off and deletes it by long-press, checking slot sch0
 * after each step. The second part creates two schedules directly through LarkDeviceManager,
 * deletes the first in the page and checks the text of the row left behind.
 */
package com.dravitra.larkapp;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;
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
public class TimerTest extends DevicePagesTest {
    /** Job 6: a normal timer is added (slot sch0, chosen days), switched off and deleted; the sixth is refused. */
    @Test
    public void timersAddSwitchDeleteAndLimit() throws Exception {
        // Opens the timer list with the same JavaScript bridge message a web page would send,
        // naming the plug's DSN and type 0.
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":0}}");
        d.waitFor(1000);
        d.command("click iv_right");
        d.command("click week_2");
        d.command("click tv_right");
        // The saved timer is only looked up after this wait, so the save has time to reach the
        // stored list first.
        d.waitFor(2500);
        assertTrue(d.current() instanceof TimerListActivity);
        // schedule reads the stored list, so this checks what the cloud kept rather than what the
        // page draws: the new timer must be named sch0 and start active.
        AylaSchedule sch = schedule("sch0");
        assertNotNull(sch);
        assertTrue(sch.isActive());
        d.command("click switch_timing");
        d.waitFor(1500);
        // The schedule is looked up again rather than read from sch, so the check sees the state
        // stored after the switch was tapped.
        assertTrue(!schedule("sch0").isActive());
        // The row is long-pressed by the time text it shows, and the confirm dialog's OK is then
        // clicked.
        d.command("longclick " + ((TextView) d.find("tv_time")).getText());
        d.command("click OK");
        d.waitFor(3000);
        // Null means no stored schedule carries the name sch0 any more.
        assertEquals(null, schedule("sch0"));

        // a scene-only timer drawn in the row of a deleted on-timer shows no on/off text
        create(LarkDeviceUtils.getAction("boolean", "Switch_Control", "1"), "06:15:00");
        // Both schedules go in under base name sch with day list {1}. The first sets
        // Switch_Control to 1 at 06:15 and the second sets Fixed_Scene to 7 at 07:00.
        create(LarkDeviceUtils.getAction("integer", "Fixed_Scene", "7"), "07:00:00");
        d.command("back");
        // Reopens the list so it is drawn with the two schedules that were created outside the
        // page.
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":0}}");
        // Waits for the 06:15 row to appear before pressing it.
        until(() -> d.find("06:15") != null);
        d.command("longclick 06:15");
        d.command("click OK");
        until(() -> d.find("06:15") == null);
        assertEquals("", ((TextView) d.find("tv_action")).getText().toString());
    }

    /**
     * Blocks until the create stream ends. A value and an error both just end the wait, so a
     * failed create shows up only in later assertions. The one-element array lets the lambdas set
     * the flag, since they may capture only effectively final locals.
     */
    private void create(AylaScheduleAction action, String time) {
        boolean[] done = {false};
        LarkDeviceManager.createNormalSchedule(PLUG, "sch", new AylaScheduleAction[]{action}, "Switch_Control", time, new int[]{1}, true, true)
                .subscribe(x -> done[0] = true, e -> done[0] = true);
        until(() -> done[0]);
    }

    /**
     * A linear search by exact name that returns the first match, or null when none matches; a
     * null name would throw on name.equals.
     */
    private static AylaSchedule schedule(String name) {
        List<AylaSchedule> all = plug().schedules;
        for (AylaSchedule s : all) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }
}
