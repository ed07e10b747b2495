/*
 * Drives sign-in, automatic sign-in, sign-up and password reset, by e-mail and by phone, through
 * StartDriver. Tests check toasts, screens and the users and groups StandInCloud stores.
 * freshStart is also used by the other account tests. It re-arms ButterKnife's click debounce,
 * clears both utilcode preference stores and restarts the cloud from accounts-state.json, so every
 * test starts signed out with the same accounts. setUp then launches the driver; tests read
 * verification codes back with StandInCloud.lastCode, and tearDown resets the RxJava computation
 * scheduler that one test replaces.
 */
package com.dravitra.larkapp;

import android.widget.TextView;

import com.dravitra.larkapp.login.ForgotPassword2Activity;
import com.dravitra.larkapp.login.SignUpInnerActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.ForgotPassword3Activity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 3, accounts: sign in, automatic sign-in, sign up and password reset, by e-mail and by phone, through the driver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountsTest {
    private StartDriver driver;

    @Before
    public void setUp() throws Exception {
        freshStart();
        driver = new StartDriver();
        driver.start();
        // 2.5 s of driver time lets the launch reach the sign-in screen before any command.
        driver.waitFor(2500);
    }

    /** Fresh preferences and click debounce, and the stand-in cloud with accounts-state.json. */
    static void freshStart() throws Exception {
        // ButterKnife's click debounce is re-armed on the main looper, which a test ending right after a click drops
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        // The field is static, hence null as the instance.
        armed.setBoolean(null, true);
        // the saved account, country and sign-in type are kept in preferences that utilcode caches across tests
        com.blankj.utilcode.util.SPUtils.getInstance().clear();
        // The SDK keeps its own named store, which must be cleared as well as the default one.
        com.blankj.utilcode.util.SPUtils.getInstance("LARK_SDK_COMMON_SP").clear();
        // getResource(...).getFile() turns the classpath resource into the path of the state file
        // on disk.
        StandInCloud.start(0, AccountsTest.class.getResource("/accounts-state.json").getFile());
    }

    @After
    public void tearDown() {
        // Puts back the default computation scheduler that phoneSignUpBySmsCodeWithResend
        // replaced, so later tests' timers run on real time.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    private String toast() {
        // String.valueOf turns the toast's CharSequence into a String comparable with getString's
        // result.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String text(int id) {
        return driver.current().getString(id);
    }

    /** Waits until the current screen is of that class (sign-in goes through several servers). */
    private void waitForScreen(Class<?> screen) {
        // At most 40 polls of 250 ms, about 10 s of driver time; the assert names the screen
        // actually reached.
        for (int i = 0; i < 40 && !screen.isInstance(driver.current()); i++) {
            driver.waitFor(250);
        }
        assertTrue("on " + driver.current(), screen.isInstance(driver.current()));
    }

    private int scenesOf(String email) {
        Cloud c = Cloud.get();
        synchronized (c) {
            // The account must exist in the cloud, as userByEmail's result is used directly.
            String id = c.userByEmail(email).id;
            int n = 0;
            for (Cloud.Group g : c.groups.values()) {
                // Counts groups that user owns whose stored name JSON carries groupType 1; after a
                // first e-mail sign-in this gives the 4 default scenes.
                n += id.equals(g.ownerId) && g.name.contains("\"groupType\":1") ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void emailSignInChecksFieldsThenReachesMainWithDefaultScenes() throws Exception {
        // An empty user name is refused before any request, then an empty password with its own
        // toast.
        run("type userNameEditText ", "click buttonSignIn");
        assertEquals(text(R.string.input_correct_name_hint), toast());
        run("type userNameEditText alice@example.com", "type passwordEditText ", "click buttonSignIn");
        assertEquals(text(R.string.password_required), toast());

        run("type passwordEditText wrongPass1", "click buttonSignIn");
        // The wrong password needs a cloud round trip, so the test waits 2 s before checking it
        // stayed on sign-in.
        driver.waitFor(2000);
        assertTrue(driver.current() instanceof SignInActivity);
        assertEquals(text(R.string.invalid_email_password), toast());

        run("type passwordEditText Passw0rd1", "click buttonSignIn");
        waitForScreen(MainActivity.class);
        assertNotNull(LarkAuthProvider.getsAccessToken());
        assertEquals(4, scenesOf("alice@example.com"));
    }

    @Test
    public void phoneSignInThenAutomaticSignInOnNextStart() throws Exception {
        run("type userNameEditText 13800000000", "type passwordEditText Passw0rd1", "click buttonSignIn");
        waitForScreen(MainActivity.class);
        // A phone sign-in is recorded as not an e-mail one.
        assertFalse(LarkSessionManager.isEmailLogin());

        run("back");
        // back leaves the main screen and launch starts the app again; the saved account reaches
        // the main screen without typing.
        run("launch");
        driver.waitFor(2500);
        waitForScreen(MainActivity.class);
    }

    @Test
    public void emailSignUpConfirmsByMailedTokenAndSignsIn() throws Exception {
        run("click signUpTextView", "type account carol@example.com", "type passwordEditText abcdefgh", "click buttonSignIn");
        // Checks run in order: the password format first, then the terms box, before any request
        // is sent.
        assertEquals(text(R.string.password_format), toast());
        run("type passwordEditText Abcdefg12", "click buttonSignIn");
        assertEquals(text(R.string.agree_terms_and_policies), toast());
        run("click chb_terms", "click buttonSignIn");
        driver.waitFor(1500);
        // button1, the dialog's positive button, opens the code screen.
        run("click button1");
        assertTrue(driver.current() instanceof SignUpInnerActivity);

        // lastCode gives the code the cloud last sent to that address.
        run("type et_check_code " + StandInCloud.lastCode("carol@example.com"), "click btn_confirm");
        waitForScreen(MainActivity.class);
    }

    @Test
    public void emailSignUpOfKnownAccountsGoesTheCodesWays() throws Exception {
        // already confirmed: the dialog's Cancel opens sign-in with the e-mail filled in
        run("click signUpTextView", "type account alice@example.com", "type passwordEditText Abcdefg12", "click chb_terms",
                "click buttonSignIn");
        driver.waitFor(1500);
        // For an account already confirmed, button2 of the dialog returns to sign-in with the
        // e-mail filled in.
        run("click button2");
        assertTrue(driver.current() instanceof SignInActivity);
        assertEquals("alice@example.com", ((TextView) driver.find("userNameEditText")).getText().toString());

        // taken but not confirmed: the mail is sent again and the code screen opens
        run("back", "type account dave@example.com", "click buttonSignIn");
        driver.waitFor(1500);
        assertEquals(text(R.string.account_un_actived), toast());
        assertTrue(driver.current() instanceof SignUpInnerActivity);
        assertNotNull(StandInCloud.lastCode("dave@example.com"));
    }

    @Test
    public void phoneSignUpBySmsCodeWithResend() throws Exception {
        // the resend countdown's clock
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler becomes the test clock, so the resend countdown moves only
        // when advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        run("click signUpTextView", "type account 13900000000", "type passwordEditText Abcdefg12", "click chb_terms",
                "click buttonSignIn");
        driver.waitFor(1500);
        assertTrue(driver.current() instanceof SignUpInnerActivity);
        String first = StandInCloud.lastCode("13900000000");
        assertFalse(driver.find("tv_resend").isEnabled());

        // Advancing 60 s ends the countdown and enables resend.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        driver.waitFor(100);
        assertTrue(driver.find("tv_resend").isEnabled());
        run("click tv_resend");
        driver.waitFor(1500);
        String second = StandInCloud.lastCode("13900000000");
        assertNotEquals(first, second);

        // After a resend the first code is refused and the code screen stays; only the second one
        // signs in.
        run("type et_check_code " + first, "click btn_confirm");
        driver.waitFor(1500);
        assertTrue(driver.current() instanceof SignUpInnerActivity);
        run("type et_check_code " + second, "click btn_confirm");
        waitForScreen(MainActivity.class);
    }

    @Test
    public void emailPasswordResetThenOnlyTheNewPasswordSignsIn() throws Exception {
        // With forgot_password ticked, the sign-in button asks for a reset code.
        run("type userNameEditText alice@example.com", "click forgot_password", "click buttonSignIn");
        driver.waitFor(1500);
        run("click button1");
        assertTrue(driver.current() instanceof ForgotPassword2Activity);
        run("type et_check_code " + StandInCloud.lastCode("alice@example.com"), "click btn_confirm");
        assertTrue(driver.current() instanceof ForgotPassword3Activity);
        // Differing passwords give a toast and no request.
        run("type et_new_password Newpass123", "type et_confirm_password Newpass124", "click btn_confirm");
        assertEquals(text(R.string.layout_password_not_same), toast());
        run("type et_confirm_password Newpass123", "click btn_confirm");
        waitForScreen(MainActivity.class);

        // Auto sign-in is turned off, so the relaunch stops on the sign-in screen, where the old
        // password now fails.
        com.dravitra.larkapp.refactor.Controller.saveAutoSignin(false);
        run("back", "launch");
        driver.waitFor(2500);
        run("type passwordEditText Passw0rd1", "click buttonSignIn");
        driver.waitFor(2000);
        assertTrue(driver.current() instanceof SignInActivity);
        assertEquals(text(R.string.invalid_email_password), toast());
    }

    @Test
    public void phonePasswordResetBySmsCode() throws Exception {
        run("type userNameEditText 13700000000", "click forgot_password", "click buttonSignIn");
        driver.waitFor(1500);
        // A phone number the cloud does not know gets the no-such-user toast.
        assertEquals(text(R.string.user_is_not_exists), toast());

        run("type userNameEditText 13800000000", "click buttonSignIn");
        driver.waitFor(1500);
        run("type et_check_code " + StandInCloud.lastCode("13800000000"), "click btn_confirm",
                "type et_new_password Newpass123", "type et_confirm_password Newpass123", "click btn_confirm");
        waitForScreen(MainActivity.class);
        synchronized (Cloud.get()) {
            // The new password is stored in the cloud for that phone number.
            assertEquals("Newpass123", Cloud.get().userByPhone("13800000000").password);
        }
    }
}
