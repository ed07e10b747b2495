/*
 * Covers device groups, scenes, smart groups and the group helpers that are reached through the
 * app's screens or through LarkGroupManager. Before each test, open() turns ButterKnife's click
 * debouncer back on by reflection and starts the cloud with groups-state.json. It also clears
 * sticky EventBus events and MainActivity's static device and group lists, then signs in through
 * HomeTest.signIn. Tests act with driver commands or by starting activities directly. They check
 * results by reading the cloud under its lock, through cloudGroups for groups and
 * HomeTest.cloudValue for properties. groupKey reads MainActivity's lists, so it only works once
 * sign-in has filled them.
 */
package com.dravitra.larkapp;

import com.dravitra.larkapp.famiry.SceneEditActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.refactor.group.device_group.DeviceGroupMoreActivity;
import com.dravitra.larkapp.common.Events;
import com.google.gson.Gson;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 7: rooms, device groups, scenes and smart, through the app's screens against the stand-in cloud's groups REST
 * (src/test/resources/groups-state.json: two plugs of one product, a lamp, the group "Both plugs", the empty group
 * "Spare plugs" and the smart "Night").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GroupsTest {
    /**
     * DSNs of devices in groups-state.json, used to check group members and properties in the
     * cloud.
     */
    static final String PLUG = "AC000W000000001";
    static final String HALL_PLUG = "AC000W000000004";
    static final String LAMP = "AC000W000000002";

    StartDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = open();
    }

    /** The stand-in cloud with groups-state.json, fresh app statics, and alice signed in on home. */
    static StartDriver open() throws Exception {
        // DebouncingOnClickListener keeps a static flag: a click sets it false until a posted
        // reset runs. If an earlier test left it false, every click in this test would be dropped.
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.setBoolean(null, true);
        StandInCloud.start(0, new File(GroupsTest.class.getResource("/groups-state.json").toURI()).getPath());
        // These statics outlive a test inside one JVM, so they are emptied before sign-in fills
        // them again.
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity.getAllDevices().clear();
        MainActivity.getSceneGroups().clear();
        MainActivity.getNormalGroups().clear();
        MainActivity.getSmartGroups().clear();
        MainActivity.getDeviceGroups().clear();
        StartDriver driver = new StartDriver();
        HomeTest.signIn(driver, "alice@example.com");
        return driver;
    }

    /** Runs the main looper (answers of the cloud come back on it) until the condition holds, up to 15 s. */
    static void until(StartDriver driver, java.util.concurrent.Callable<Boolean> holds) throws Exception {
        // Polls 75 times with 200 ms of app time between tries, which makes 15 s. The condition is
        // called once more for the assert, so a condition with side effects runs one extra time.
        for (int i = 0; i < 75 && !holds.call(); i++) {
            driver.waitFor(200);
        }
        assertTrue(holds.call());
    }

    @After
    public void tearDown() {
        HomeTest.close(driver);
    }

    /**
     * Each command is followed by 150 ms of the app running, so a click's result settles before
     * the next line.
     */
    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
            driver.waitFor(150);
        }
    }

    /**
     * Waits at most 60 × 200 ms, which is 12 s, and then fails with the current screen in the
     * message.
     */
    private void waitFor(Class<?> screen) {
        for (int i = 0; i < 60 && !screen.isInstance(driver.current()); i++) {
            driver.waitFor(200);
        }
        assertTrue("on " + driver.current(), screen.isInstance(driver.current()));
    }

    /** The cloud's groups of the given type (from the storage name JSON): display name → member DSNs. */
    static List<String> cloudGroups(int type) throws Exception {
        List<String> out = new ArrayList<>();
        synchronized (Cloud.get()) {
            for (Cloud.Group g : Cloud.get().groups.values()) {
                JSONObject name;
                try {
                    name = new JSONObject(g.name);
                } catch (Exception e) {
                    continue;
                }
                if (name.getInt("groupType") != type) {
                    continue;
                }
                StringBuilder s = new StringBuilder(name.getString("groupName")).append(":");
                for (Integer key : g.deviceKeys) {
                    s.append(Cloud.get().deviceByKey(key).dsn).append(",");
                }
                out.add(s.toString());
            }
        }
        return out;
    }

    /**
     * Searches device groups, then normal groups, then smart groups, and returns the key of the
     * first group whose shown name matches. Scene groups are not searched.
     */
    static int groupKey(String showName) {
        for (List<? extends BaseGroupBean> list : List.of(MainActivity.getDeviceGroups(), MainActivity.getNormalGroups(),
                MainActivity.getSmartGroups())) {
            for (BaseGroupBean b : list) {
                if (b.getShowName().equals(showName)) {
                    return b.getGroupResultBean().getGroup().getKey();
                }
            }
        }
        throw new AssertionError("no group " + showName);
    }

    /**
     * Writes the switch value in the cloud directly, so the app itself has not sent it.
     */
    private void setCloud(String dsn, int value) {
        synchronized (Cloud.get()) {
            Cloud.get().devices.get(dsn).props.get("Switch_Control").value = value;
        }
    }

    // ---------------------------------------------------------------- job 1: rooms (RoomsTest)

    // ---------------------------------------------------------------- job 2: device groups

    @Test
    public void deviceGroupIsCreatedFromDevicesOfOneProduct() throws Exception {
        // Opens the chooser directly for product "SN1-PLUG" with PLUG as the device it starts
        // from.
        CreateGroupChooseDeviceActivity.start(driver.current(), "SN1-PLUG", null, PLUG, false);
        waitFor(CreateGroupChooseDeviceActivity.class);
        // the device the screen was opened for is checked; the other plug is offered, the lamp is not
        assertNotNull(driver.find("Hall plug"));
        assertEquals(null, driver.find("Desk lamp"));
        // Checks the row at position 1, then tv_right twice moves on and saves under the suggested
        // name.
        run("item recycler_view1 1", "click tv_right", "click tv_right");
        driver.waitFor(2000);
        // Type 4 is the device group type, the same as setType(4) in the storage-name test. The
        // expected name is the one suggested from the starting device, with both plugs as members
        // in that order.
        assertTrue(cloudGroups(4).toString(), cloudGroups(4).contains("Device group-Living room plug:" + PLUG + "," + HALL_PLUG + ","));
        // the one home screen comes to the front with the flow closed above it: back leaves the app
        waitFor(MainActivity.class);
        run("back");
        // A null current screen means no activity is left.
        assertNull(driver.current());
    }

    @Test
    public void groupPageSwitchesTheWholeGroupAndStaysOpenOnDeviceListChanges() throws Exception {
        int key = groupKey("Both plugs");
        run("click Both plugs");
        waitFor(DeviceRelevantH5PageActivity.class);
        // The key read from the home lists is the groupId the page's script sends in its message.
        driver.command("js {\"name\":\"larkjs.notify.deviceGroup.set.property\",\"jscallback\":\"cb1\",\"params\":{\"groupId\":"
                + key + ",\"propertyName\":\"Switch_Control\",\"propertyValue\":1}}");
        // Waits up to 3 s for the second plug; after that, both plugs must be on.
        for (int i = 0; i < 30 && !Integer.valueOf(1).equals(HomeTest.cloudValue(HALL_PLUG, "Switch_Control")); i++) {
            driver.waitFor(100);
        }
        assertEquals(1, ((Number) HomeTest.cloudValue(PLUG, "Switch_Control")).intValue());
        assertEquals(1, ((Number) HomeTest.cloudValue(HALL_PLUG, "Switch_Control")).intValue());

        // A device-list change must not close the group page that is open.
        EventBus.getDefault().post(new Events.deviceListChanged());
        driver.waitFor(300);
        assertTrue(driver.current() instanceof DeviceRelevantH5PageActivity);
    }

    @Test
    public void groupMoreScreenRenamesAndDisbands() throws Exception {
        int key = groupKey("Both plugs");
        // The key is passed as a string, together with the group's current name.
        DeviceGroupMoreActivity.start(driver.current(), String.valueOf(key), "Both plugs");
        waitFor(DeviceGroupMoreActivity.class);
        run("click rl_rename", "type et_devices_group_name Plugs", "click tv_right");
        driver.waitFor(1500);
        // After the save, the more screen is back with the new name, and the cloud group is
        // renamed with its members unchanged.
        waitFor(DeviceGroupMoreActivity.class);
        assertNotNull(driver.find("Plugs"));
        assertTrue(cloudGroups(4).contains("Plugs:" + PLUG + "," + HALL_PLUG + ","));

        run("click rl_delete");
        // The confirm button is found by the text of R.string.ok.
        run("click " + driver.current().getString(R.string.ok));
        driver.waitFor(1500);
        assertFalse(cloudGroups(4).toString().contains("Plugs:"));
    }

    @Test
    public void emptyGroupOffersManageOrDisband() throws Exception {
        // Tapping a group with no members shows a dialog rather than opening the group's page.
        run("click Spare plugs");
        assertNotNull("the dialog", driver.find("tv_manage_devices_group"));
        run("click tv_manage_devices_group");
        waitFor(CreateGroupChooseDeviceActivity.class);
        // Checking a row adds the device to the cloud group right away, with no confirm step.
        run("item recycler_view1 0");
        driver.waitFor(1500);
        assertTrue(cloudGroups(4).toString(), cloudGroups(4).contains("Spare plugs:" + PLUG + ","));
        // unchecking removes it again: the cloud's reply to the removal is no failure
        run("item recycler_view1 0");
        driver.waitFor(1500);
        // Matching the whole entry "Spare plugs:" means the group has no members left.
        assertTrue(cloudGroups(4).contains("Spare plugs:"));
        // String.valueOf turns a missing toast's null text into "null", so the comparison cannot
        // throw.
        assertFalse(driver.current().getString(R.string.remove_device_failed).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        run("back");
        driver.waitFor(2500);
        run("click Spare plugs", "click tv_disband_devices_group");
        driver.waitFor(1500);
        assertFalse(cloudGroups(4).toString().contains("Spare plugs"));
    }

    // ---------------------------------------------------------------- job 3: scenes

    @Test
    public void sceneGetsDevicesAndRunsOnThem() throws Exception {
        // The state file yields four scene groups after sign-in.
        assertEquals(4, MainActivity.getSceneGroups().size());
        // "Home" (all on) has no devices: tapping it opens its editor
        run("click smart_item_iv");
        waitFor(SceneEditActivity.class);
        run("click add_iv");
        driver.waitFor(1500);
        run("back");
        driver.waitFor(2500);
        // The scene now has devices, so this tap runs it rather than opening the editor, and it
        // switches PLUG on.
        run("click smart_item_iv");
        driver.waitFor(2000);
        assertEquals(1, ((Number) HomeTest.cloudValue(PLUG, "Switch_Control")).intValue());
    }

    // ---------------------------------------------------------------- job 4: smart (SmartTest)

    // ---------------------------------------------------------------- the rules these jobs rest on

    @Test
    public void storageNameCarriesNameTypeAndParamsAndReadsBack() throws Exception {
        // Sets name, type, image and action, then packs the storage name into a cloud group's
        // "name". JSONObject.quote escapes it as a JSON string there. A bean built from that group
        // must read all four values back.
        SmartListBean smart = new SmartListBean(null);
        smart.setName("Evening");
        smart.setType(3);
        smart.setShowImage(R.drawable.smart_05);
        smart.setAction(1);
        SmartListBean back = new SmartListBean(new Gson().fromJson(
                "{\"group\":{\"key\":7,\"name\":" + JSONObject.quote(smart.getStorageName()) + ",\"devices\":[]}}", GetGroupResultBean.class));
        assertEquals("Evening", back.getName());
        assertEquals(3, back.getType());
        assertEquals(R.drawable.smart_05, back.getShowImage());
        assertEquals(1, back.getAction());

        DeviceGroupBean group = new DeviceGroupBean(null);
        group.setName("Plugs");
        group.setType(4);
        group.setPid("SN1-PLUG");
        // A device group's storage name carries its product under param.groupPid.
        assertEquals("SN1-PLUG", new JSONObject(group.getStorageName()).getJSONObject("param").getString("groupPid"));

        // a name that is not the app's JSON is no group of the app
        assertEquals(-1, new BaseGroupBean(new Gson().fromJson("{\"group\":{\"key\":8,\"name\":\"made elsewhere\"}}",
                GetGroupResultBean.class)).getType());
    }

    @Test
    public void batchedDatapointsSetOnlyMembersThatHaveTheProperty() throws Exception {
        // "Night" is a smart group (type 3 below) that holds the lamp. Setting the lamp to 1 first
        // makes the write of 0 visible.
        int key = groupKey("Night");
        setCloud(LAMP, 1);
        first(LarkGroupManager.batchDatapointsUpdateSimple(key, "Switch_Control", "0"));
        assertEquals(0, ((Number) HomeTest.cloudValue(LAMP, "Switch_Control")).intValue());
        // a property no member has sends an empty batch
        assertEquals("[]", first(LarkGroupManager.batchDatapointsUpdateSimple(key, "Brightness", "5")));
        // removing a device emits a bean (never null), and the group loses it
        assertNotNull(first(LarkGroupManager.removeDevice(key, MainActivity.getAllDevices().stream()
                .filter(d -> d.getDsn().equals(LAMP)).findFirst().get().getKey())));
        // Matching "Night:" as a whole entry shows the group was left with no members.
        assertTrue(cloudGroups(3).contains("Night:"));
    }

    /** The first item of a request whose answer is delivered on the main looper, which this (main) thread runs. */
    private static <T> T first(io.reactivex.Observable<T> request) throws Exception {
        // The first item or error of the request lands in one list. The loop idles the main looper
        // up to 250 times 20 ms, which is 5 s, because answers arrive there and this thread runs
        // it. No answer, or an error, fails.
        java.util.List<Object> got = new java.util.ArrayList<>();
        request.take(1).subscribe(got::add, got::add);
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        if (got.isEmpty() || got.get(0) instanceof Throwable) {
            throw new AssertionError("no answer: " + got);
        }
        @SuppressWarnings("unchecked") T t = (T) got.get(0);
        return t;
    }

    /**
     * True while a fragment tagged "loadingDialog" is shown; the current screen must be a
     * FragmentActivity.
     */
    private boolean loading() {
        return ((androidx.fragment.app.FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("loadingDialog") != null;
    }

    @Test
    public void deviceGroupNamedAsItsDeviceIsCreatedAndAFailureTakesTheLoadingDown() throws Exception {
        CreateGroupChooseDeviceActivity.start(driver.current(), "SN1-PLUG", null, PLUG, false);
        waitFor(CreateGroupChooseDeviceActivity.class);
        // The second tv_right opens the name step, where the group is named after its device.
        run("click tv_right", "type et_devices_group_name Living room plug");
        // the plug is taken off the account elsewhere meanwhile: the cloud refuses the group
        String owner;
        // The owner is saved and cleared under the cloud lock so the create request is refused,
        // and it is put back after the check.
        synchronized (Cloud.get()) {
            owner = Cloud.get().devices.get(PLUG).owner;
            Cloud.get().devices.get(PLUG).owner = null;
        }
        run("click tv_right");
        driver.waitFor(1500);
        run("back");
        driver.waitFor(300);
        // After the refusal and a back, the loading dialog must be gone.
        assertFalse(loading());
        synchronized (Cloud.get()) {
            Cloud.get().devices.get(PLUG).owner = owner;
        }
        // With the owner restored, the same save succeeds. until fails if the group has not
        // appeared within 15 s.
        run("click tv_right");
        until(driver, () -> cloudGroups(4).contains("Living room plug:" + PLUG + ","));
    }

    @Test
    public void failedDisbandTakesTheLoadingDown() throws Exception {
        int key = groupKey("Both plugs");
        DeviceGroupMoreActivity.start(driver.current(), String.valueOf(key), "Both plugs");
        waitFor(DeviceGroupMoreActivity.class);
        // disbanded from another phone meanwhile
        synchronized (Cloud.get()) {
            // Removing the group from the cloud by key makes the disband request fail, so the
            // failure toast shows and the loading dialog must be taken down.
            Cloud.get().groups.remove(key);
        }
        run("click rl_delete", "click " + driver.current().getString(R.string.ok));
        driver.waitFor(1500);
        assertEquals(driver.current().getString(R.string.dismiss_group_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
    }
}
