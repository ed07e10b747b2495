/*
 * Signs in by Google and by WeChat. The driver plays the service's answer carrying a code, and the
 * app hands it to the cloud's provider. Each test checks that the main screen shows and that the
 * cloud now has an account whose e-mail is built from that code. setUp creates the driver without
 * launching it, so the WeChat test can set the driver's state before launch.
 */
package com.dravitra.larkapp;

import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.cloud.Cloud;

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
        AccountsTest.freshStart();
        driver = new StartDriver();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    /** Waits until the main screen shows (sign-in goes through several servers). */
    private void waitForMain() {
        // Allows 60 polls of 250 ms, 15 s of driver time, as this sign-in passes several servers.
        for (int i = 0; i < 60 && !(driver.current() instanceof MainActivity); i++) {
            driver.waitFor(250);
        }
        assertTrue("on " + driver.current(), driver.current() instanceof MainActivity);
    }

    private static boolean cloudHas(String email) {
        Cloud c = Cloud.get();
        // Reads under the Cloud object's lock, the same lock the other account tests hold when
        // reading users and groups.
        synchronized (c) {
            return c.userByEmail(email) != null;
        }
    }

    @Test
    public void googleAnswerSignsInThroughTheCloudsProvider() throws Exception {
        driver.start();
        driver.waitFor(2500);
        // The code given to the Google answer reappears in the account e-mail the cloud creates,
        // e.g. gcode1 gives google_gcode1@....
        run("click google_login", "google gcode1");
        waitForMain();
        assertTrue(cloudHas("google_gcode1@google.standin.example"));
    }

    @Test
    public void weChatAnswerSignsInThroughTheCloudsProvider() throws Exception {
        // Marked before launch, so that the sign-in screen this test clicks shows WeChat's
        // iv_wechat button.
        run("wechat installed");
        driver.start();
        driver.waitFor(2500);
        run("click iv_wechat", "wechat wxcode1");
        waitForMain();
        assertTrue(cloudHas("wx_wxcode1@aylanetworks.wechat.com"));
    }
}
