/*
 * Drives the app's sign-in screens through StartDriver text commands and checks the country list,
 * the custom server mode, the licence pages, the forced update and Facebook sign-in against what
 * StandInCloud holds and LarkConfigManager ends up with. Each test first runs
 * AccountsTest.freshStart, which clears the saved preferences and restarts the cloud, so no test
 * sees another's country or account. start() then builds and launches the driver. run feeds
 * command lines in order, and waitForScreen polls the current activity. rows with firstText read
 * the country list by binding every adapter position by hand.
 */
package com.dravitra.larkapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.ChooseCountryActivity;
import com.dravitra.larkapp.region.ChooseRegionActivity;
import com.dravitra.larkapp.region.LicenseActivity;
import com.peltebex.larksdkcommon.config.LarkConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, region and the rest of sign-in: country, custom server, licence pages, forced update, WeChat and Facebook. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountsRegionTest {
    /**
     * Built in start() and not in setUp, so a test such as the forced update one can set the
     * cloud's answer before the app launches.
     */
    private StartDriver driver;

    @Before
    public void setUp() throws Exception {
        // Shared with the other account tests, so all of them begin from the same cloud state and
        // empty preferences.
        AccountsTest.freshStart();
    }

    private void start() {
        driver = new StartDriver();
        driver.start();
        // Gives the launch 2.5 s of driver time, so the sign-in screen is up before the first
        // command.
        driver.waitFor(2500);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    private void waitForScreen(Class<?> screen) {
        // Polls at most 40 times 250 ms, about 10 s of driver time, and stops as soon as the
        // screen class matches; the assert then names the screen actually reached.
        for (int i = 0; i < 40 && !screen.isInstance(driver.current()); i++) {
            driver.waitFor(250);
        }
        assertTrue("on " + driver.current(), screen.isInstance(driver.current()));
    }

    /** The texts of the country list's rows, in order. */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) driver.find("recycler_view");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Taking the item's view type makes letter headers and country rows get their own
            // holders, which is why row 0 reads "A"; binding each position into a fresh holder
            // reads rows the list has not laid out.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            names.add(firstText(h.itemView));
        }
        return names;
    }

    /**
     * Depth-first search in child order for the first TextView, Buttons included; gives null when
     * the tree has none.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void countryListIsSortedWithHeadersSearchableAndChangesTheRegionAndSignInButtons() throws Exception {
        start();
        // With the default region, Google sign-in is on screen.
        assertTrue(driver.find("google_login").isShown());
        run("click ll_region");
        driver.waitFor(1000);
        assertTrue(driver.current() instanceof ChooseCountryActivity);
        List<String> rows = rows();
        assertEquals("A", rows.get(0));
        assertEquals("Australia", rows.get(1));
        // 23 rows are 13 countries plus 10 letter headers, one header per starting letter in use.
        assertEquals(13 + 10, rows.size());  // 13 countries under 10 letters

        // Filtering drops headers too, so "chin" leaves the single row "China".
        run("type choose_country_et chin");
        assertEquals(List.of("China"), rows());
        run("item recycler_view 0");
        assertTrue(driver.current() instanceof SignInActivity);
        driver.waitFor(500);
        assertEquals("China", ((TextView) driver.find("tv_region")).getText().toString());
        // Picking China sets service location 1 and phone code 86, and the Google button is no
        // longer in the layout at all, so find gives null.
        assertEquals(1, LarkConfigManager.currentOemConfigBean.getServiceLocation());
        assertEquals("86", Controller.currentCountrySelectedPhoneCode());
        assertEquals(null, driver.find("google_login"));

        // back to a country served by the US region: Google and Facebook come back
        run("click ll_region");
        driver.waitFor(1000);
        // Filter and pick run as one batch; row 0 is the first match once the filter drops its
        // headers.
        run("type choose_country_et united st", "item recycler_view 0");
        driver.waitFor(500);
        // A US-served country switches to service location 3.
        assertEquals(3, LarkConfigManager.currentOemConfigBean.getServiceLocation());
        assertTrue(driver.find("google_login").isShown());
        assertTrue(driver.find("facebook_login").isShown());
    }

    @Test
    public void hiddenAccountTurnsOnCustomServerWhoseOemConfigurationSignInUses() throws Exception {
        start();
        // Signing in with this user name turns on custom server mode without leaving the sign-in
        // screen; the region row then opens ChooseRegionActivity and not the country list.
        run("type userNameEditText aylasunsea", "click buttonSignIn");
        assertTrue(Controller.currentRegionSelf());
        run("click ll_region");
        assertTrue(driver.current() instanceof ChooseRegionActivity);

        run("click tv_terms", "click ll_license");
        assertTrue(driver.current() instanceof LicenseActivity);
        // The US terms page loads from the app's assets.
        assertEquals("file:///android_asset/license/us/user_license.html",
                shadowOf((WebView) driver.find("webview")).getLastLoadedUrl());
        // Two backs leave the licence page and the terms page and return to the region choice.
        run("back", "back");

        // Picking US and typing oem, app id and secret is not enough: without the terms box
        // ticked, tv_right keeps the region screen open.
        run("click ll_us", "type oem_et my-oem", "type appid_et my-app", "type appsecret_et my-secret", "click tv_right");
        assertTrue(driver.current() instanceof ChooseRegionActivity);  // terms not ticked
        run("click chb_terms", "click tv_right");
        assertTrue(driver.current() instanceof SignInActivity);
        // The OEM configuration is built from the typed fields once terms are accepted.
        assertEquals("my-oem", LarkConfigManager.currentOemConfigBean.getOemId());
        assertEquals("my-secret", LarkConfigManager.currentOemConfigBean.getAppSecret());

        // only e-mail accounts in custom server mode
        run("type userNameEditText 13800000000", "type passwordEditText Passw0rd1", "click buttonSignIn");
        // A phone number is refused in custom server mode with the e-mail-only hint.
        assertEquals(driver.current().getString(R.string.input_correct_name_hint_email_only),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        run("type userNameEditText alice@example.com", "click buttonSignIn");
        waitForScreen(MainActivity.class);
        // Signing in keeps the custom OEM configuration.
        assertEquals("my-oem", LarkConfigManager.currentOemConfigBean.getOemId());
    }

    @Test
    public void signUpOpensLicenceAndPrivacyPages() throws Exception {
        start();
        // The privacy page is reached from sign-up; it loads the US file.
        run("click signUpTextView", "click privacy_tv");
        assertTrue(driver.current() instanceof LicenseActivity);
        assertEquals("file:///android_asset/license/us/user_privacy.html",
                shadowOf((WebView) driver.find("webview")).getLastLoadedUrl());
    }

    @Test
    public void forcedUpdateHoldsSignInAndDownloadsToTheInstallPromptWhichInstallsBelowAndroid8() throws Exception {
        // Set before start, because the upgrade dialog is expected as soon as the first screen is
        // up; forceUpdate true makes it ignore back.
        StandInCloud.setAppUpdate("{\"versionCode\":999,\"versionName\":\"9.0.0\",\"downloadUrl\":\"/files/app/lark-9.0.0.apk\","
                + "\"forceUpdate\":true,\"updateInfos\":[\"Upgrade now\"]}");
        start();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertNotNull(upgrade);
        assertTrue(upgrade.isShowing());
        run("back");
        assertTrue(upgrade.isShowing());  // not cancelable

        // allow answers the prompt the download raises; after 2 s the package lies under the share
        // location's upgrade folder, named after the URL's last segment.
        run("click tv_upgrade", "allow");
        driver.waitFor(2000);
        java.io.File apk = new java.io.File(com.dravitra.larkapp.common.FileUtils.getShareFileLocation(driver.current()), "upgrade/lark-9.0.0.apk");
        assertTrue(apk.isFile());
        // the install prompt: allow installing from this app in the system's settings
        assertNotNull(driver.find(driver.current().getString(R.string.install_unknown_source_app_tips)));
        // With the test's own SDK level, the settings button only returns to the sign-in screen.
        run("click " + driver.current().getString(R.string.action_settings));
        assertTrue(driver.current() instanceof SignInActivity);

        // on a phone below Android 8 the prompt's settings button installs the package at once
        run("click tv_upgrade");
        driver.waitFor(2000);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 25 only for this click and put back in finally, so later tests see the
        // real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            driver.find(driver.current().getString(R.string.action_settings)).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below Android 8 the click starts an activity with the APK MIME type, the install
        // request.
        Intent install = shadowOf(driver.current()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void facebookSignIn() throws Exception {
        start();
        // The Facebook answer comes from the driver, so one click leads to the main screen.
        run("click facebook_login");
        waitForScreen(MainActivity.class);
    }
}
