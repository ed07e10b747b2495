/*
 * Extends DevicePagesTest to drive the desk lamp's timer screens. From the main list it opens the
 * lamp's device page and reaches the timer list through the page's JS navigate call. It then adds
 * a 07:30 timer with a scene mode and edits it, checking the AylaSchedule stored for the lamp
 * after each save.
 */
package com.dravitra.larkapp;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Issue 5: see DevicePagesTest (its own class: the bulb's page is the second page downloaded, which needs a fresh JVM). */
public class NormalTimerTest extends DevicePagesTest {
    private static final String LAMP = "AC000W000000002";

    /** Job 6: a normal timer with a scene mode from the bulb's device.json is added, then edited to a plain "off". */
    @Test
    public void normalTimerAddAndEdit() throws Exception {
        d.command("back");
        d.command("jsresult null");
        // The lamp's card must be listed before item 1 is picked from recycler_view.
        until(() -> d.current() instanceof MainActivity && d.find("Desk lamp") != null);
        d.command("item recycler_view 1");
        until(() -> d.current() instanceof DeviceRelevantH5PageActivity && d.current().getIntent().getStringExtra("pagePath").contains(LAMP));
        // The device page's own navigate call, with type 0, opens the timer list.
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + LAMP + "\",\"type\":0}}");
        d.waitFor(1000);
        d.command("click iv_right");
        d.command("type picker_hour 7");
        d.command("type picker_minute 30");
        d.command("click week_1");
        d.command("click week_3");
        d.command("click on_off");
        d.command("click fl_mode");
        d.command("click tv_right");
        until(() -> d.current() instanceof TimerListActivity && schedule(LAMP, "sch0") != null);
        AylaSchedule sch = schedule(LAMP, "sch0");
        assertEquals("07:30:00", sch.getStartTimeEachDay());
        // week_1 and week_3 give days 2 and 4, so each week_N button maps to day N + 1.
        assertArrayEquals(new int[]{2, 4}, sch.getDaysOfWeek());
        // The first on_off click plus fl_mode give a switch-on action followed by the mode and
        // scene actions.
        assertEquals(List.of("Switch_Control=1@AtStart", "Working_Mode=7@AtStart", "Fixed_Scene=5@AtStart"), actions(sch));
        until(() -> d.find("07:30") != null);
        d.command("click 07:30");
        d.command("type picker_hour 8");
        d.command("type picker_minute 45");
        // week_3 is toggled off and week_6 on, which gives days {2, 7}. A second on_off click
        // makes the action "off", and the mode actions are dropped.
        d.command("click week_3");
        d.command("click week_6");
        d.command("click on_off");
        d.command("click tv_right");
        until(() -> d.current() instanceof TimerListActivity && d.find("08:45") != null);
        sch = schedule(LAMP, "sch0");
        assertEquals("08:45:00", sch.getStartTimeEachDay());
        assertArrayEquals(new int[]{2, 7}, sch.getDaysOfWeek());
        assertEquals(List.of("Switch_Control=0@AtStart"), actions(sch));
    }
}
