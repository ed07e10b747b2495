package com.dravitra.larkapp;

import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 3, sign-in by a sign-in service: the service's answer, delivered by the driver, reaches the cloud and the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountsSocialTest {
    private StartDriver driver;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is re-armed on the main looper, which a test ending right after a click drops
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.setBoolean(null, true);
        // the saved account, country and sign-in type are kept in preferences that utilcode caches across tests
        com.blankj.utilcode.util.SPUtils.getInstance().clear();
        com.blankj.utilcode.util.SPUtils.getInstance("LARK_SDK_COMMON_SP").clear();
        StandInCloud.start(0, AccountsSocialTest.class.getResource("/accounts-state.json").getFile());
        driver = new StartDriver();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    /** Waits until the main screen shows (sign-in goes through several servers). */
    private void waitForMain() {
        for (int i = 0; i < 60 && !(driver.current() instanceof MainActivity); i++) {
            driver.waitFor(250);
        }
        assertTrue("on " + driver.current(), driver.current() instanceof MainActivity);
    }

    private static boolean cloudHas(String email) {
        Cloud c = Cloud.get();
        synchronized (c) {
            return c.userByEmail(email) != null;
        }
    }

    @Test
    public void googleAnswerSignsInThroughTheCloudsProvider() throws Exception {
        driver.start();
        driver.waitFor(2500);
        run("click google_login", "google gcode1");
        waitForMain();
        assertTrue(cloudHas("google_gcode1@google.standin.example"));
    }

    @Test
    public void weChatAnswerSignsInThroughTheCloudsProvider() throws Exception {
        run("wechat installed");
        driver.start();
        driver.waitFor(2500);
        run("click iv_wechat", "wechat wxcode1");
        waitForMain();
        assertTrue(cloudHas("wx_wxcode1@aylanetworks.wechat.com"));
    }
}
