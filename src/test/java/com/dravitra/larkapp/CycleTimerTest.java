package com.dravitra.larkapp;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5: see DevicePagesTest. The driven test runs first: a later test's page may not open in the same JVM (the rules need none). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CycleTimerTest extends DevicePagesTest {
    /** Job 6: a cycle timer (start, end, on and off durations) is added, then edited. */
    @Test
    public void cycleTimerAddAndEdit() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":1}}");
        d.waitFor(1000);
        d.command("click iv_right");
        d.command("click ll_start_time");
        d.command("type picker_hour 9");
        d.command("type picker_minute 0");
        d.command("click ll_end_time");
        d.command("type picker_hour 11");
        d.command("type picker_minute 30");
        d.command("click rl_open");
        d.command("type picker_minute 20");
        d.command("click btn_save");
        d.command("click rl_close");
        d.command("type picker_hour 1");
        d.command("type picker_minute 10");
        d.command("click btn_save");
        d.command("click week_2");
        d.command("click tv_right");
        until(() -> d.current() instanceof TimerListActivity && schedule(PLUG, "sch_0") != null);
        AylaSchedule sch = schedule(PLUG, "sch_0");
        assertEquals("09:00:00-11:30:00 1200/5400", sch.getStartTimeEachDay() + "-" + sch.getEndTimeEachDay() + " " + sch.getDuration() + "/" + sch.getInterval());
        assertArrayEquals(new int[]{3}, sch.getDaysOfWeek());
        assertEquals(List.of("Switch_Control=1@AtStart", "Switch_Control=0@AtEnd"), actions(sch));
        until(() -> d.find("09:00  -  11:30") != null);
        d.command("click 09:00  -  11:30");
        d.command("click ll_end_time");
        d.command("type picker_hour 12");
        d.command("type picker_minute 0");
        d.command("click rl_open");
        d.command("type picker_minute 45");
        d.command("click btn_save");
        d.waitFor(900); // a second save within 0.8 s counts as a repeated tap
        d.command("click tv_right");
        until(() -> d.current() instanceof TimerListActivity && d.find("09:00  -  12:00") != null);
        sch = schedule(PLUG, "sch_0");
        assertEquals("09:00:00-12:00:00 2700/6900", sch.getStartTimeEachDay() + "-" + sch.getEndTimeEachDay() + " " + sch.getDuration() + "/" + sch.getInterval());
        assertEquals(List.of("Switch_Control=1@AtStart", "Switch_Control=0@AtEnd"), actions(sch));
    }

    /**
     * Rules: a normal timer takes the lowest free slot sch0..4 with its actions in order; with all five taken it rewrites
     * the lowest one without actions, and five with actions give the plain Throwable that the add screen shows as the limit
     * tip; a cycle timer takes the lowest free sch_N with its durations in seconds and the on-at-start / off-at-end pair,
     * and with all five slots taken rewrites the lowest one lacking that pair.
     */
    @Test
    public void scheduleSlotsAndActions() throws Exception {
        for (String name : new String[]{"sch0", "sch2", "sch_1", "sch_2", "sch_3", "sch_4"}) {
            cloudSchedule(name);
        }
        AylaScheduleAction[] three = {LarkDeviceUtils.getAction("boolean", "Switch_Control", "1"),
                LarkDeviceUtils.getAction("integer", "Working_Mode", "9"), LarkDeviceUtils.getAction("integer", "Fixed_Scene", "7")};
        assertEquals(null, run(LarkDeviceManager.createNormalSchedule(PLUG, "sch", three, "Switch_Control", "06:15:00", new int[]{1, 7}, true, true)));
        AylaSchedule sch = schedule("sch1");
        assertEquals("06:15:00-06:15:00", sch.getStartTimeEachDay() + "-" + sch.getEndTimeEachDay());
        assertArrayEquals(new int[]{1, 7}, sch.getDaysOfWeek());
        assertEquals(List.of("Switch_Control=1@AtStart", "Working_Mode=9@AtStart", "Fixed_Scene=7@AtStart"), actions(sch));
        cloudSchedule("sch3");
        cloudSchedule("sch4");
        assertEquals(null, run(LarkDeviceManager.createNormalSchedule(PLUG, "sch", three, "Switch_Control", "06:15:00", new int[]{1}, true, true)));
        assertEquals(3, actions(schedule("sch0")).size());
        for (int i = 0; i < 3; i++) {
            run(LarkDeviceManager.createNormalSchedule(PLUG, "sch", three, "Switch_Control", "06:15:00", new int[]{1}, true, true));
        }
        assertEquals(Throwable.class, run(LarkDeviceManager.createNormalSchedule(PLUG, "sch", three, "Switch_Control", "06:15:00", new int[]{1}, true, true)).getClass());

        assertEquals(null, run(LarkDeviceManager.createLooperSchedule(PLUG, "09:00:00", "10:00:00", 600, 1800, new int[]{2}, true)));
        sch = schedule("sch_0");
        assertEquals("09:00:00-10:00:00 600/1800", sch.getStartTimeEachDay() + "-" + sch.getEndTimeEachDay() + " " + sch.getDuration() + "/" + sch.getInterval());
        assertEquals(List.of("Switch_Control=1@AtStart", "Switch_Control=0@AtEnd"), actions(sch));
        assertEquals(null, run(LarkDeviceManager.createLooperSchedule(PLUG, "20:00:00", "21:00:00", 300, 900, new int[]{6}, true)));
        sch = schedule("sch_1");
        assertEquals("20:00:00-21:00:00 300/900", sch.getStartTimeEachDay() + "-" + sch.getEndTimeEachDay() + " " + sch.getDuration() + "/" + sch.getInterval());
        assertEquals(List.of("Switch_Control=1@AtStart", "Switch_Control=0@AtEnd"), actions(sch));
        assertEquals(0, actions(schedule("sch_2")).size());
    }

    /** A schedule without actions, made in the cloud. */
    private void cloudSchedule(String name) {
        AylaSchedule s = new AylaSchedule();
        s.setName(name);
        s.setStartTimeEachDay("12:00:00");
        boolean[] done = {false};
        LarkDeviceManager.getDevice(PLUG).createSchedule(s, made -> done[0] = true, error -> done[0] = true);
        until(() -> done[0]);
    }

    /** Runs the stream to its first answer: null, or the error. */
    private Throwable run(Observable<?> o) {
        Throwable[] error = {null};
        boolean[] done = {false};
        o.subscribe(x -> done[0] = true, e -> {
            error[0] = e;
            done[0] = true;
        });
        until(() -> done[0]);
        assertTrue(done[0]);
        return error[0];
    }

    private static AylaSchedule schedule(String name) {
        return schedule(PLUG, name);
    }

    /** Editing a cycle timer that has lost its actions fails the save instead of stopping the app. */
    @Test
    public void updateLooperWithoutActionsFails() {
        cloudSchedule("sch_0");
        assertTrue(run(LarkDeviceManager.updateLooperSchedule(PLUG, "09:00:00", "10:00:00", 600, 1800, new int[]{2}, "sch_0")) != null);
    }
}
