/*
 * The main screen: bottom tabs built from the app config's tabBar (MainPresenter.loadPagers) over
 * a container holding one fragment per tab, and the holder of the loaded devices and groups that
 * the other screens read through the static getters. A "REQUESTED_LOAD_DATA" String event reloads
 * everything; each load posts the sticky "RawDataReceived" once the lists are filled, then
 * "RawDataLoadFinished" (not sticky, so it does not take the sticky slot of String).
 */
package com.dravitra.larkapp.refactor;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.IMainView;
import com.dravitra.larkapp.MainPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.famiry.home.FamilyHomeFragment;
import com.dravitra.larkapp.me.refactor.MineFragment;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.smart.SmartFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * MainPresenter drives this screen through the IMainView callbacks addPage, dataLoadSuccess and
 * dataLoadFinish. The lists below are static, so they outlive any one MainActivity instance and
 * are shared with every screen that calls the getters.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements IMainView {

    /**
     * pagePath values of the tabBar that open a native tab; any other path is an H5 page under
     * Constants.sH5ResourcePathPrefix.
     */
    public static final String PAGE_HOME = "home";
    public static final String PAGE_SMART = "smart";
    public static final String PAGE_MINE = "mine";

    /**
     * Each list object is created once and never reassigned; reloads change its content in place
     * through replace, so a list that a screen got from a getter earlier keeps showing the latest
     * load.
     */
    private static final List<LarkDevice> sAllDevices = new ArrayList<>();
    private static final List<SceneBean> sSceneGroups = new ArrayList<>();
    private static final List<BaseGroupBean> sNormalGroups = new ArrayList<>();
    private static final List<SmartListBean> sSmartGroups = new ArrayList<>();
    private static final List<DeviceGroupBean> sDeviceGroups = new ArrayList<>();

    /**
     * Bound for the whole session (it holds no activity): keeps the loaded LarkDevice in step with
     * the cloud and tells the screens through Events.deviceChanged / Events.deviceListChanged; a
     * changed device list (added, removed, shared) is loaded again.
     */
    private static final LarkDeviceManager.LarkDeviceCallback DEVICE_CALLBACK = new LarkDeviceManager.LarkDeviceCallback() {
        @Override
        public void deviceChanged(AylaDevice aylaDevice, Change change) {
            // Matching is by DSN and goes through the whole list, so every entry with that DSN is
            // updated. A device that is not loaded is skipped here, but the event below is still
            // posted.
            for (LarkDevice device : sAllDevices) {
                if (device.getDsn().equals(aylaDevice.getDsn())) {
                    device.update(aylaDevice);
                }
            }
            // This is posted whether or not a loaded device matched, so listeners hear about
            // devices that are not yet in sAllDevices too.
            EventBus.getDefault().post(new Events.deviceChanged(aylaDevice));
        }

        @Override
        public void deviceError(AylaDevice aylaDevice, AylaError error) {
            // Errors and LAN state changes go through the same path with a null Change, so the
            // loaded LarkDevice is refreshed from the AylaDevice and Events.deviceChanged is
            // posted just as for a real change.
            deviceChanged(aylaDevice, null);
        }

        @Override
        public void deviceLanStateChanged(AylaDevice aylaDevice, boolean b, AylaError aylaError) {
            deviceChanged(aylaDevice, null);
        }

        @Override
        public void deviceListChanged() {
            EventBus.getDefault().post(new Events.deviceListChanged());
            // Only a registered MainActivity handles this String, in onStringEvent on the main
            // thread. With no MainActivity registered, the list is not reloaded.
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        }
    };

    private BottomNavigationBar bottomNavigationBar;

    /**
     * In tab order: index i is the fragment of tab position i, which is what showPage relies on.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    /**
     * Starts at 0, so the first tab is shown until one is picked. addPage reads it, so building
     * the tabs again keeps the tab the user last selected.
     */
    private int currentPosition;

    public static List<LarkDevice> getAllDevices() {
        return sAllDevices;
    }

    public static List<SceneBean> getSceneGroups() {
        return sSceneGroups;
    }

    public static List<BaseGroupBean> getNormalGroups() {
        return sNormalGroups;
    }

    public static List<SmartListBean> getSmartGroups() {
        return sSmartGroups;
    }

    public static List<DeviceGroupBean> getDeviceGroups() {
        return sDeviceGroups;
    }

    /**
     * Looks the key up in every group list; null when no loaded group has it.
     */
    public static BaseGroupBean getGroup(int key) {
        // The lists are searched in the order scene, room, smart, device group, and the first
        // match is returned. A key present in two lists therefore yields the scene or room entry
        // before the others. Beans without a result or group are skipped.
        List<List<? extends BaseGroupBean>> all = new ArrayList<>();
        all.add(sSceneGroups);
        all.add(sNormalGroups);
        all.add(sSmartGroups);
        all.add(sDeviceGroups);
        for (List<? extends BaseGroupBean> list : all) {
            for (BaseGroupBean bean : list) {
                if (bean.getGroupResultBean() != null && bean.getGroupResultBean().getGroup() != null
                        && bean.getGroupResultBean().getGroup().getKey() == key) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Files a newly created group by its type: 1 scene, 2 room, 3 smart, 4 device group.
     */
    public static void addGroup(BaseGroupBean bean) {
        // The type must agree with the class: type 1 must be a SceneBean, 3 a SmartListBean and 4
        // a DeviceGroupBean, or the cast throws. A type outside 1 to 4 matches no case and the
        // bean is not stored.
        switch (bean.getType()) {
            case 1:
                sSceneGroups.add((SceneBean) bean);
                break;
            case 2:
                sNormalGroups.add(bean);
                break;
            case 3:
                sSmartGroups.add((SmartListBean) bean);
                break;
            case 4:
                sDeviceGroups.add((DeviceGroupBean) bean);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up before the presenter is called, because addPage uses it.
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        // Registered before loadData, so reload requests and wake-up events posted from here on
        // reach this activity.
        EventBus.getDefault().register(this);
        // Bound after beginWork, so its first list report does not load a second time.
        LarkDeviceManager.beginWork();
        LarkDeviceManager.bindLocalListen(DEVICE_CALLBACK);
        mPresenter.loadPagers();
        mPresenter.loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void addPage(List<BottomNavigationItem> items, List<String> pages) {
        LarkAppConfig.TabBarBean tabBar = LarkConfigManager.larkAppConfig.getTabBar();
        // Cleared first, so calling addPage again replaces the tabs instead of appending a second
        // set.
        bottomNavigationBar.clearAll();
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setActiveColor(tabBar.getSelectedColor());
        bottomNavigationBar.setInActiveColor(tabBar.getColor());
        for (BottomNavigationItem item : items) {
            bottomNavigationBar.addItem(item);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mFragments.clear();
        // Fragments are tagged "page_" plus their position. After the activity is recreated, the
        // FragmentManager already holds the restored fragments under those tags. They are reused
        // instead of being added a second time, and only missing positions get a new page. The
        // reuse goes by position, not by pagePath.
        for (int i = 0; i < pages.size(); i++) {
            String tag = "page_" + i;
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = createPage(pages.get(i));
                transaction.add(R.id.fl_container, fragment, tag);
            }
            // Only the fragment at currentPosition is visible; the rest are added but hidden.
            if (i == currentPosition) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            mFragments.add(fragment);
        }
        // Committed right away, so mFragments and the container agree before the tab listener can
        // call showPage. The state-loss variant lets this run even after the activity state was
        // saved.
        transaction.commitNowAllowingStateLoss();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                showPage(position);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        // The bar applies its items, colours and first selection only in initialise, so this call
        // must come last.
        bottomNavigationBar.setFirstSelectedPosition(currentPosition);
        bottomNavigationBar.initialise();
    }

    private Fragment createPage(String pagePath) {
        switch (pagePath) {
            case PAGE_HOME:
                return new FamilyHomeFragment();
            case PAGE_SMART:
                return new SmartFragment();
            case PAGE_MINE:
                return new MineFragment();
            default:
                return H5PageFragment.newInstance(Constants.sH5ResourcePathPrefix + pagePath);
        }
    }

    private void showPage(int position) {
        // Ignores any position without a fragment, for example a tab bar with more items than
        // pages.
        if (position < 0 || position >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == position) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
        }
        transaction.commitNowAllowingStateLoss();
        // Remembered so that a later addPage shows the same tab again.
        currentPosition = position;
    }

    @Override
    public void dataLoadSuccess(List<LarkDevice> allDevices, List<SceneBean> sceneBeans, List<BaseGroupBean> baseGroupBeans, List<SmartListBean> smartListBeans, List<DeviceGroupBean> deviceGroupBeans) {
        // Each list is refilled in place (see replace), so references held by other screens stay
        // valid.
        replace(sAllDevices, allDevices);
        replace(sSceneGroups, sceneBeans);
        replace(sNormalGroups, baseGroupBeans);
        replace(sSmartGroups, smartListBeans);
        replace(sDeviceGroups, deviceGroupBeans);
        // Posted sticky, so a screen that registers after this load still receives
        // "RawDataReceived" when it registers. Each new load posts it again.
        EventBus.getDefault().postSticky("RawDataReceived");
    }

    /**
     * The source is copied before the target is cleared. If a caller passes the same list as both,
     * for example sAllDevices itself, clearing first would empty the source and addAll would add
     * nothing. With the copy, the 5 entries are kept.
     */
    private static <T> void replace(List<T> target, List<T> source) {
        List<T> copy = new ArrayList<>(source);
        target.clear();
        target.addAll(copy);
    }

    @Override
    public void dataLoadFinish() {
        EventBus.getDefault().post("RawDataLoadFinished");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(String event) {
        // This activity also receives the Strings it posts itself, such as "RawDataReceived".
        // Every String other than "REQUESTED_LOAD_DATA" is ignored, so those posts do not start
        // another load.
        if ("REQUESTED_LOAD_DATA".equals(event)) {
            mPresenter.loadData();
        }
    }

    /**
     * The app came back to the foreground: devices get the time sync command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWakeUp(Events.NotifyWakeUp event) {
        mPresenter.doNotifyWakeUp();
    }
}
