/*
 * Robolectric tests of smarts through the Smart tab. Like RoomsTest, they reuse GroupsTest.open
 * and HomeTest.close. A smart is stored in the cloud as a group whose name is a JSON object with
 * groupName, groupType, groupTime and a param object. stored and param look a smart up by display
 * name and read those fields, so the assertions follow what the app saved. The second test seeds a
 * smart straight into the cloud and forces a reload before checking its row.
 */
package com.dravitra.larkapp;

import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.cloud.Cloud;

import static com.dravitra.larkapp.GroupsTest.PLUG;
import static com.dravitra.larkapp.GroupsTest.cloudGroups;
import static com.dravitra.larkapp.GroupsTest.until;
import static org.junit.Assert.assertEquals;

/** Issue 7, job 4: a smart created, edited, run and deleted through the Smart tab (groups-state.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SmartTest {
    StartDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = GroupsTest.open();
    }

    @After
    public void tearDown() {
        HomeTest.close(driver);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            driver.command(line);
        }
    }

    /** The storage name JSON of the cloud's group whose name holds that display name, or null. */
    private static JSONObject stored(String name) throws Exception {
        synchronized (Cloud.get()) {
            for (Cloud.Group g : Cloud.get().groups.values()) {
                // Matches the quoted name anywhere in the stored JSON and returns a group whose
                // text holds it. The lock keeps the cloud from changing during the scan.
                if (g.name.contains("\"" + name + "\"")) {
                    return new JSONObject(g.name);
                }
            }
        }
        return null;
    }

    private static String param(String name, String key) throws Exception {
        JSONObject s = stored(name);
        // Values come back as text, so a stored 1 compares as "1". An unknown smart gives null,
        // and a missing key throws JSONException.
        return s == null ? null : s.getJSONObject("param").get(key).toString();
    }

    @Test
    public void smartIsCreatedEditedRunAndDeleted() throws Exception {
        // name, "on" action, the third background; saving opens the editor
        run("click Smart", "click iv_right", "type smart_add_name_et Evening", "click smart_add_state_sb", "click smart_bg",
                "item recycler_view 2", "click tv_right", "click tv_right");
        until(driver, () -> driver.current() instanceof SmartEditActivity && driver.find("add_iv") != null);
        // groupType 3 is what a smart is stored with. The third background (index 2) is saved as
        // smart3 and the "on" action as 1.
        assertEquals(3, stored("Evening").getInt("groupType"));
        assertEquals("smart3", param("Evening", "groupImage"));
        assertEquals("1", param("Evening", "groupAction"));

        // rename, a device, the action off, the fifth background
        run("type group_name Late", "done group_name");
        until(driver, () -> stored("Late") != null);
        run("click add_iv");
        until(driver, () -> cloudGroups(3).contains("Late:" + PLUG + ","));
        run("click smart_add_state_sb");
        until(driver, () -> "0".equals(param("Late", "groupAction")));
        run("click smart_bg", "item recycler_view 4", "click tv_right");
        // Index 4 is stored as smart5.
        until(driver, () -> "smart5".equals(param("Late", "groupImage")));

        // run it from the list: its member is switched off
        run("back");
        until(driver, () -> driver.current() instanceof MainActivity && driver.find("Late") != null);
        synchronized (Cloud.get()) {
            // The plug is turned on directly in the cloud, so running the smart, whose action is
            // now "off", can be seen to bring it to 0.
            Cloud.get().devices.get(PLUG).props.get("Switch_Control").value = 1;
        }
        run("click Late");
        // The value is compared through Number.intValue, so whatever numeric type is stored
        // counts.
        until(driver, () -> Integer.valueOf(0).equals(((Number) HomeTest.cloudValue(PLUG, "Switch_Control")).intValue()));

        // delete from its editor
        run("click edit");
        until(driver, () -> driver.current() instanceof SmartEditActivity && driver.find("smart_delete") != null);
        run("click smart_delete", "click OK");
        until(driver, () -> stored("Late") == null && driver.current() instanceof MainActivity);
    }

    @Test
    public void smartStoredWithoutAnImageShowsTheFirst() throws Exception {
        synchronized (Cloud.get()) {
            Cloud.Group g = new Cloud.Group();
            g.key = Cloud.get().newKey();
            g.ownerId = Cloud.get().userByEmail("alice@example.com").id;
            // This smart has no groupImage in param. After the reload, its row must show the first
            // image, smart_01.
            g.name = "{\"groupName\":\"Morning\",\"groupType\":3,\"groupTime\":1,\"param\":{\"groupAction\":1}}";
            Cloud.get().groups.put(g.key, g);
        }
        // Clearing the sticky String lets the wait below see only the new load's event.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(String.class);
        org.greenrobot.eventbus.EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        until(driver, () -> org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(String.class) != null);
        run("click Smart");
        driver.waitFor(500);
        android.view.View row = driver.find("Morning");
        while (row.findViewById(R.id.smart_item_iv) == null) {
            row = (android.view.View) row.getParent();
        }
        assertEquals(R.drawable.smart_01, org.robolectric.Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.smart_item_iv)).getDrawable()).getCreatedFromResId());
    }
}
