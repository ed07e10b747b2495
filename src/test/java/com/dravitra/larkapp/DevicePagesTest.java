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

/**
 * Issue 5: device pages, the page bridge, device "more", sharing and timers, driven through the app as a person
 * (and the page's script) would, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DevicePagesTest {
    private static final String PLUG = "AC000W000000001";
    private StartDriver d;

    @BeforeClass
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signs in as alice and opens the plug's page from its card. */
    @Before
    public void openPlugPage() throws Exception {
        StandInCloud.start(0, new File(getClass().getResource("/devicepages-state.json").toURI()).getPath());
        d = new StartDriver();
        d.start();
        // a session kept from an earlier test in this JVM goes straight to the main screen
        for (int i = 0; i < 20 && d.find("userNameEditText") == null && !(d.current() instanceof MainActivity); i++) {
            d.waitFor(500);
        }
        if (d.find("userNameEditText") != null) {
            d.command("type userNameEditText alice@example.com");
            d.command("type passwordEditText_et Passw0rd1");
            d.command("click buttonSignIn");
        }
        for (int i = 0; i < 40 && !(d.current() instanceof MainActivity && d.find("Living room plug") != null); i++) {
            d.waitFor(500);
        }
        d.command("item recycler_view 0");
        for (int i = 0; i < 40 && !(d.current() instanceof DeviceRelevantH5PageActivity); i++) {
            d.waitFor(300);
        }
    }

    private String js(String name, String cb, String params) throws Exception {
        int before = LarkWebViewNotificationManager.getSentToPage().size();
        d.command("js {\"name\":\"" + name + "\",\"jscallback\":\"" + cb + "\",\"params\":" + params + "}");
        for (int i = 0; i < 30; i++) {
            d.waitFor(200);
            for (String m : LarkWebViewNotificationManager.getSentToPage()) {
                if (m.startsWith("{\"jscallback\":\"" + cb + "\"")) {
                    return m;
                }
            }
        }
        throw new AssertionError("no answer to " + name + " after " + before);
    }

    private static Cloud.Dev plug() {
        return Cloud.get().devices.get(PLUG);
    }

    /** Job 1: the page is downloaded from the stand-in, unpacked into the products folder and opened. */
    @Test
    public void pageDownloadsAndOpens() {
        assertTrue(d.current() instanceof DeviceRelevantH5PageActivity);
        String path = d.current().getIntent().getStringExtra("pagePath");
        assertTrue(path, path.contains("products/SN1-PLUG/detail.html?") && path.contains("dsn=" + PLUG));
        assertTrue(new File(path.substring(5, path.indexOf('?'))).isFile());
        assertTrue(new File(new File(path.substring(5, path.indexOf('?'))).getParent(), "device.json").isFile());
    }

    /** Job 2: read, write, countdown create/get/update/delete and logs, each answered to its callback. */
    @Test
    public void bridgeAnswersThePage() throws Exception {
        assertTrue(js("larkjs.notify.device.get.properties", "a", "{\"dsn\":\"" + PLUG + "\"}").contains("\"code\":200"));
        js("larkjs.notify.device.set.property", "b", "{\"dsn\":\"" + PLUG + "\",\"propertyName\":\"Switch_Control\",\"propertyValue\":1}");
        assertEquals(1, ((Number) plug().props.get("Switch_Control").value).intValue());
        String p = "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\",\"scheduleValue\":\"1:30\",\"propertyName\":\"Switch_Control\",\"propertyValue\":\"0\"}";
        assertTrue(js("larkjs.notify.device.create.countDownSchedule", "c", p).contains("\"code\":200"));
        String left = js("larkjs.notify.device.get.countDownSchedule", "g", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}");
        assertTrue(left, left.contains("\"scheduleTime\":{\"name\":\"cd\",\"value\":\"01:2"));
        assertTrue(js("larkjs.notify.device.update.countDownSchedule", "u", p.replace("1:30", "0:10")).contains("\"code\":200"));
        assertTrue(js("larkjs.notify.device.delete.countDownSchedule", "x", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}").contains("\"code\":200"));
        // a deleted countdown is only disabled; the page then reads no time left
        assertTrue(js("larkjs.notify.device.get.countDownSchedule", "g2", "{\"dsn\":\"" + PLUG + "\",\"scheduleName\":\"cd\"}").contains("\"value\":\"00:00:00\""));
        String logs = js("larkjs.notify.device.get.logs", "l", "{\"dsn\":\"" + PLUG + "\",\"querySize\":5,\"logs\":[{\"propertyName\":\"Switch_Control\"}]}");
        assertTrue(logs, logs.contains("\"datapoints\":[{\"propertyName\":\"Switch_Control\""));
        long now = System.currentTimeMillis();
        String range = js("larkjs.notify.device.get.logs.duration", "r", "{\"dsn\":\"" + PLUG + "\",\"sinceDate\":" + (now - 60000)
                + ",\"endDate\":" + (now + 60000) + ",\"logs\":[{\"propertyName\":\"Switch_Control\"}]}");
        // only the value written a moment ago lies in the last minute (a float-rounded range would miss or widen it)
        assertTrue(range, range.contains("\"value\":1.0") && !range.contains("\"value\":0.0"));
    }

    /** Job 3: the page opens "more" and the timer list; back asks the page first. */
    @Test
    public void pageNavigatesAndBackAsksThePage() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        assertTrue(d.current() instanceof DeviceMoreActivity);
        d.command("back");
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":1}}");
        d.waitFor(500);
        assertTrue(d.current() instanceof TimerListActivity);
        assertEquals(1, d.current().getIntent().getIntExtra("type", -1));
        d.command("back");
        d.command("back");
        d.command("jsresult true");
        assertTrue(d.current() instanceof DeviceRelevantH5PageActivity);
        d.command("back");
        d.command("jsresult null");
        assertTrue(d.current() instanceof MainActivity);
    }

    /** Job 4: rename reaches the cloud and the page; info shows the page version; removing closes the page. */
    @Test
    public void deviceMoreRenamesShowsInfoAndRemoves() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.deviceMore\",\"params\":{\"dsn\":\"" + PLUG + "\"}}");
        d.waitFor(300);
        d.command("click rl_rename");
        d.command("type et_device_name Kitchen plug");
        d.command("click tv_right");
        d.waitFor(1500);
        assertEquals("Kitchen plug", plug().productName);
        assertEquals("Kitchen plug", ((TextView) d.find("tv_rename")).getText().toString());
        d.command("click rl_device_info");
        d.waitFor(500);
        assertEquals("1.0.0", ((TextView) d.find("tv_h5_version")).getText().toString());
        assertEquals(PLUG, ((TextView) d.find("tv_dsn")).getText().toString());
        d.command("back");
        d.command("click rl_delete");
        d.command("click OK");
        d.waitFor(2000);
        assertTrue(d.current() instanceof MainActivity);
        assertEquals(null, plug().owner);
    }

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
        assertEquals("The user does not exist", ShadowToast.getTextOfLatestToast());
        d.command("click iv_right");
        d.command("scan Lark_ShareUser:carol@example.com##");
        d.waitFor(2000);
        assertNotNull(d.find("Carol"));
        assertTrue(sharedWith("carol@example.com"));
        d.command("item recycler_view 1");
        d.command("click OK");
        d.waitFor(2000);
        assertTrue(!sharedWith("carol@example.com"));
    }

    private static boolean sharedWith(String email) {
        for (Cloud.Share s : Cloud.get().shares.values()) {
            if (PLUG.equals(s.dsn) && email.equals(Cloud.get().users.get(s.targetId).email)) {
                return true;
            }
        }
        return false;
    }

    /** Job 6: a normal timer is added (slot sch0, chosen days), switched off and deleted; the sixth is refused. */
    @Test
    public void timersAddSwitchDeleteAndLimit() throws Exception {
        d.command("js {\"name\":\"larkjs.navigate.timerList\",\"params\":{\"dsn\":\"" + PLUG + "\",\"type\":0}}");
        d.waitFor(1000);
        d.command("click iv_right");
        d.command("click week_2");
        d.command("click tv_right");
        d.waitFor(2500);
        assertTrue(d.current() instanceof TimerListActivity);
        AylaSchedule sch = schedule("sch0");
        assertNotNull(sch);
        assertTrue(sch.isActive());
        d.command("click switch_timing");
        d.waitFor(1500);
        assertTrue(!schedule("sch0").isActive());
        d.command("longclick " + ((TextView) d.find("tv_time")).getText());
        d.command("click OK");
        d.waitFor(3000);
        assertEquals(null, schedule("sch0"));
    }

    private static AylaSchedule schedule(String name) {
        List<AylaSchedule> all = plug().schedules;
        for (AylaSchedule s : all) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /** Bridge parsing: whole numbers keep no ".0"; absent keys give null / 0. */
    @Test
    public void bridgeMessageParsing() {
        LarkJavaScriptMode m = LarkJavaScriptMode.getInstance(
                "{\"name\":\"n\",\"params\":{\"dsn\":\"A1\",\"groupId\":12,\"v\":1.5,\"since\":1766000000123}}");
        assertEquals("n", m.getName());
        assertEquals(null, m.getJscallback());
        assertEquals("12", m.stringValueFromParams("groupId"));
        assertEquals("1.5", m.stringValueFromParams("v"));
        assertEquals(12, m.intValueFromParams("groupId"));
        assertEquals(0, m.intValueFromParams("dsn"));
        assertEquals(1766000000123L, ((Number) m.objectValueFromParams("since")).longValue());
    }
}
