/*
 * Robolectric tests of the main screen, driven through StartDriver against a StandInCloud loaded
 * from home-state.json. Each test signs in as one of that file's users and checks the tabs, the
 * cards and room pages, switching, how groups are filed and the local switch state, reading both
 * the views and the cloud's stored values. start and close run around every test and are reused by
 * RoomsTest and SmartTest. They clear MainActivity's static device and group lists and the sticky
 * EventBus events, so no earlier test's data leaks in. Cloud state is only read or written inside
 * synchronized blocks on Cloud.get().
 */
package com.dravitra.larkapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.famiry.home.UpdateHomeNameActivity;
import com.dravitra.larkapp.famiry.wedget.GroupDeviceAdapter;
import com.dravitra.larkapp.me.refactor.MineFragment;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.SmartListBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.Cloud;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, the main screen and home: tabs and the load contract, the cards and room tabs, switching devices and
 * device groups, the home name and the data the screen loads (src/test/resources/home-state.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeTest {
    /**
     * DSNs from home-state.json. Switching the "Both plugs" group card turns both PLUG and
     * HALL_PLUG on, as the group-switch test checks.
     */
    static final String PLUG = "AC000W000000001";
    static final String HALL_PLUG = "AC000W000000004";
    static final String LAMP = "AC000W000000002";

    StartDriver driver;

    @Before
    public void startCloud() throws Exception {
        driver = start();
    }

    @After
    public void closeApp() {
        close(driver);
    }

    /** A fresh cloud from home-state.json, and nothing left of an earlier test's main screen. */
    static StartDriver start() throws Exception {
        // The resource URL goes through toURI and File, so any escaped characters in the classpath
        // path are decoded before the path reaches the cloud.
        StandInCloud.start(0, new File(HomeTest.class.getResource("/home-state.json").toURI()).getPath());
        // signIn and the reload test both wait for a sticky String event, so a sticky event left
        // by an earlier test would end those waits at once.
        EventBus.getDefault().removeAllStickyEvents();
        // the saved sign-in of an earlier test would sign in by itself
        Controller.saveAutoSignin(false);
        // These lists are static on MainActivity and outlive its instances. Without clearing them,
        // counts such as the 4 scenes and 2 rooms in groupsAreFiledByTheirType would also include
        // the previous test's groups.
        MainActivity.getAllDevices().clear();
        MainActivity.getSceneGroups().clear();
        MainActivity.getNormalGroups().clear();
        MainActivity.getSmartGroups().clear();
        MainActivity.getDeviceGroups().clear();
        return new StartDriver();
    }

    /** Closes the screens, so that they stop listening for events. */
    static void close(StartDriver driver) {
        // Finishes whatever screen is on top and waits briefly before checking again. The loop
        // ends when current() reports no screen.
        while (driver.current() != null) {
            driver.current().finish();
            driver.waitFor(10);
        }
    }

    /** Starts the app, signs in and waits until home shows the loaded data. */
    static void signIn(StartDriver driver, String email) throws Exception {
        // The sign-in fields may take a while to appear, so this polls up to 50 times, 100 ms
        // apart, before typing.
        driver.start();
        for (int i = 0; i < 50 && driver.find("userNameEditText") == null; i++) {
            driver.waitFor(100);
        }
        driver.command("type userNameEditText " + email);
        driver.command("type passwordEditText_et Passw0rd1");
        driver.command("click buttonSignIn");
        // Sign-in counts as done only when MainActivity is on top and a sticky String has been
        // posted; the reload test shows this is "RawDataReceived" after a load. The loop allows at
        // most 100 polls of 100 ms, then gives 500 ms more before asserting the main screen.
        for (int i = 0; i < 100 && !(driver.current() instanceof MainActivity && EventBus.getDefault().getStickyEvent(String.class) != null); i++) {
            driver.waitFor(100);
        }
        driver.waitFor(500);
        assertTrue(driver.current() instanceof MainActivity);
    }

    /**
     * Reads the stored value straight from the cloud under its lock. A DSN or property the cloud
     * lacks ends in a NullPointerException. The switching tests compare the result against the
     * Integers 1 and 0.
     */
    static Object cloudValue(String dsn, String property) {
        synchronized (Cloud.get()) {
            return Cloud.get().devices.get(dsn).props.get(property).value;
        }
    }

    /** The cards of the home page list that is showing first (the "All devices" page unless a tab was picked). */
    static List<AbstractCardItemBean> cards(StartDriver driver) {
        RecyclerView list = (RecyclerView) driver.find("recycler_view");
        // The copy keeps later adapter updates from changing the list a test is already checking.
        return new ArrayList<>(((GroupDeviceAdapter) list.getAdapter()).getData());
    }

    static String cardState(StartDriver driver, String name) {
        // Climbs from the view that shows the card's name through its parents until one contains
        // R.id.state. That first ancestor is taken as the card.
        View card = driver.find(name);
        while (card.findViewById(R.id.state) == null) {
            card = (View) card.getParent();
        }
        return ((TextView) card.findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void mainScreenHasConfiguredTabsAndReloadsOnRequest() throws Exception {
        // Three bottom tabs must exist, Mine must show a visible MineFragment, and a room added
        // straight to the cloud must appear after a reload request.
        signIn(driver, "alice@example.com");
        assertTrue(driver.find("Home") != null && driver.find("Smart") != null && driver.find("Mine") != null);
        driver.command("click Mine");
        MainActivity main = (MainActivity) driver.current();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isVisible()));
        driver.command("click Home");

        // a room made elsewhere appears once a screen asks for a reload
        synchronized (Cloud.get()) {
            Cloud.Group g = new Cloud.Group();
            g.key = Cloud.get().newKey();
            g.ownerId = Cloud.get().userByEmail("alice@example.com").id;
            // Rooms are stored with a JSON name. groupType 2 is filed as a room here, which takes
            // the room count from 2 to 3.
            g.name = "{\"groupName\":\"Garden\",\"groupType\":2,\"groupTime\":1,\"param\":{}}";
            Cloud.get().groups.put(g.key, g);
        }
        // Removing the sticky String first lets the loop below tell the new load's event apart
        // from the one posted at sign-in.
        EventBus.getDefault().removeStickyEvent(String.class);
        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        for (int i = 0; i < 50 && EventBus.getDefault().getStickyEvent(String.class) == null; i++) {
            driver.waitFor(100);
        }
        assertEquals("RawDataReceived", EventBus.getDefault().getStickyEvent(String.class));
        driver.waitFor(300);
        // The two rooms from home-state.json plus Garden.
        assertEquals(3, MainActivity.getNormalGroups().size());
        assertTrue(driver.find("Garden") != null);
    }

    @Test
    public void homeShowsGroupAndDeviceCardsAndOneTabPerRoom() throws Exception {
        signIn(driver, "alice@example.com");
        List<AbstractCardItemBean> all = cards(driver);
        // For alice, the group card comes first and the five device cards follow in the order
        // below.
        assertEquals("Both plugs", ((DeviceGroupCardItemBean) all.get(0)).getDeviceGroupBean().getShowName());
        List<String> devices = new ArrayList<>();
        for (AbstractCardItemBean card : all.subList(1, all.size())) {
            devices.add(((NormalDeviceCardItemBean) card).getLarkDevice().getProduct_name());
        }
        assertEquals(List.of("Living room plug", "Hall plug", "Desk lamp", "Zigbee gateway", "Wall switch"), devices);
        // An online plug shows its switch state, an offline device shows Offline, and the gateway
        // shows Online instead of On or Off.
        assertEquals("Off", cardState(driver, "Living room plug"));
        assertEquals("Offline", cardState(driver, "Desk lamp"));
        assertEquals("Online", cardState(driver, "Zigbee gateway"));
        // the maker's product icon of each pid
        LarkDevice plug = ((NormalDeviceCardItemBean) all.get(1)).getLarkDevice();
        // The icon URL is the cloud URL system property followed by the product's icon path. The
        // group card reuses the plug's icon.
        assertEquals(System.getProperty("lark.cloud.url") + "/files/icons/SN1-PLUG.png", plug.getIcon_url());
        assertEquals(plug.getIcon_url(), ((DeviceGroupCardItemBean) all.get(0)).getDeviceGroupBean().getGroupImage());

        // rooms: newest first, each page with the room's devices in the room's order
        assertTrue(driver.find("Living room") != null && driver.find("Study") != null);
        driver.command("click Study");
        driver.waitFor(300);
        // After the Study tab is picked, the pages are read from the pager. Only membership is
        // checked, not the index each room's page holds, but each page must list its devices in
        // the room's order.
        List<List<String>> pages = pages(driver);
        assertTrue(pages.toString(), pages.contains(List.of("Living room plug", "Wall switch")));
        assertTrue(pages.toString(), pages.contains(List.of("Desk lamp")));
        // the Zigbee node's badge
        View wallSwitch = driver.find("Wall switch");
        // Climbs parents, as cardState does, until a view holds the device-type badge.
        while (wallSwitch.findViewById(R.id.iv_device_type) == null) {
            wallSwitch = (View) wallSwitch.getParent();
        }
        ImageView badge = wallSwitch.findViewById(R.id.iv_device_type);
        // getCreatedFromResId tells which drawable resource was set, so the badge is checked by
        // resource id rather than by pixels.
        assertEquals(R.drawable.ic_zigbee_device_item, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    /** The card names of each home page the pager holds. */
    static List<List<String>> pages(StartDriver driver) {
        List<List<String>> pages = new ArrayList<>();
        ViewGroup pager = (ViewGroup) driver.find("viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycler_view);
            List<String> names = new ArrayList<>();
            for (AbstractCardItemBean card : ((GroupDeviceAdapter) list.getAdapter()).getData()) {
                // Any card that is not a device card is cast to a group card and contributes the
                // group's name; another card type would fail the cast.
                names.add(card instanceof NormalDeviceCardItemBean ? ((NormalDeviceCardItemBean) card).getLarkDevice().getProduct_name()
                        : ((DeviceGroupCardItemBean) card).getDeviceGroupBean().getShowName());
            }
            pages.add(names);
        }
        return pages;
    }

    @Test
    public void homeWithoutDevicesShowsTheEmptyState() throws Exception {
        // frank's home has nothing to show, so only the background image is displayed and neither
        // the pager nor the tab row is built.
        signIn(driver, "frank@example.com");
        assertTrue(driver.find("bg_imageview").isShown());
        assertNull(driver.find("viewpager"));
        assertNull(driver.find("tablayout_ll"));
    }

    @Test
    public void switchingADeviceWritesTheCloud() throws Exception {
        signIn(driver, "dave@example.com");
        // The first state_iv found is the porch plug's switch. Each click flips Switch_Control in
        // the cloud, 0 → 1 → 0, and the card's text follows.
        driver.command("click state_iv");
        driver.waitFor(500);
        assertEquals(1, cloudValue("AC000W000000006", "Switch_Control"));
        assertEquals("On", cardState(driver, "Porch plug"));
        driver.command("click state_iv");
        driver.waitFor(500);
        assertEquals(0, cloudValue("AC000W000000006", "Switch_Control"));
        assertEquals("Off", cardState(driver, "Porch plug"));
    }

    @Test
    public void switchingAnOfflineDeviceOnlyShowsTheToast() throws Exception {
        signIn(driver, "erin@example.com");
        // erin's device is offline, so the click only raises the toast and the stored
        // Switch_Control stays 0.
        driver.command("click state_iv");
        driver.waitFor(300);
        assertEquals(driver.current().getString(R.string.device_offline_and_inoperable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cloudValue("AC000W000000005", "Switch_Control"));
    }

    @Test
    public void switchingAGroupWritesEveryMemberAndTheirCardsFollow() throws Exception {
        signIn(driver, "alice@example.com");
        // The first state_iv on alice's home belongs to the "Both plugs" group card. The longer
        // wait leaves time for the write to each member; AC000N000000012 is not switched and stays
        // 0.
        driver.command("click state_iv");
        driver.waitFor(1000);
        assertEquals(1, cloudValue(PLUG, "Switch_Control"));
        assertEquals(1, cloudValue(HALL_PLUG, "Switch_Control"));
        assertEquals(0, cloudValue("AC000N000000012", "Switch_Control"));
        // the member cards change through the device listeners
        assertEquals("On", cardState(driver, "Living room plug"));
        assertEquals("On", cardState(driver, "Hall plug"));
    }

    @Test
    public void groupsAreFiledByTheirType() throws Exception {
        signIn(driver, "alice@example.com");
        // the four scenes made at sign-in, two rooms, one smart and the device group with a pid; the device group
        // without a pid and the group whose name is not the app's JSON are left out
        assertEquals(4, MainActivity.getSceneGroups().size());
        assertEquals(2, MainActivity.getNormalGroups().size());
        assertEquals(1, MainActivity.getSmartGroups().size());
        assertEquals(1, MainActivity.getDeviceGroups().size());
        assertEquals("Both plugs", MainActivity.getDeviceGroups().get(0).getShowName());
        // getGroup looks a group up by key across the filed lists. A smart's key must give a
        // SmartListBean that is not a SceneBean, and a room's key must give the room.
        int smartKey = MainActivity.getSmartGroups().get(0).getGroupResultBean().getGroup().getKey();
        assertTrue(MainActivity.getGroup(smartKey) instanceof SmartListBean);
        assertFalse(MainActivity.getGroup(smartKey) instanceof SceneBean);
        int roomKey = MainActivity.getNormalGroups().get(0).getGroupResultBean().getGroup().getKey();
        assertEquals("Living room", MainActivity.getGroup(roomKey).getShowName());
    }

    @Test
    public void staleRefreshesKeepTheLocalSwitch() throws Exception {
        signIn(driver, "alice@example.com");
        // Index 1 is the living room plug, because index 0 is the group card.
        LarkDevice plug = ((NormalDeviceCardItemBean) cards(driver).get(1)).getLarkDevice();
        plug.setSwitch_state(true);
        // two refreshes that still carry the cloud's older switch time
        plug.update(plug.getAylaDevice());
        plug.update(plug.getAylaDevice());
        // Two refreshes in a row from the same Ayla device must not undo the local switch.
        assertTrue(plug.isSwitch_state());
    }
}
