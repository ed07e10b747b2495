/*
 * Checks what reaches the open home screen after sign-in: property and online changes made in the
 * cloud, a home rename, and the weather after a location fix or permission answers. It also checks
 * the time-sync value the cloud receives after the driver's "home" command. Each test gets a fresh
 * app through HomeTest.start, and tearDown closes it through HomeTest.close. Cards are read
 * through HomeTest.cardState and cloud values through HomeTest.cloudValue.
 */
package com.dravitra.larkapp;

import android.widget.TextView;

import com.dravitra.larkapp.famiry.home.UpdateHomeNameActivity;
import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static com.dravitra.larkapp.HomeTest.cardState;
import static com.dravitra.larkapp.HomeTest.cloudValue;
import static com.dravitra.larkapp.HomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, what reaches the open home screen: cloud-side changes, the home name, the weather for the phone's
 * location, and the time sync when the app comes back to the foreground (src/test/resources/home-state.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeLiveTest {
    StartDriver driver;

    @Before
    public void startCloud() throws Exception {
        driver = HomeTest.start();
    }

    @After
    public void closeApp() {
        HomeTest.close(driver);
    }

    @Test
    public void cloudChangesReachTheOpenHomeScreen() throws Exception {
        signIn(driver, "alice@example.com");
        // The change is made in the cloud with no action in the app, so only the open home screen
        // can pick it up within the 300 ms.
        StandInCloud.setProperty(HomeTest.HALL_PLUG, "Switch_Control", 1);
        driver.waitFor(300);
        assertEquals("On", cardState(driver, "Hall plug"));
        StandInCloud.setOnline(HomeTest.PLUG, false);
        driver.waitFor(300);
        assertEquals("Offline", cardState(driver, "Living room plug"));
        // back on line, it shows its switch again
        StandInCloud.setOnline(HomeTest.PLUG, true);
        driver.waitFor(300);
        // Back online, the card shows the switch value again, which is still off.
        assertEquals("Off", cardState(driver, "Living room plug"));
    }

    @Test
    public void homeNameIsShownAndRenamed() throws Exception {
        signIn(driver, "alice@example.com");
        driver.command("click rl_appName");
        assertTrue(driver.current() instanceof UpdateHomeNameActivity);
        assertEquals("Lark", ((TextView) driver.find("et_homename")).getText().toString());
        // An empty name is refused with the empty_content toast, and the rename screen stays open.
        driver.command("type et_homename ");
        driver.command("click tv_right");
        assertEquals(driver.current().getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof UpdateHomeNameActivity);
        driver.command("type et_homename My flat");
        driver.command("click tv_right");
        // Waits up to 3 s for the home screen, then 500 ms more before the cloud and the title are
        // checked.
        for (int i = 0; i < 30 && !(driver.current() instanceof MainActivity); i++) {
            driver.waitFor(100);
        }
        driver.waitFor(500);
        assertEquals("My flat", Cloud.get().userByEmail("alice@example.com").homeTitle);
        assertEquals("My flat", ((TextView) driver.find("tv_appName")).getText().toString());
    }

    @Test
    public void weatherFollowsTheLocationFix() throws Exception {
        signIn(driver, "alice@example.com");
        // The driver's "location" command gives the phone a fix, and "allow" answers the
        // permission request.
        driver.command("location 22.54 114.06");
        driver.command("allow");
        driver.waitFor(1000);
        // The city line shows the fix's latitude and longitude, joined by a comma and a space.
        assertEquals("22.54, 114.06", ((TextView) driver.find("tv_weather_city")).getText().toString());
        assertFalse(driver.find("tv_weather_temp") == null);
    }

    @Test
    public void refusedLocationLeavesTheWeatherGuide() throws Exception {
        signIn(driver, "alice@example.com");
        // Answers the permission request made at sign-in with -1 (PERMISSION_DENIED) for each
        // permission asked.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(driver.current()).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, -1);
        driver.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        driver.waitFor(300);
        // On refusal the guide is shown and the city view is absent.
        assertTrue(driver.find("tv_weather_guide").isShown());
        assertNull(driver.find("tv_weather_city"));
    }

    @Test
    public void timeSyncGoesToOnlineDevicesWithTheProperty() throws Exception {
        signIn(driver, "alice@example.com");
        // The plug's time-sync property is empty before the "home" command, so anything found
        // afterwards was sent by the sync.
        assertEquals("", cloudValue(HomeTest.PLUG, "jv_ctrl"));
        long before = System.currentTimeMillis();
        driver.command("home");
        driver.waitFor(500);
        String sent = (String) cloudValue(HomeTest.PLUG, "jv_ctrl");
        assertTrue(sent, sent.startsWith("{\"cmd\":1,\"utc\":"));
        // Runs of non-digits become spaces, so {"cmd":1,"utc":12345} gives "1 12345" and token 1
        // is the utc value. Comparing it with currentTimeMillis means the value must count
        // milliseconds.
        assertTrue(Long.parseLong(sent.replaceAll("\\D+", " ").trim().split(" ")[1]) >= before);
        // The lamp must receive no time sync.
        assertEquals("", cloudValue(HomeTest.LAMP, "jv_ctrl"));
    }

    @Test
    public void weatherNeedsOnlyTheLocationPermissions() throws Exception {
        signIn(driver, "alice@example.com");
        driver.command("location 22.54 114.06");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(driver.current()).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            // Grants (0) only the permissions whose name ends in "_LOCATION" and refuses (-1) the
            // rest.
            answers[i] = asked.requestedPermissions[i].endsWith("_LOCATION") ? 0 : -1;
        }
        // The grant is also set on the shadow application, so later permission checks see the
        // location permissions as held.
        shadowOf(driver.current().getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        driver.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        driver.waitFor(1000);
        assertEquals("22.54, 114.06", ((TextView) driver.find("tv_weather_city")).getText().toString());
    }
}
