/*
 * Checks the JavaScript bridge that device pages call: js sends a named larkjs notification with a
 * callback id and JSON params, and its answer text is matched for codes and values, while plug()
 * and schedule() read the cloud side directly. The other two tests call LarkDeviceWrapper's
 * time-left value and LarkDeviceManager's countdown update without a page; the PLUG device, the
 * cloud and the until helper all come from DevicePagesTest.
 */
package com.dravitra.larkapp;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.google.gson.Gson;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.h5.LarkDeviceWrapper;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: see DevicePagesTest. The driven test runs first: a later test's page may not open in the same JVM (the rule needs none). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceBridgeTest extends DevicePagesTest {
    /** Job 2: read, write, countdown create/get/update/delete and logs, each answered to its callback. */
    @Test
    public void bridgeAnswersThePage() throws Exception {
        // A successful read answers with code 200.
        assertTrue(js("larkjs.notify.device.get.properties", "a", "{\"dsn\":\"" + PLUG + "\"}").contains("\"code\":200"));
        // The write time is rounded down to a whole second, e.g. 12345678 ms becomes 12345000 ms,
        // so the later range's start is never after the datapoint's own stamp.
        long written = System.currentTimeMillis() / 1000 * 1000;
        js("larkjs.notify.device.set.property", "b", "{\"dsn\":\"" + PLUG + "\",\"propertyName\":\"Switch_Control\",\"propertyValue\":1}");
        // The write reaches the cloud's copy of the property.
        assertEquals(1, ((Number) plug().props.get("Switch_Control").value).intValue());
        // Countdown "cd" of "1:30" (1 h 30 min) that sets Switch_Control to "0" when it ends; the
        // update below reuses it with only the time changed.
        String p = "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\",\"scheduleValue\":\"1:30\",\"propertyName\":\"Switch_Control\",\"propertyValue\":\"0\"}";
        assertTrue(js("larkjs.notify.device.create.countDownSchedule", "c", p).contains("\"code\":200"));
        String left = js("larkjs.notify.device.get.countDownSchedule", "g", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}");
        // As seconds tick off the 1 h 30 min, the time left reads 01:29:xx, so only its prefix is
        // matched.
        assertTrue(left, left.contains("\"scheduleTime\":{\"name\":\"cd\",\"value\":\"01:2"));
        // 0:10 is 10 minutes, so the time left reads 00:09:xx.
        assertTrue(js("larkjs.notify.device.update.countDownSchedule", "u", p.replace("1:30", "0:10")).contains("\"value\":\"00:09:"));
        assertTrue(js("larkjs.notify.device.delete.countDownSchedule", "x", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}").contains("\"code\":200"));
        assertTrue(!schedule(PLUG, "cd").isActive());
        // a deleted countdown is only disabled; the page then reads no time left
        assertTrue(js("larkjs.notify.device.get.countDownSchedule", "g2", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}").contains("\"value\":\"00:00:00\""));
        // Asks for at most 5 Switch_Control datapoints.
        String logs = js("larkjs.notify.device.get.logs", "l", "{\"dsn\":\"" + PLUG + "\",\"querySize\":5,\"logs\":[{\"propertyName\":\"Switch_Control\"}]}");
        assertTrue(logs, logs.contains("\"datapoints\":[{\"propertyName\":\"Switch_Control\""));
        long now = System.currentTimeMillis();
        // The range runs from the rounded write time to a minute past now, which also covers a
        // stamp taken slightly later.
        String range = js("larkjs.notify.device.get.logs.duration", "r", "{\"dsn\":\"" + PLUG + "\",\"sinceDate\":" + written
                + ",\"endDate\":" + (now + 60000) + ",\"logs\":[{\"propertyName\":\"Switch_Control\"}]}");
        // only the value written by the page lies in the range (a float-rounded range would miss or widen it)
        assertTrue(range, range.contains("\"value\":1.0") && !range.contains("\"value\":0.0"));
    }

    /** Countdown time left: the end time minus now as HH:mm:ss (hours past a day kept); disabled or past: 00:00:00. */
    @Test
    public void countdownTimeLeft() {
        AylaDevice plug = LarkDeviceManager.getDevice(PLUG);
        // 90 × 60 + 30 = 5430 s is 1:30:30, so the value starts "01:30:".
        assertEquals("01:30:", left(plug, 90 * 60 + 30, true).substring(0, 6));
        // 26 × 3600 + 30 s is 26:00:30: hours beyond a day stay as they are and do not wrap to 02.
        assertEquals("26:00:", left(plug, 26 * 3600 + 30, true).substring(0, 6));
        // An inactive countdown reads zero, even with 90 minutes still to go.
        assertEquals("00:00:00", left(plug, 90 * 60, false));
        assertEquals("00:00:00", left(plug, -60, true));
    }

    /**
     * Builds a schedule ending the given number of seconds from now, with its end date and end
     * time of day taken from the same instant; it wraps that with the device and reads
     * scheduleTime.value from the Gson JSON.
     */
    private static String left(AylaDevice device, long seconds, boolean active) {
        Date end = new Date(System.currentTimeMillis() + seconds * 1000);
        AylaSchedule s = new AylaSchedule();
        s.setName("cd");
        s.setActive(active);
        s.setEndDate(end);
        s.setEndTimeEachDay(new SimpleDateFormat("HH:mm:ss").format(end));
        return new Gson().toJsonTree(new LarkDeviceWrapper(device, s)).getAsJsonObject()
                .getAsJsonObject("scheduleTime").get("value").getAsString();
    }

    /** A countdown update whose boolean value is not a number fails its stream instead of stopping the app. */
    @Test
    public void countdownUpdateWithTextValueFails() {
        String[] got = {null};
        // The update passes "true" where the create passed "1".
        LarkDeviceManager.createCountdownSchedule(PLUG, "cd", "1:30", "Switch_Control", "1", true)
                .flatMap(s -> LarkDeviceManager.updateCountdownSchedule(PLUG, "cd", "0:10", "Switch_Control", "true"))
                .subscribe(s -> got[0] = "updated", e -> got[0] = "failed");
        // Waits for either callback, since the stream finishes asynchronously.
        until(() -> got[0] != null);
        assertEquals("failed", got[0]);
    }
}
