/*
 * Creates a countdown schedule on the plug through the page bridge, then factory-resets the plug
 * from its "more" screen. Afterwards it checks the home list and the cloud's owner, schedules and
 * shares.
 */
package com.dravitra.larkapp;

import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.Test;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: see DevicePagesTest. */
public class DeviceResetTest extends DevicePagesTest {
    /** Job 4: factory reset clears the plug's schedules and shares, unregisters it, closes its page and home drops it. */
    @Test
    public void factoryResetClearsAndRemoves() throws Exception {
        // js waits for the answer with callback "c", so the schedule exists in the cloud before
        // the next check.
        js("larkjs.notify.device.create.countDownSchedule", "c", "{\"dsn\":\"" + PLUG
                + "\",\"scheduleName\":\"cd\",\"scheduleValue\":\"1:30\",\"propertyName\":\"Switch_Control\",\"propertyValue\":\"0\"}");
        assertNotNull(schedule(PLUG, "cd"));
        // The plug must start out shared, or the final check on shares would prove nothing.
        assertTrue(Cloud.get().shares.values().stream().anyMatch(s -> PLUG.equals(s.dsn)));
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        d.command("click rl_reset");
        d.command("click OK");
        // until gives up after 15 s without failing, so the asserts below carry any failure.
        until(() -> d.current() instanceof MainActivity && d.find("Living room plug") == null);
        assertEquals(null, d.find("Living room plug"));
        assertEquals(null, plug().owner);
        assertTrue(plug().schedules.isEmpty());
        assertTrue(Cloud.get().shares.values().stream().noneMatch(s -> PLUG.equals(s.dsn)));
    }
}
