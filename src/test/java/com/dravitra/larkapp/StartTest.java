/*
 * A Robolectric test that launches the app through StartDriver on a 360×720 dp xhdpi screen with
 * native graphics. It checks that the app lands on SignInActivity with the user-name field,
 * password field, sign-in button and region label in place. The cloud is started once for the
 * class before the test runs.
 */
package com.dravitra.larkapp;

import android.widget.EditText;
import android.widget.TextView;

import com.dravitra.larkapp.refactor.login.SignInActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start job: the program starts as the README's start command starts it and reaches the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartTest {
    @BeforeClass
    public static void startCloud() {
        // JUnit runs this once before any test in the class, so every test in the class shares the
        // same running cloud.
        StartDriver.startCloud();
    }

    @Test
    public void startReachesSignInWithDefaultCountry() {
        StartDriver driver = new StartDriver();
        driver.start();
        driver.waitFor(3000);

        assertTrue(driver.current() instanceof SignInActivity);
        assertTrue(driver.find("userNameEditText") instanceof EditText);
        assertTrue(driver.find("passwordEditText").isShown());
        assertTrue(driver.find("buttonSignIn").isShown());
        // With no country chosen by the test, the region label must read United States.
        assertEquals("United States", ((TextView) driver.find("tv_region")).getText().toString());
    }
}
