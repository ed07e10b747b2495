package com.dravitra.larkapp;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.refactor.Controller;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 5 (the base of the device page tests, one test class a job so that each runs in a fresh JVM): device pages, the page bridge, device "more", sharing and timers, driven through the app as a person
 * (and the page's script) would, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class DevicePagesTest {
    protected static final String PLUG = "AC000W000000001";
    protected StartDriver d;

    @BeforeClass
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signs in as alice and opens the plug's page from its card. */
    @Before
    public void openPlugPage() throws Exception {
        StandInCloud.start(0, new File(getClass().getResource("/devicepages-state.json").toURI()).getPath());
        Controller.saveAutoSignin(false);  // an earlier test's sign-in is kept in the static preferences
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

    protected String js(String name, String cb, String params) throws Exception {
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

    protected static Cloud.Dev plug() {
        return Cloud.get().devices.get(PLUG);
    }

    /** Runs the app until the condition holds (at most 15 s). */
    protected void until(BooleanSupplier condition) {
        for (int i = 0; i < 75 && !condition.getAsBoolean(); i++) {
            d.waitFor(200);
        }
    }

    /** The cloud's schedule of that device with that name, or null. */
    protected static AylaSchedule schedule(String dsn, String name) {
        for (AylaSchedule s : new ArrayList<>(Cloud.get().devices.get(dsn).schedules)) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /** The cloud's actions of a schedule, each as name=value@firePoint. */
    protected List<String> actions(AylaSchedule s) {
        List<String> out = new ArrayList<>();
        boolean[] done = {false};
        s.fetchActions(got -> {
            for (AylaScheduleAction a : got) {
                JsonObject o = new Gson().toJsonTree(a).getAsJsonObject();
                out.add(a.getName() + "=" + a.getValue() + "@" + o.get("firePoint").getAsString());
            }
            done[0] = true;
        }, error -> done[0] = true);
        until(() -> done[0]);
        return out;
    }
}
