/*
 * Drives the add-device screens end to end the way a user would, against a StandInCloud loaded
 * from device-add-state.json. Before each test, the cloud starts, AirKiss gets a free receive
 * port, and a fresh StartDriver signs in through the login screen and waits for home's add_device
 * button. The tests then click and type by text or view id through driver commands, and they check
 * the server side through owner(), which reads the cloud's device table under its lock. After each
 * test, stopDevice stops every AirKissDevice that an "airkiss" command started.
 */
package com.dravitra.larkapp;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.ConnectDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddPresenter;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddView;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddPresenter;
import com.dravitra.larkapp.device.ScanShareActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.AddZigbeeGatewayDeviceActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.RegisterGatewayActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigbeeGatewayStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.DatagramSocket;

import standin.airkiss.AirKissDevice;
import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 6, adding devices: product categories, AP mode, AirKiss, registering by DSN, the Zigbee gateway and its
 * sub-devices (src/test/resources/device-add-state.json), through the screens as a user takes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DeviceAddTest {
    /**
     * DSNs the tests look up in the cloud's device table; owner() throws a NullPointerException
     * for a DSN that the table does not hold.
     */
    static final String AP_PLUG = "AC000W000000003";
    static final String AIRKISS_BULB = "AC000W000000004";
    static final String GATEWAY = "AC000G000000010";
    static final String WALL_SWITCH = "AC000N000000012";
    static final String DOOR_SENSOR = "AC000N000000011";

    /**
     * A new driver is built for each test, so no screen state carries over except what the static
     * preferences keep.
     */
    StartDriver driver;

    @Before
    public void startCloud() throws Exception {
        // The state file is read from the test resources as a file path, which only works while
        // the resources lie on disk; the cloud has to be up before the app starts so that sign-in
        // reaches it.
        StandInCloud.start(0, new File(DeviceAddTest.class.getResource("/device-add-state.json").toURI()).getPath());
        // The socket is opened only to learn an unused port and is closed when the block ends,
        // leaving the port free for the AirKiss receiver to bind.
        try (DatagramSocket free = new DatagramSocket(0)) {
            System.setProperty("lark.airkiss.recvPort", String.valueOf(free.getLocalPort()));
        }
        Controller.saveAutoSignin(false);  // an earlier test's sign-in is kept in the static preferences
        driver = new StartDriver();
        driver.start();
        // The long waits cover app start and then sign-in; the final short wait lets the home
        // screen settle before a test clicks anything.
        waitUntil("userNameEditText", 30000);
        driver.command("type userNameEditText alice@example.com");
        driver.command("type passwordEditText_et Passw0rd1");
        driver.command("click buttonSignIn");
        waitUntil("add_device", 30000);
        driver.waitFor(500);
    }

    @After
    public void stopDevice() {
        // Stops the devices that "airkiss" commands started, so none of them is left to answer in
        // a later test.
        AirKissDevice.stopAll();
    }

    /**
     * Reads under the Cloud instance's lock, as every cloud read in these tests does; a null owner
     * means the device is not bound to anyone.
     */
    static String owner(String dsn) {
        synchronized (Cloud.get()) {
            return Cloud.get().devices.get(dsn).owner;
        }
    }

    /**
     * Polls every 200 ms, so ms = 5000 gives at most 25 waits; the closing assertion checks once
     * more and names the missing text when it fails.
     */
    private void waitUntil(String text, long ms) {
        for (long t = 0; t < ms && driver.find(text) == null; t += 200) {
            driver.waitFor(200);
        }
        assertNotNull("not shown: " + text, driver.find(text));
    }

    @Test
    public void categoriesComeFromTheMakerAreCachedAndLeadByConnectType() throws Exception {
        driver.command("click add_device");
        driver.waitFor(1500);
        assertTrue(driver.current() instanceof DeviceCategoryListActivity);
        for (String s : new String[]{"Sockets", "Lights", "Gateways", "Sensors", "Smart plug", "Smart bulb"}) {
            assertNotNull(s, driver.find(s));
        }
        // Only the English list is cached after loading; the Chinese key stays empty.
        assertTrue(Controller.getDeviceList("add_device_list_english").contains("Smart plug"));
        assertTrue(TextUtils.isEmpty(Controller.getDeviceList("add_device_list_chinese")));

        driver.command("click Smart plug");          // Wi-Fi, AP mode
        assertTrue(driver.current() instanceof APDeviceAddActivity);
        driver.command("back");
        driver.command("click Smart bulb");          // Wi-Fi, AirKiss
        assertTrue(driver.current() instanceof AirkissDeviceAddActivity);
        driver.command("back");
        driver.command("click Zigbee gateway");      // share code: the scanner
        assertTrue(driver.current() instanceof ScanShareActivity);
        driver.command("back");

        // the maker's server is gone: the cached list still shows
        driver.command("back");
        // The screen is back on home before the cloud stops, so reopening the list can only show
        // the cached categories.
        StandInCloud.stop();
        driver.command("click add_device");
        driver.waitFor(1000);
        assertNotNull(driver.find("Smart bulb"));
    }

    @Test
    public void apModeRegistersTheDeviceAndShowsItOnHome() throws Exception {
        // Puts the phone on HomeNet, which the Wi-Fi chooser then prefills as the SSID.
        driver.command("wifi HomeNet");
        driver.command("click add_device");
        driver.waitFor(1000);
        driver.command("click Smart plug");
        driver.command("click ck_how_to_config");
        driver.command("click btn_bottom");
        // Grants the permission prompt that the next step raises.
        driver.command("allow");
        assertTrue(driver.current() instanceof ChooseDeviceWifiActivity);
        assertEquals("HomeNet", ((TextView) driver.find("tv_wifi_ssid")).getText().toString());
        driver.command("type et_wifi_password homepass123");
        driver.command("click tv_next");
        assertTrue(driver.current() instanceof ConnectDeviceWifiActivity);
        driver.command("wifi Ayla-0a1b2c3d4e5f");   // joined the device's hotspot in the system settings
        assertTrue(driver.current() instanceof APDeviceAddActivity);
        // Waits up to 15 s for the device to be configured and registered.
        waitUntil("Done", 15000);

        // Registration binds the device to an owner and gives it a time zone in the cloud.
        assertNotNull(owner(AP_PLUG));
        synchronized (Cloud.get()) {
            assertNotNull(Cloud.get().devices.get(AP_PLUG).timeZone);
        }
        // The entered password is kept in the "sava_wifi" preferences under the SSID as key.
        assertEquals("homepass123", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sava_wifi", Context.MODE_PRIVATE).getString("HomeNet", null));
        driver.command("click Done");
        driver.waitFor(2000);
        assertTrue(driver.current() instanceof MainActivity);
        // Home lists the new device by its product name.
        waitUntil("Smart plug", 10000);
    }

    @Test
    public void apModeListsTheScannedNetworksAndAPickedOneAsksForItsPassword() throws Exception {
        driver.command("wifi HomeNet");
        driver.command("click add_device");
        driver.waitFor(1000);
        driver.command("click Smart plug");
        // The presenter is built and attached by hand to run the access-point scan directly; it is
        // detached at the end so it does not keep holding the activity.
        APDeviceAddPresenter presenter = new APDeviceAddPresenter();
        presenter.attachView((APDeviceAddActivity) driver.current());
        presenter.scanForAssessPoints();
        waitUntil("HomeNet", 5000);
        driver.command("click HomeNet");
        // Picking a scanned network opens the password field, with the SSID as the title.
        assertNotNull(driver.find("et_wifi"));
        assertEquals("HomeNet", ((TextView) driver.find("tv_title")).getText().toString());
        presenter.detachView();
    }

    @Test
    public void airKissSendsTheWifiToTheDeviceWhichJoinsAndIsRegistered() throws Exception {
        driver.command("wifi HomeNet");
        // Starts an AirKissDevice for the bulb's DSN, which stopDevice stops again after the test.
        driver.command("airkiss " + AIRKISS_BULB);
        driver.command("click add_device");
        driver.waitFor(1000);
        driver.command("click Smart bulb");
        driver.command("click ck_how_to_config");
        driver.command("click btn_bottom");
        driver.command("allow");
        driver.command("type et_wifi_password homepass123");
        driver.command("click tv_next");
        // AirKiss is given 20 s, longer than AP mode's 15 s.
        waitUntil("Done", 20000);
        assertNotNull(owner(AIRKISS_BULB));
        driver.command("click Done");
        driver.waitFor(2000);
        assertTrue(driver.current() instanceof MainActivity);
        waitUntil("Smart bulb", 10000);
    }

    @Test
    public void airKissWithAWrongPasswordGetsNoAnswerAndOffersRetry() throws Exception {
        driver.command("wifi HomeNet");
        driver.command("airkiss " + AIRKISS_BULB);
        driver.command("click add_device");
        driver.waitFor(1000);
        driver.command("click Smart bulb");
        FragmentActivity screen = (FragmentActivity) driver.current();
        // The AirKiss screen's view is the fragment in content_frame; a second presenter attached
        // to it lets the test call startconf with a short timeout.
        AirkissDeviceAddView view = (AirkissDeviceAddView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AirkissDeviceAddPresenter presenter = new AirkissDeviceAddPresenter();
        presenter.attachView(view);
        presenter.startconf("HomeNet", "wrongpass", 3);   // 3 s without an answer
        // An 8 s wait leaves a margin over the 3 s timeout before Retry must show.
        waitUntil("Retry", 8000);
        // No answer means no registration: the bulb stays without an owner.
        assertNull(owner(AIRKISS_BULB));
        presenter.detachView();
    }

    @Test
    public void registersAGatewayByTypedAndByScannedDsn() throws Exception {
        driver.command("click add_device");
        driver.waitFor(1000);
        driver.command("click iv_input_dsn_code");
        driver.command("type et_input AC000G000000020");
        driver.command("click tv_sure");
        waitUntil("Device bound", 5000);
        assertNotNull(owner("AC000G000000020"));
        // The finish button leaves the register screen so that the scanner path can start from
        // home.
        driver.command("click tv_gateway_register_finish");

        driver.command("click iv_scan_dsn_code");
        driver.command("allow");
        driver.command("scan Lark_DSN:AC000G000000021");   // no "##": not a DSN code, the scanner stays
        assertTrue(driver.current() instanceof ScanShareActivity);
        driver.command("scan Lark_DSN:AC000G000000021##");
        // A code that ends in "##" leads straight to registration.
        assertTrue(driver.current() instanceof RegisterGatewayActivity);
        waitUntil("Device bound", 5000);
        assertNotNull(owner("AC000G000000021"));
        driver.command("click tv_gateway_register_finish");
        driver.waitFor(500);
        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void zigbeeGatewayAddsAWaitingSubDeviceAndRemovesANode() throws Exception {
        waitUntil("Zigbee gateway", 10000);
        driver.command("click Zigbee gateway");
        driver.waitFor(1000);
        assertTrue(driver.current() instanceof ZigbeeGatewayStatusActivity);
        assertNotNull(driver.find("Gateway online"));
        // The count uses full-width parentheses, matching the app's text exactly.
        assertNotNull(driver.find("Bound devices（1）"));

        driver.command("click iv_add_device");
        driver.waitFor(1000);
        driver.command("click Wall switch");
        assertTrue(driver.current() instanceof AddZigbeeGatewayDeviceActivity);
        waitUntil("Done", 10000);
        assertNotNull(owner(WALL_SWITCH));
        synchronized (Cloud.get()) {
            // While adding a sub-device, the gateway's zb_join_enable property is written as
            // 100000.
            assertEquals(100000, ((Number) Cloud.get().devices.get(GATEWAY).props.get("zb_join_enable").value).intValue());
        }
        driver.command("click tv_finish");
        driver.waitFor(1000);
        assertTrue(driver.current() instanceof ZigbeeGatewayStatusActivity);
        assertNotNull(driver.find("Bound devices（2）"));

        driver.command("click delete");                // the first row: Door sensor
        driver.waitFor(2000);
        assertNotNull(driver.find("Bound devices（1）"));
        // Removing a node unbinds it in the cloud as well as from the list.
        assertNull(owner(DOOR_SENSOR));

        // the gateway's join window is still open: the removed node waits and is taken up first, then join opens again
        driver.command("click iv_add_device");
        driver.waitFor(1000);
        driver.command("click Wall switch");
        waitUntil("fl_progressBar2", 5000);           // step 1 (join enable on the gateway) done
        // The waiting door sensor is bound again as soon as join is enabled.
        assertNotNull(owner(DOOR_SENSOR));
    }
}
