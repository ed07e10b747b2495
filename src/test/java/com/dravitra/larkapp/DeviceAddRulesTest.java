/*
 * Checks the rules the add-device jobs depend on, under Robolectric: the connected SSID and 5 GHz
 * check as StartDriver.phoneWifi switches networks, SunAirKiss picking the one answer that carries
 * its random value out of many UDP replies, LarkDeviceManager.airkissConfig turning a start that
 * cannot bind its port into an APConfigError, and the app's own WifiUtil joining an open network.
 * The AirKiss tests steer SunAirKiss onto loopback sockets through JVM-wide lark.airkiss.* system
 * properties, so a value one test sets stays visible to later tests until it is cleared.
 */
package com.dravitra.larkapp;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravitra.larkairkiss.SunAirKiss;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.others.APConfigError;
import com.peltebex.larksdkcommon.utils.WifiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, the rules the add-device jobs rest on: the phone's Wi-Fi checks and SunAirKiss's answer handling. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddRulesTest {

    @Test
    public void wifiNameAndFiveGigahertzCheckFollowTheConnection() {
        assertEquals("", WifiUtil.getConnectWifiSsid());      // not on Wi-Fi: "<unknown ssid>"
        StartDriver.phoneWifi("HomeNet", 2437);
        assertEquals("HomeNet", WifiUtil.getConnectWifiSsid());
        // 2437 MHz is 2.4 GHz channel 6, so the 5 GHz check is false; the 5180 MHz used next is 5
        // GHz channel 36.
        assertFalse(WifiUtil.is5GHzWifi());
        StartDriver.phoneWifi("HomeNet-5G", 5180);
        assertEquals("HomeNet-5G", WifiUtil.getConnectWifiSsid());
        assertTrue(WifiUtil.is5GHzWifi());
    }

    @Test
    public void airKissTakesTheAnswerWithItsRandomValueAndReadsDsnAndToken() throws Exception {
        // device, bound to loopback, plays the device: it receives what SunAirKiss sends and sends
        // the answers back. free is opened only to learn an unused port and is closed at once, so
        // SunAirKiss can bind that port to listen on; the second close made by try-with-resources
        // has no effect.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
             DatagramSocket free = new DatagramSocket(0)) {
            int recvPort = free.getLocalPort();
            free.close();
            System.setProperty("lark.airkiss.host", "127.0.0.1");
            System.setProperty("lark.airkiss.sendPort", String.valueOf(device.getLocalPort()));
            System.setProperty("lark.airkiss.recvPort", String.valueOf(recvPort));
            // Slots the callbacks write: 0 the DSN, 1 the token, 2 the failure code's name; an
            // array, because the anonymous class can only capture effectively final locals.
            final String[] got = new String[3];
            SunAirKiss kiss = new SunAirKiss();
            kiss.setTimeout(5000);
            // start only reports whether the job began; the DSN and token arrive later through the
            // callback.
            assertEquals(SunAirKiss.SunResultCode.SunResultCodeSuccess, kiss.start(RuntimeEnvironment.getApplication(), "HomeNet", "pw",
                    new SunAirKiss.Callback() {
                        @Override
                        public void SunAirkissFailed(SunAirKiss.SunResultCode code, String msg) {
                            got[2] = code.name();
                        }

                        @Override
                        public void SunAirkissSuccess(String dsn, String token) {
                            got[0] = dsn;
                            got[1] = token;
                        }
                    }));
            // Blocks, with no timeout set, until the first packet arrives, so the replies go out
            // only after SunAirKiss has started sending.
            device.receive(new DatagramPacket(new byte[1500], 1500));     // the packets arrive here
            byte[] dsn = "AC000W000000004".getBytes(StandardCharsets.UTF_8);
            byte[] token = "a1b2c3".getBytes(StandardCharsets.UTF_8);
            // an answer for each possible random value: only the one carrying the phone's value counts
            for (int r = 0; r < 128; r++) {
                // Reply layout: random value, DSN length, DSN bytes, token length, token bytes;
                // here 3 + 15 + 6 = 24 bytes, with the DSN in bytes 2–16, the token length at 17
                // and the token in 18–23.
                byte[] reply = new byte[3 + dsn.length + token.length];
                reply[0] = (byte) r;
                reply[1] = (byte) dsn.length;
                System.arraycopy(dsn, 0, reply, 2, dsn.length);
                reply[2 + dsn.length] = (byte) token.length;
                System.arraycopy(token, 0, reply, 3 + dsn.length, token.length);
                device.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), recvPort));
                // UDP does not guarantee delivery; the short gap gives the listener time to read
                // each datagram before the next one comes.
                Thread.sleep(2);
            }
            // Robolectric runs main-looper tasks only when the test idles the looper, so each turn
            // both waits and delivers anything posted there; the loop stops as soon as either
            // callback has written its slot, or after about 100 × 50 ms = 5 s.
            for (int i = 0; i < 100 && got[0] == null && got[2] == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("AC000W000000004", got[0]);
            assertEquals("a1b2c3", got[1]);
        } finally {
            System.clearProperty("lark.airkiss.host");
            System.clearProperty("lark.airkiss.sendPort");
        }
    }

    @Test
    public void airKissThatCannotStartIsReportedAsAFailedStep() throws Exception {
        // taken holds the port that recvPort names, so SunAirKiss cannot bind it and the job
        // cannot start.
        try (DatagramSocket taken = new DatagramSocket(0)) {
            System.setProperty("lark.airkiss.recvPort", String.valueOf(taken.getLocalPort()));
            // test() subscribes a TestObserver; await returns true only if the stream ended within
            // 5 s, and the error must then be an APConfigError with code 1.
            TestObserver<Integer> result = LarkDeviceManager.airkissConfig("HomeNet", "pw", 60).test();
            assertTrue(result.await(5, TimeUnit.SECONDS));
            result.assertError(e -> e instanceof APConfigError && ((APConfigError) e).getCode() == 1);
        }
    }

    @Test
    public void joiningAnOpenNetworkSetsNoKeyAndIsJoinedWhenTheWaitEnds() {
        LarkConfigManager.applyOemInfo(null);   // the SDK as the splash screen starts it
        StartDriver.phoneWifi("OpenCafe", 2437);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult open = wifi.getScanResults().get(0);
        // Capabilities of "[ESS]" carry no WPA or WEP marker, which makes the network open, so
        // connectWifi has to choose KeyMgmt.NONE.
        open.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(open));
        final String[] got = new String[1];
        new com.dravitra.larkapp.refactor.WifiUtil().connectWifi(RuntimeEnvironment.getApplication(), "OpenCafe", "", 1, new com.dravitra.larkapp.refactor.WifiUtil.WifiConnectListener() {
            @Override
            public void connectSuccess(String ssid) {
                got[0] = "joined " + ssid;
            }

            @Override
            public void connectFailed(String ssid, Object error) {
                got[0] = "failed " + ssid;
            }
        });
        // The configuration is checked before the looper is idled, so connectWifi must add it
        // during the call itself; only the success or failure report waits for the looper.
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertFalse(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the phone is on OpenCafe when the wait ends
        assertEquals("joined OpenCafe", got[0]);
    }
}
