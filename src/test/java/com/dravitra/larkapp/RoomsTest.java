/*
 * Robolectric tests of rooms, driven through the room list and edit screens. They reuse
 * GroupsTest.open to start from groups-state.json and HomeTest.close to tear down. createKitchen
 * makes a room from a preset and waits until the app has reloaded it; each test then acts on that
 * room. The tests check the cloud through GroupsTest.cloudGroups(2), whose entries the assertions
 * show as the name, a colon and each member DSN followed by a comma.
 */
package com.dravitra.larkapp;

import com.dravitra.larkapp.famiry.NormalGroupEditActivity;
import com.dravitra.larkapp.famiry.NormalGroupListActivity;
import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.Cloud;

import static com.dravitra.larkapp.GroupsTest.cloudGroups;
import static com.dravitra.larkapp.GroupsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 7, job 1: rooms (groups-state.json, through the room screens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RoomsTest {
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

    /** Home's "add group" → room list → add → the preset "Kitchen"; back on the list once the app has reloaded it. */
    private void createKitchen() throws Exception {
        run("click add_group_iv", "click add_onekey", "click room_2_1", "click tv_right");
        // The wait needs the list screen, exactly one room in MainActivity's static list and the
        // row's text, so that later taps find Kitchen.
        until(driver, () -> driver.current() instanceof NormalGroupListActivity && MainActivity.getNormalGroups().size() == 1
                && driver.find("Kitchen") != null);
    }

    @Test
    public void roomIsCreatedRenamedGivenDevicesShownAsTabAndDeleted() throws Exception {
        createKitchen();
        assertEquals(List.of("Kitchen:"), cloudGroups(2));

        // a name already used is refused on the screen, and nothing is sent
        run("click add_onekey", "type name_et Kitchen", "click tv_right");
        assertEquals(driver.current().getString(R.string.this_name_exist), String.valueOf(ShadowToast.getTextOfLatestToast()));
        run("back");
        until(driver, () -> driver.current() instanceof NormalGroupListActivity);
        assertEquals(1, cloudGroups(2).size());

        run("click Kitchen");   // the row's text (the swipe layout around it takes no taps)
        until(driver, () -> driver.current() instanceof NormalGroupEditActivity && driver.find("add_iv") != null);
        // done group_name submits the rename. The cloud's entry becomes "Pantry:" with no members
        // yet.
        run("type group_name Pantry", "done group_name");
        until(driver, () -> cloudGroups(2).equals(List.of("Pantry:")));
        run("click add_iv");
        // add_iv adds GroupsTest.PLUG, which is stored as its DSN followed by a comma.
        until(driver, () -> cloudGroups(2).equals(List.of("Pantry:" + GroupsTest.PLUG + ",")));

        run("back");
        until(driver, () -> driver.current() instanceof NormalGroupListActivity);
        run("back");
        // Back on home, the room's tab shows and its device count has reached 1, so the reload has
        // picked up the new member.
        until(driver, () -> driver.current() instanceof MainActivity && driver.find("Pantry") != null
                && MainActivity.getNormalGroups().get(0).getGroupResultBean().getGroup().getDevice_count() == 1);

        // the row's swipe menu: delete, then confirm
        run("click add_group_iv", "click delete", "click OK");
        until(driver, () -> cloudGroups(2).isEmpty());
    }

    @Test
    public void failedRenameKeepsTheConfirmedName() throws Exception {
        createKitchen();
        run("click Kitchen");   // the row's text (the swipe layout around it takes no taps)
        until(driver, () -> driver.current() instanceof NormalGroupEditActivity && driver.find("add_iv") != null);
        // The key is read while the group still exists in the cloud. The app still holds the group
        // locally after it is removed there.
        int key = GroupsTest.groupKey("Kitchen");
        synchronized (Cloud.get()) {
            Cloud.get().groups.remove(key);   // the rename's PUT now fails
        }
        run("type group_name Pantry", "done group_name");
        until(driver, () -> ShadowToast.getTextOfLatestToast() != null);
        // After the failed PUT, both the name field and MainActivity's copy keep Kitchen.
        assertEquals("Kitchen", ((android.widget.TextView) driver.find("group_name")).getText().toString());
        assertEquals("Kitchen", MainActivity.getGroup(key).getName());
    }
}
