/*
 * Robolectric tests of the Mine tab and the settings screens. Each test starts at the sign-in
 * screen of a fresh StandInCloud loaded from me-state.json and acts through StartDriver's text
 * commands. setUp re-arms ButterKnife's debounce flag, resets the cloud and the saved auto
 * sign-in, starts the app and waits for SignInActivity. Each test then calls mine() to sign in as
 * alice and open the Mine tab, some after first changing the cloud. Results are checked on screen,
 * in files the app writes, and in the cloud's users and shares, read under the cloud's lock.
 */
package com.dravitra.larkapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitra.larkapp.common.FileUtils;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.me.ChangePasswordActivity;
import com.dravitra.larkapp.me.MyQrcodeActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, "Me" and settings: the Mine tab, update by hand, pages, language, QR code, personal information, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MeTest {
    private StartDriver driver;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is re-armed on the main looper, which a test ending right after a click drops
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        // setBoolean with null sets the static field. Without it, the first click of this test
        // could be ignored.
        armed.setBoolean(null, true);
        StandInCloud.start(0, MeTest.class.getResource("/me-state.json").getFile());
        Controller.saveAutoSignin(false);  // an earlier test's sign-in is kept in the static preferences
        driver = new StartDriver();
        driver.start();
        // The first 2.5 s gives the app time to start; waitForScreen then polls for the sign-in
        // screen.
        driver.waitFor(2500);
        waitForScreen(SignInActivity.class);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    private void waitForScreen(Class<?> screen) {
        // Polls up to 40 times, 250 ms apart (10 s). When time runs out, the assert message names
        // the screen actually on top.
        for (int i = 0; i < 40 && !screen.isInstance(driver.current()); i++) {
            driver.waitFor(250);
        }
        assertTrue("on " + driver.current(), screen.isInstance(driver.current()));
    }

    private void signIn(String password) throws Exception {
        run("type userNameEditText alice@example.com", "type passwordEditText " + password, "click buttonSignIn");
        waitForScreen(MainActivity.class);
    }

    /** Signs in and opens the Mine tab. */
    private void mine() throws Exception {
        signIn("Passw0rd1");
        run("click Mine");
        // The tests read the Mine tab's fields only after 1.5 s.
        driver.waitFor(1500);
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    private String toast() {
        // String.valueOf turns a missing toast into the text "null", so a comparison fails rather
        // than throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String pageUrl() {
        // Robolectric records the URL last loaded into the page's WebView.
        return shadowOf((WebView) driver.find("lark_webView")).getLastLoadedUrl();
    }

    @Test
    public void mineTabShowsProfileVersionNewBadgeAndFeedbackDot() throws Exception {
        mine();
        // Profile, account and version come from me-state.json and the app. The new badge and the
        // feedback dot must both be visible.
        assertEquals("Alice", text("tv_nickname"));
        assertEquals("alice@example.com", text("tv_mine_account"));
        assertEquals("V 1.0.0", text("tv_current_version"));
        assertTrue(driver.find("tv_new").isShown());
        assertTrue(driver.find("uil_feedback_red_dot").isShown());
    }

    @Test
    public void updateByHandDownloadsThenCancellingTheInstallPromptKeepsMainAndBelowAndroid8SettingsInstalls() throws Exception {
        mine();
        // Update, then confirm. The 2.5 s covers the download into the upgrade folder of the app's
        // share location.
        run("click ll_update_app", "click rightbtn");
        driver.waitFor(2500);
        // the package is downloaded and the install prompt (allow unknown apps) is shown
        File[] apks = new File(FileUtils.getShareFileLocation(RuntimeEnvironment.getApplication()), "upgrade").listFiles();
        // Exactly one package must be there once the prompt shows.
        assertEquals(1, apks.length);
        assertEquals(driver.current().getString(R.string.install_unknown_source_app_tips), text("bodys"));
        // Cancelling the prompt must leave MainActivity open and not finishing.
        run("click leftbtn");
        assertTrue(driver.current() instanceof MainActivity);
        assertFalse(driver.current().isFinishing());

        // on a phone below Android 8 the prompt's settings button installs the package at once
        run("click ll_update_app", "click rightbtn");
        driver.waitFor(2500);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 25 only around the click and restored in finally, so the rest of the
        // test sees the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            driver.find("rightbtn").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent install = shadowOf(driver.current()).getNextStartedActivity();
        assertNotNull(install);
        // The started intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionOnServerShowsNoBadgeAndNoNewVersion() throws Exception {
        // a newer version only when the server's code is larger than the app's (1)
        StandInCloud.setAppUpdate("{\"versionCode\":1,\"versionName\":\"1.0.0\",\"downloadUrl\":\"/files/app/a.apk\",\"forceUpdate\":false}");
        mine();
        assertFalse(driver.find("ll_update_app").findViewById(R.id.tv_new).isShown());
        run("click ll_update_app");
        // With no newer version, tapping update only shows the no_new_version_tips toast.
        assertEquals(driver.current().getString(R.string.no_new_version_tips), toast());
    }

    @Test
    public void feedbackHelpAndVoiceGuidesOpenTheirPagesWithTitles() throws Exception {
        mine();
        run("click uil_help");
        // Help opens a local asset page in AppBarH5PageActivity with its title. Before the next
        // item is opened, the page is left with back and a null JS result.
        assertTrue(driver.current() instanceof AppBarH5PageActivity);
        assertEquals("Help", text("tv_title"));
        assertEquals("file:///android_asset/help/helpCenter/helpCenter.html", pageUrl());
        run("back", "jsresult null");

        run("click uil_voice", "click btn_amazon");
        assertTrue(driver.current() instanceof AppBarH5PageActivity);
        assertEquals("Voice control", text("tv_title"));
        assertEquals("file:///android_asset/help/voiceControl/Echo/detail.html?appName=Lark", pageUrl());
        // One more back leaves the screen that held btn_amazon as well.
        run("back", "jsresult null", "back");

        run("click uil_feedback");
        assertTrue(driver.current() instanceof H5PageActivity);
        // Feedback instead opens H5PageActivity on a remote page, whose URL must carry a non-empty
        // token and lang=en.
        assertTrue(pageUrl(), pageUrl().matches("https://h5\\.us\\.example/feedback\\.html#/\\?token=.+&lang=en"));
    }

    @Test
    public void languageSwitchRestartsMainInChinese() throws Exception {
        mine();
        // The old instance is kept so the check below can prove MainActivity was restarted, not
        // just redrawn.
        MainActivity before = (MainActivity) driver.current();
        run("click language_ll", "click lsi_chinese", "click tv_right");
        driver.waitFor(1500);
        assertTrue(driver.current() instanceof MainActivity);
        assertNotSame(before, driver.current());
        // The controller's flag and the resources must both give Chinese, and the tab label is
        // then found by its Chinese text.
        assertTrue(Controller.currentIsChinese());
        assertEquals("帮助", driver.current().getString(R.string.help));
        assertNotNull(driver.find("我的"));
    }

    @Test
    public void myQrCodeHoldsTheShareUserText() throws Exception {
        mine();
        run("click uil_qrcode");
        waitForScreen(MyQrcodeActivity.class);
        driver.waitFor(1500);
        Bitmap code = ((BitmapDrawable) ((ImageView) driver.find("my_qrcode_iv")).getDrawable()).getBitmap();
        // Decoding the drawn bitmap checks the exact text: the share prefix, the email and a
        // trailing "##".
        assertEquals("Lark_ShareUser:alice@example.com##", QRCodeDecoder.syncDecodeQRCode(code));
    }

    @Test
    public void avatarIsUploadedAndNicknameKeptByTheCloud() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A solid 300 × 200 PNG in the cache dir is written before sign-in and later fed to the
        // album picker.
        Bitmap face = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xff3050a0);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mine();
        // allow answers the permission prompt. The album option is then chosen and the picture
        // command hands the picker the file.
        run("click ll_personal_info", "click ll_header", "allow", "click " + driver.current().getString(R.string.Select_from_album),
                "picture " + picture);
        driver.waitFor(2000);
        // The check is against the upload-failure toast, and the message shows the latest toast if
        // it fails.
        assertFalse(toast(), "上传图片失败".equals(toast()));
        synchronized (Cloud.get()) {
            assertNotNull(Cloud.get().userByEmail("alice@example.com").avatarUrl);
        }
        assertNotNull(((ImageView) driver.find("iv_header")).getDrawable());

        run("click ll_nickname", "click iv_clear", "click tv_right");
        // An empty nickname is refused with the input_username toast before a real name is saved.
        assertEquals(driver.current().getString(R.string.input_username), toast());
        driver.waitFor(1100);
        run("type et_nickname Alice W", "click tv_right");
        driver.waitFor(1500);
        // The saved nickname shows on the personal page and is stored as the cloud user's
        // lastname. It still shows after going back.
        assertEquals("Alice W", text("tv_nickname"));
        synchronized (Cloud.get()) {
            assertEquals("Alice W", Cloud.get().userByEmail("alice@example.com").lastname);
        }
        run("back");
        assertEquals("Alice W", text("tv_nickname"));
    }

    @Test
    public void changePasswordNeedsTheOldOneThenTheNewOneSignsIn() throws Exception {
        mine();
        run("click btn_setting", "click uil_password", "type et_old_password wrongPass1", "type et_new_password NewPassw0rd",
                "type et_confirm_password NewPassw0rd", "click btn_confirm");
        driver.waitFor(1500);
        assertTrue(driver.current() instanceof ChangePasswordActivity);
        // With the right old password the app returns to sign-in, and only the new password then
        // reaches MainActivity.
        run("type et_old_password Passw0rd1", "click btn_confirm");
        waitForScreen(SignInActivity.class);
        signIn("NewPassw0rd");
    }

    @Test
    public void signOutThenBackLeavesTheApp() throws Exception {
        mine();
        // button1 is the dialog's positive button, which confirms the sign-out.
        run("click btn_setting", "click btn_signout", "click button1");
        waitForScreen(SignInActivity.class);
        run("back");
        // After sign-out the sign-in screen is the only one left, so back leaves no screen at all.
        assertNull(driver.current());
    }

    @Test
    public void deleteAccountRemovesSharesAndAccountAndSignInFails() throws Exception {
        String id;
        synchronized (Cloud.get()) {
            // The id is read before the account is deleted, because afterwards userByEmail returns
            // null.
            id = Cloud.get().userByEmail("alice@example.com").id;
        }
        mine();
        run("click btn_setting", "click uil_destroy", "click button1");
        driver.waitFor(2000);
        waitForScreen(SignInActivity.class);
        synchronized (Cloud.get()) {
            assertNull(Cloud.get().userByEmail("alice@example.com"));
            for (Cloud.Share s : Cloud.get().shares.values()) {
                // No share in the cloud may still name the deleted user as owner.
                assertFalse(id.equals(s.ownerId));
            }
        }
        run("type userNameEditText alice@example.com", "type passwordEditText Passw0rd1", "click buttonSignIn");
        driver.waitFor(2000);
        // The old credentials must no longer sign in, so SignInActivity stays on top.
        assertTrue(driver.current() instanceof SignInActivity);
    }
}
