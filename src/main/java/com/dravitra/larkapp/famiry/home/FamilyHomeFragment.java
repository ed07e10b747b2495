/*
 * Builds the home screen: a header with the home name, date, greeting and weather, a swipeable
 * banner of scene cards, and a tabbed pager with one device list per group. Device and scene data
 * arrive through EventBus String events, which rebuild the pages and the banner from
 * MainActivity's static lists. Pull-to-refresh posts "REQUESTED_LOAD_DATA" and reloads the
 * weather, and it is only allowed while the app bar is expanded and both pagers are idle. Weather
 * goes through permissions, then a location fix, then a weather request, and at most once every
 * two hours. refreshUI relies on initDefault having already built mPagerAdapter and
 * commonNavigator.
 */
package com.dravitra.larkapp.famiry.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGAViewPager;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.peltebex.larkcore.api.WeatherBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larkcore.weather.LarkWeatherManager;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.common.LocationUtil;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.famiry.GroupListItemFragment;
import com.dravitra.larkapp.famiry.NormalGroupListActivity;
import com.dravitra.larkapp.famiry.SceneEditActivity;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.RefreshView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhouyou.http.model.ApiResult;

import eu.inloop.pager.UpdatableFragmentPagerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The pager pages live in mFragments, whose order is the tab order. Page 0 is always the "all
 * devices" page, marked with key Integer.MIN_VALUE so it can never match a real group key.
 */
public class FamilyHomeFragment extends BaseFragment {

    @BindView(R.id.centent)
    View contentView;

    @BindView(R.id.appbarLayout)
    AppBarLayout mAppBarLayout;

    @BindView(R.id.tablayout)
    MagicIndicator mTabLayout;

    @BindView(R.id.tablayout_ll)
    LinearLayout tablayoutLinearLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.srl)
    TwinklingRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.tv_appName)
    TextView tvAppName;

    @BindView(R.id.bg_imageview)
    ImageView bgImageView;

    @BindView(R.id.onekey_list)
    BGABanner sceneBanner;

    @BindView(R.id.onekey_ll)
    View sceneLayout;

    private UpdatableFragmentPagerAdapter mPagerAdapter;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. With
     * REQUEST_CODE_GPS (18), all three codes are different.
     */
    final private int REQUEST_CODE_SCENE_EDIT = 16;
    final private int REQUEST_CODE_ROOM_EDIT = 17;

    /**
     * Pull-to-refresh is enabled only when expanded, bannerReleased and pagerReleased are all true
     * (see handleSrl). The two release flags start true, so no scroll blocks refresh before the
     * first page-scroll callback.
     */
    private volatile boolean expanded;
    private volatile boolean bannerReleased = true;
    private volatile boolean pagerReleased = true;

    /**
     * 场景控制请求进行中
     */
    private boolean isControlling;

    /**
     * Holds every device group card followed by every device card. Each RawDataReceived event
     * replaces it with a new list, which is passed to the all-devices page.
     */
    private List<AbstractCardItemBean> allDevicesAndDeviceGroups;

    /**
     * The running weather chain. It is kept so a new load can dispose the old one, which leaves at
     * most one weather request in flight.
     */
    private Disposable loadWeatherInfoSubscribe;
    /**
     * Time in milliseconds of the last successful weather load. Zero means no load has succeeded
     * yet, so the two-hour freshness check treats the weather as stale.
     */
    private long lastWeatherRefreshTime;

    private List<GroupListItemFragment> mFragments = new ArrayList<>();

    private CommonNavigator commonNavigator;

    /**
     * Opens the rename screen and passes the currently displayed home name as the "name" extra.
     * The screen does not wait for a result, so the new name only appears when onResume calls
     * getHomeName again.
     */
    @OnClick(R.id.rl_appName)
    void updateHomeName(){
        Intent intent = new Intent();
        intent.setClass(getContext(),UpdateHomeNameActivity.class);
        intent.putExtra("name",tvAppName.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        openGPSAlertDialog = false;
        startLoadWeatherInfo();
    }

    /**
     * Fetches the home name with the current access token and parses the raw JSON as an
     * ApiResult<String> on the main thread. The title changes only when the data is non-empty; a
     * null result or empty name keeps the text already shown.
     */
    private void getHomeName(){
        addDisposable(LarkProductManager.getHomeName(LarkAuthProvider.getsAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ApiResult<String>>(){}.getType();
                        ApiResult<String> apiResult = gson.fromJson(s,type);
                        if (apiResult != null && !TextUtils.isEmpty(apiResult.getData())){
                            tvAppName.setText(apiResult.getData());
                        }
                    }
                }, new DefaultErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        initTimeShow();
        getHomeName();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).topMargin = BarUtils.getStatusBarHeight();

        mSwipeRefreshLayout.setEnableLoadmore(false);
        mSwipeRefreshLayout.setEnableOverScroll(false);

        noDeviceView();

        mTabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mTabLayout, mViewPager);

        // A manual pull asks for the device data to reload and reloads the weather without the GPS
        // dialog. The spinner stops when "RawDataLoadFinished" arrives in onRawDataReceived.
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                openGPSAlertDialog = false;
                startLoadWeatherInfo();
            }
        });
        mSwipeRefreshLayout.setHeaderView(new RefreshView(getContext()));
        // The offset is 0 when the app bar is fully expanded and negative once it is collapsed by
        // any amount. So expanded is true only at the top, and pulling to refresh is blocked while
        // the bar is partly collapsed.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                expanded = verticalOffset >= 0;
                handleSrl();
            }
        });

        // The edit button's tag holds the scene group's int key, set in fillBannerItem, and the
        // cast relies on that.
        final View.OnClickListener editOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupKey = (int) v.getTag();
                handleJumpEdit(groupKey);
            }
        };

        // Clicks on a scene card. isControlling blocks a second command while one is in flight: it
        // is set in doOnSubscribe and cleared in doFinally, so it also clears on error or dispose.
        final View.OnClickListener itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isControlling) {
                    //操作太快
                    showError(getString(R.string.not_too_fast));
                    return;
                }
                SceneBean sceneBean = (SceneBean) v.getTag();
                // A scene group with no devices has nothing to switch, so the click opens the
                // editor for that group instead.
                if (sceneBean.getGroupResultBean().getGroup().getDevice_count() == 0) {
                    //跳转到自定义编辑界面
                    handleJumpEdit(sceneBean.getGroupResultBean().getGroup().getKey());
                } else {
                    //点击事情
                    final int action = sceneBean.getAction();
                    // Sends the scene's action as the "Switch_Control" property: action 0 sends
                    // "0" and any other value sends "1". The success toast matches, so 0 shows
                    // scene_close and 1 shows scene_open.
                    Disposable disposable = FunctionModel.updateGroupProperty(sceneBean, "Switch_Control", 0 == action ? "0" : "1").doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            isControlling = true;
                        }
                    }).doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            isControlling = false;
                        }
                    }).subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            showToast(String.format(getString(R.string.success_operate),
                                    0 == action ? getString(R.string.scene_close) : getString(R.string.scene_open)));
                        }
                    }, new ErrorConsumer(FamilyHomeFragment.this));
                    addDisposable(disposable);
                }
            }
        };

        // Binds each banner page to its SceneBean. The edit view is tagged with the group key and
        // the cover image with the whole bean, which is what the two click listeners above cast
        // back.
        sceneBanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View v, @Nullable Object model, int position) {
                //取出控件
                TextView groupNameTv = v.findViewById(R.id.group_name_tv);
                View itemEditTv = v.findViewById(R.id.edit);
                TextView controlTv = v.findViewById(R.id.control_tv);
                ImageView controlIv = v.findViewById(R.id.control_iv);
                ImageView itemCoverIv = v.findViewById(R.id.smart_item_iv);
                //赋值
                SceneBean sceneBean = (SceneBean) model;
                groupNameTv.setText(sceneBean.getShowName());
                //加入点击事件
                itemEditTv.setTag(sceneBean.getGroupResultBean().getGroup().getKey());
                itemEditTv.setOnClickListener(editOnClickListener);
                //加入点击事情
                itemCoverIv.setTag(model);
                itemCoverIv.setOnClickListener(itemOnClickListener);
                itemCoverIv.setImageResource(sceneBean.getShowImage());

                // Only action 0 shows the power-off label and icon; every other action value is
                // shown as power-on.
                if (sceneBean.getAction() == 0) {
                    controlTv.setText(R.string.PowerOff_Group);
                    controlIv.setImageResource(R.drawable.ic_onekey_item_off);
                } else {
                    controlTv.setText(R.string.PowerOn_Group);
                    controlIv.setImageResource(R.drawable.ic_onekey_item_on);
                }
            }
        });
        // While the scene banner is being dragged or settling, refresh is disabled so a horizontal
        // swipe is not taken as a pull-down.
        sceneBanner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                bannerReleased = (state == ViewPager.SCROLL_STATE_IDLE);
                handleSrl();
            }
        });
        // The same rule applies to the device pager: the pull is only re-enabled when it returns
        // to SCROLL_STATE_IDLE.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                pagerReleased = (state == ViewPager.SCROLL_STATE_IDLE);
                handleSrl();
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Opens the scene editor for one group key and waits for a result. An OK result triggers a
     * full data reload in onActivityResult.
     */
    private void handleJumpEdit(int groupKey) {
        //跳转到自定义编辑界面
        Intent intent = new Intent(getActivity(), SceneEditActivity.class);
        intent.putExtra("groupKey", groupKey);
        startActivityForResult(intent, REQUEST_CODE_SCENE_EDIT);
    }

    @Override
    protected void initDefault() {
        mPagerAdapter = new UpdatableFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragments.get(position).getGroupName();
            }

            // Fragments dropped from mFragments return POSITION_NONE so the pager destroys their
            // pages. Kept fragments report their new index, so reordered tabs move instead of
            // being rebuilt.
            @Override
            public int getItemPosition(@NonNull Object object) {
                GroupListItemFragment fragment = (GroupListItemFragment) object;
                if (!mFragments.contains(fragment)) {
                    //删除项
                    return POSITION_NONE;
                }
                return mFragments.indexOf(fragment);
            }

            // The id comes from the fragment object rather than its position, so a page that moves
            // to another position keeps the same id.
            @Override
            public long getItemId(int position) {
                return mFragments.get(position).hashCode();
            }
        };
        commonNavigator = new CommonNavigator(getContext());
        // Tab titles are drawn from the pager adapter, so the tab count always equals the page
        // count.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        // Reaches the navigator's private "mScrollView" field by reflection to
                        // turn off the overscroll glow on the tab strip. Each title view repeats
                        // this on every size change, and any failure is only printed.
                        try {
                            Field field = commonNavigator.getClass().getDeclaredField("mScrollView");
                            field.setAccessible(true);
                            HorizontalScrollView scrollView = (HorizontalScrollView) field.get(commonNavigator);
                            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // Selection is shown by bold text together with the selected and normal
                        // colors. No indicator is drawn, because getIndicator returns null.
                        getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }
                };
                simplePagerTitleView.setTextSize(14);
                // Titles longer than 20 characters are cut to 20 by the length filter.
                simplePagerTitleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                simplePagerTitleView.setText(mPagerAdapter.getPageTitle(position));
                // The normal and selected tab colors come from the app config's tab bar color
                // strings, parsed by Color.parseColor.
                simplePagerTitleView.setNormalColor(Color.parseColor(LarkConfigManager.larkAppConfig.getTabBar().getColor()));
                simplePagerTitleView.setSelectedColor(Color.parseColor(LarkConfigManager.larkAppConfig.getTabBar().getSelectedColor()));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });
    }

    /**
     * All three flags must be true, for example app bar at the top, banner idle and pager idle,
     * before pull-to-refresh is enabled. Any one of them being false disables it.
     */
    private void handleSrl() {
        boolean enabled = expanded && bannerReleased && pagerReleased;
        mSwipeRefreshLayout.setEnableRefresh(enabled);
    }

    /**
     * Brings the pager pages up to date with MainActivity's groups, and keeps existing fragment
     * objects where it can instead of replacing them. Pages are matched by group key, new groups
     * get new fragments, vanished groups are removed, and then the list is sorted by index so that
     * tab order follows group order.
     */
    private void initNormalGroupShow() {
        List<BaseGroupBean> normalGroups = MainActivity.getNormalGroups();
        Log.d(TAG, "initNormalGroupShow: " + normalGroups.size());
        //处理所有设备
        allDevicesAndDeviceGroups = new ArrayList<>();
        List<DeviceGroupBean> deviceGroups = MainActivity.getDeviceGroups();
        for (DeviceGroupBean deviceGroup : deviceGroups) {
            allDevicesAndDeviceGroups.add(new DeviceGroupCardItemBean(deviceGroup));
        }
        // The sort runs before plain devices are added, because the comparator casts every item to
        // DeviceGroupCardItemBean. The comparison is o2 against o1, so the most recently updated
        // groups come first.
        Collections.sort(allDevicesAndDeviceGroups, new Comparator<AbstractCardItemBean>() {
            @Override
            public int compare(AbstractCardItemBean o1, AbstractCardItemBean o2) {
                return Long.compare(((DeviceGroupCardItemBean) o2).getDeviceGroupBean().getUpdateTime(),
                        ((DeviceGroupCardItemBean) o1).getDeviceGroupBean().getUpdateTime());
            }
        });
        List<LarkDevice> allDevices = MainActivity.getAllDevices();
        for (LarkDevice device : allDevices) {
            allDevicesAndDeviceGroups.add(new NormalDeviceCardItemBean(device));
        }

        // On the first build, the all-devices page is created with index 0 and key
        // Integer.MIN_VALUE. On later builds, only its data is replaced.
        if (mFragments.size() == 0) {
            //所有设备Page
            {
                GroupListItemFragment fragment = new GroupListItemFragment();
                fragment.updateData(getString(R.string.all_devices), allDevicesAndDeviceGroups);
                fragment.setIndex(0);
                fragment.setKey(Integer.MIN_VALUE);
                mFragments.add(fragment);
            }
        } else {
            mFragments.get(0).updateData(getString(R.string.all_devices), allDevicesAndDeviceGroups);
        }
        // Group i gets index i + 1, so the groups sort after the all-devices page in
        // MainActivity's order. For example, the third group gets index 3.
        for (int i = 0; i < normalGroups.size(); i++) {
            BaseGroupBean normalGroup = normalGroups.get(i);
            boolean find = false;
            for (int j = 0; j < mFragments.size(); j++) {
                GroupListItemFragment fragment = mFragments.get(j);
                if (normalGroup.getGroupResultBean().getGroup().getKey() == fragment.getKey()) {
                    find = true;
                    //查找设备
                    List<LarkDevice> devices = new ArrayList<>();
                    // Each device entry listed in the group is resolved against the full device
                    // list by key. Entries with no match are skipped.
                    for (GetGroupResultBean.GroupBean.DevicesBean devicesBean : normalGroup.getGroupResultBean().getGroup().getDevices()) {
                        for (LarkDevice device : MainActivity.getAllDevices()) {
                            if (device.getKey() == devicesBean.getKey()) {
                                devices.add(device);
                            }
                        }
                    }
                    fragment.setIndex(i + 1);
                    List<AbstractCardItemBean> deviceAbstractItems = new ArrayList<>();
                    for (LarkDevice device : devices) {
                        deviceAbstractItems.add(new NormalDeviceCardItemBean(device));
                    }
                    fragment.updateData(normalGroup.getShowName(), deviceAbstractItems);
                    break;
                }
            }
            // No existing page has this group's key, so a new fragment is created with the group's
            // key. Its index places it correctly in the sort below.
            if (!find) {
                //新加Item
                //查找设备
                List<LarkDevice> devices = new ArrayList<>();
                for (GetGroupResultBean.GroupBean.DevicesBean devicesBean : normalGroup.getGroupResultBean().getGroup().getDevices()) {
                    for (LarkDevice device : MainActivity.getAllDevices()) {
                        if (device.getKey() == devicesBean.getKey()) {
                            devices.add(device);
                        }
                    }
                }
                Log.d(TAG, "initRoomList: " + normalGroup.getGroupResultBean().getGroup().getName());

                GroupListItemFragment fragment = new GroupListItemFragment();
                List<AbstractCardItemBean> deviceAbstractItems = new ArrayList<>();
                for (LarkDevice device : devices) {
                    deviceAbstractItems.add(new NormalDeviceCardItemBean(device));
                }
                fragment.updateData(normalGroup.getShowName(), deviceAbstractItems);
                fragment.setIndex(i + 1);
                fragment.setKey(normalGroup.getGroupResultBean().getGroup().getKey());
                mFragments.add(fragment);
            }
        }

        // Keys are collected first and removed in a second pass, so mFragments is not changed
        // while it is being looped over. The MIN_VALUE check keeps the all-devices page, which
        // never matches a group.
        List<Integer> keysToRemove = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            GroupListItemFragment fragment = mFragments.get(i);
            boolean find = false;
            for (BaseGroupBean normalGroup : normalGroups) {
                if (
                        fragment.getKey() == normalGroup.getGroupResultBean().getGroup().getKey()
                ) {
                    find = true;
                    break;
                }
            }
            if (!find && fragment.getKey() != Integer.MIN_VALUE) {
                keysToRemove.add(fragment.getKey());
            }
        }
        for (Integer key : keysToRemove) {
            for (int i = 0; i < mFragments.size(); i++) {
                GroupListItemFragment normalGroupListItemFragment = mFragments.get(i);
                if (normalGroupListItemFragment.getKey() == key) {
                    mFragments.remove(normalGroupListItemFragment);
                    break;
                }
            }
        }
        // Sorting by index puts the pages in the order given by MainActivity's group list. The
        // subtraction cannot overflow because indexes range from 0 to the number of groups.
        Collections.sort(mFragments, new Comparator<GroupListItemFragment>() {
            @Override
            public int compare(GroupListItemFragment o1, GroupListItemFragment o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

        // The pager and the tabs are notified after the list is final, so both see the same pages.
        // Then every page is told to redraw its data.
        mPagerAdapter.notifyDataSetChanged();
        commonNavigator.notifyDataSetChanged();

        for (GroupListItemFragment fragment : mFragments) {
            fragment.notifyRefresh();
        }
    }

    /**
     * Reloads the scene banner from MainActivity's scene list. The current page is read before
     * setData resets the banner and restored afterwards, but only if that position still exists in
     * the new list.
     */
    private void initSceneGroupShow() {
        List<SceneBean> sceneGroups = MainActivity.getSceneGroups();
        int currentItem = sceneBanner.getCurrentItem();
        sceneBanner.setAutoPlayAble(true);
        // With autoplay on and an interval of Integer.MAX_VALUE milliseconds (about 24.8 days),
        // the banner in practice never advances by itself.
        sceneBanner.setAutoPlayInterval(Integer.MAX_VALUE);
        sceneBanner.setData(R.layout.item_onekey, sceneGroups, null);
        sceneBanner.setPageTransformer(new ZoomOutSlideTransformer());
        try {
            // Reaches the banner's private "mViewPager" by reflection to give it 20dp side
            // margins. The try block also covers restoring the page, so a reflection failure skips
            // that step too.
            Field field = sceneBanner.getClass().getDeclaredField("mViewPager");
            field.setAccessible(true);
            BGAViewPager pager = (BGAViewPager) field.get(sceneBanner);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            marginLayoutParams.setMargins(SizeUtils.dp2px(20), 0, SizeUtils.dp2px(20), 0);
            if (currentItem >= 0 && currentItem < sceneGroups.size()) {
                sceneBanner.setCurrentItem(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the weather panel. getWeather() must be one of the codes "1" to "17" to get its own
     * text and icon; any other code shows the unknown text with the sunny icon.
     */
    private void initWeatherShow(WeatherBean weatherBean) {
        View weatherInfoLayout = getView().findViewById(R.id.ll_weather_info);
        final TextView weatherCityTv = weatherInfoLayout.findViewById(R.id.tv_weather_city);
        final TextView weatherTypeTv = weatherInfoLayout.findViewById(R.id.tv_weather_type);
        final TextView weatherTempTv = weatherInfoLayout.findViewById(R.id.tv_weather_temp);
        final TextView weatherHumidityTv = weatherInfoLayout.findViewById(R.id.tv_weather_humidity);
        final TextView weatherWindTv = weatherInfoLayout.findViewById(R.id.tv_weather_wind);
        final ImageView weatherBigIcon = getView().findViewById(R.id.weather_icon_big);

        weatherCityTv.setText(weatherBean.getCity());

        String weatherStr;
        int weatherRes;
        switch (weatherBean.getWeather()) {
            case "1":
                weatherStr = getString(R.string.weather_sunny);
                weatherRes = R.drawable.weather_sunny;
                break;
            case "2":
                weatherStr = getString(R.string.weather_cloud);
                weatherRes = R.drawable.weather_cloud;
                break;
            case "3":
                weatherStr = getString(R.string.weather_overcast);
                weatherRes = R.drawable.weather_overcast;
                break;
            case "4":
                weatherStr = getString(R.string.weather_breezee);
                weatherRes = R.drawable.weather_breezee;
                break;
            case "5":
                weatherStr = getString(R.string.weather_strong_wind);
                weatherRes = R.drawable.weather_strong_wind;
                break;
            case "6":
                weatherStr = getString(R.string.weather_storm);
                weatherRes = R.drawable.weather_storm;
                break;
            case "7":
                weatherStr = getString(R.string.weather_light_rain);
                weatherRes = R.drawable.weather_light_rain;
                break;
            case "8":
                weatherStr = getString(R.string.weather_moderate_rain);
                weatherRes = R.drawable.weather_moderate_rain;
                break;
            case "9":
                weatherStr = getString(R.string.weather_heavy_rain);
                weatherRes = R.drawable.weather_heavy_rain;
                break;
            case "10":
                weatherStr = getString(R.string.weather_storm_rain);
                weatherRes = R.drawable.weather_storm_rain;
                break;
            case "11":
                weatherStr = getString(R.string.weather_light_snow);
                weatherRes = R.drawable.weather_light_snow;
                break;
            case "12":
                weatherStr = getString(R.string.weather_moderate_snow);
                weatherRes = R.drawable.weather_moderate_snow;
                break;
            case "13":
                weatherStr = getString(R.string.weather_heavy_snow);
                weatherRes = R.drawable.weather_heavy_snow;
                break;
            case "14":
                weatherStr = getString(R.string.weather_storm_snow);
                weatherRes = R.drawable.weather_storm_snow;
                break;
            case "15":
                weatherStr = getString(R.string.weather_dust);
                weatherRes = R.drawable.weather_dust;
                break;
            case "16":
                weatherStr = getString(R.string.weather_fog);
                weatherRes = R.drawable.weather_fog;
                break;
            case "17":
                weatherStr = getString(R.string.weather_haze);
                weatherRes = R.drawable.weather_haze;
                break;
            default:
                weatherStr = getString(R.string.unknown);
                weatherRes = R.drawable.weather_sunny;
                break;
        }

        weatherTypeTv.setText(weatherStr);
        // The values are inserted as strings: temperature "23" shows as "23℃", and humidity "60"
        // shows as the humidity label followed by "60%", since %% prints a literal percent sign.
        weatherTempTv.setText(String.format("%s℃", weatherBean.getTemperature()));
        weatherHumidityTv.setText(String.format("%s %s%%", getString(R.string.humidity), weatherBean.getHumidity()));
        // This line puts the winddirection label together with the wind power value.
        weatherWindTv.setText(String.format("%s %s", getString(R.string.winddirection), weatherBean.getWindpower()));
        weatherBigIcon.setImageResource(weatherRes);
    }

    /**
     * Formats the current time once as "dd MM/yyyy HH" and splits it on spaces into day,
     * month/year and hour. The hour chooses the greeting and a Calendar chooses the weekday text.
     */
    private void initTimeShow() {
        TextView timeDay = getView().findViewById(R.id.home_day_tv);
        TextView timeWeek = getView().findViewById(R.id.time_week);
        TextView timeData = getView().findViewById(R.id.time_data);
        //设置时间，格式为 dd MM/yyyy HH
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM/yyyy HH");
        Date date = new Date();
        String dateStr = sdf.format(date);
        String[] ds = dateStr.split(" ");
        // ds[0]是日，ds[1]是月/年，ds[2]是小时
        timeDay.setText(ds[0]);
        timeData.setText(ds[1]);
        //这里显示问候语
        TextView greeting = getView().findViewById(R.id.home_hello_tv);
        int hour = Integer.parseInt(ds[2]);
        String result;
        // The hours give these greetings: 5 to 8 Goodmorning, 9 and 10 Goodmorning_middle, 11 and
        // 12 GoodAfternoon, 13 to 18 GoodAfternoon_after, and 19 to 4 GoodEvening. For example,
        // hour "14" parses to 14 and gives GoodAfternoon_after.
        if (hour >= 5 && hour < 19) {
            if (hour < 9) {
                result = getString(R.string.Goodmorning);
            } else if (hour < 11) {
                result = getString(R.string.Goodmorning_middle);
            } else if (hour < 13) {
                result = getString(R.string.GoodAfternoon);
            } else {
                result = getString(R.string.GoodAfternoon_after);
            }
        } else {
            result = getString(R.string.GoodEvening);
        }
        greeting.setText(String.format("%s", result));
        // 显示星期
        Calendar cal = Calendar.getInstance();// 创建Calendar对象
        cal.setTime(date);                  // 设置当前日期
        String weekStr = null;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekStr = getString(R.string.Sunday);
                break;
            case Calendar.MONDAY:
                weekStr = getString(R.string.Monday);
                break;
            case Calendar.TUESDAY:
                weekStr = getString(R.string.Tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekStr = getString(R.string.Wednesday);
                break;
            case Calendar.THURSDAY:
                weekStr = getString(R.string.Thursday);
                break;
            case Calendar.FRIDAY:
                weekStr = getString(R.string.Friday);
                break;
            case Calendar.SATURDAY:
                weekStr = getString(R.string.Saturday);
                break;
            default:
                break;
        }
        timeWeek.setText(weekStr);
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_famiry_home, container, false);
    }

    /**
     * Opens the group list screen. An OK result reloads the data so that new or renamed groups
     * appear as tabs.
     */
    @OnClick(R.id.add_group_iv)
    void roomCreate() {
        startActivityForResult(new Intent(getContext(), NormalGroupListActivity.class), REQUEST_CODE_ROOM_EDIT);
    }

    /**
     * These visibility helpers check getView for null because the weather chain can call them
     * after the view is gone.
     */
    private void setWeatherGuideVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.ll_weather_guide).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setWeatherInfoVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.ll_weather_info).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showWeatherGuideLoading() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tv_weather_loading).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_weather_guide).setVisibility(View.GONE);
            ProgressBar progressBar = view.findViewById(R.id.pb_weather_loading);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    private void hideWeatherGuideLoading() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tv_weather_loading).setVisibility(View.GONE);
            view.findViewById(R.id.tv_weather_guide).setVisibility(View.VISIBLE);
            ProgressBar progressBar = view.findViewById(R.id.pb_weather_loading);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
        }
    }

    /**
     * Judges whether weather was ever shown by whether the city text is non-empty. It shows the
     * last weather if so, or the tap-to-load guide if not, and always hides the spinner.
     */
    private void resetWeatherDefault() {
        boolean isWeatherInfoLoaded = ((TextView) getView().findViewById(R.id.tv_weather_city)).getText().length() != 0;
        if (!isWeatherInfoLoaded) {
            setWeatherGuideVisible(true);
            setWeatherInfoVisible(false);
            hideWeatherGuideLoading();
        } else {
            setWeatherGuideVisible(false);
            setWeatherInfoVisible(true);
            hideWeatherGuideLoading();
        }
    }

    @OnClick(R.id.tv_weather_guide)
    public void startLoadWeatherInfo() {
        resetWeatherDefault();
        boolean weatherIsRecent = lastWeatherRefreshTime != 0 && (System.currentTimeMillis() - lastWeatherRefreshTime) < 60 * 1000 * 60 * 2;
        if (!weatherIsRecent) {
            // The load goes ahead if location or GPS is on, or if openGPSAlertDialog is still
            // false. Otherwise a dialog offers the location settings screen, and its result is
            // handled under REQUEST_CODE_GPS.
            if (LocationUtil.isLocationEnabled(getContext()) || LocationUtil.isGpsEnabled(getContext()) || !openGPSAlertDialog)
                loadWeatherInfo();
            else
                new AlertDialog.Builder(getActivity()).setTitle(R.string.gps_network_not_enabled)
                        .setMessage(R.string.ask_for_gps_weather)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_GPS);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
        }
        // Set after every call, so only the first call after a reset skips the GPS dialog. Later
        // taps with location off show it.
        openGPSAlertDialog = true;
    }

    /**
     * Chains the steps in order: ask for permissions, get one location fix, request the weather
     * for those coordinates, then show it. The holder array lets the doFinally stop the location
     * request started inside the inner observable.
     */
    private void loadWeatherInfo() {
        final LocationUtil.Holder[] holder = {null};
        Log.d(TAG, "loadWeatherInfo: ");
        // Any earlier chain is disposed first, so an older, slower response cannot overwrite a
        // newer one.
        if (loadWeatherInfoSubscribe != null) {
            loadWeatherInfoSubscribe.dispose();
            loadWeatherInfoSubscribe = null;
        }
        loadWeatherInfoSubscribe = new RxPermissions(this)
                .request(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET
                )
                .flatMap(new Function<Boolean, ObservableSource<double[]>>() {
                    @Override
                    public ObservableSource<double[]> apply(Boolean aBoolean) throws Exception {
                        // Only the location permissions decide; the others asked with them may be refused.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Turns the single location callback into an observable. A success
                            // emits the coordinates once and completes, and a failure becomes an
                            // error. The isDisposed checks drop callbacks that arrive after the
                            // chain was cancelled.
                            return SelfObservable.create(new SelfObservableOnSubscribe<double[]>() {
                                @Override
                                @SuppressLint("MissingPermission")
                                public void subscribe(final ObservableEmitter<double[]> emitter) throws Exception {
                                    holder[0] = LocationUtil.getLocation(getContext(), new LocationUtil.LocationCallback() {
                                        @Override
                                        public void onSuccess(double latitude, double longitude) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(new double[]{latitude, longitude});
                                                emitter.onComplete();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String reason) {
                                            if (!emitter.isDisposed())
                                                emitter.onError(new Throwable(reason));
                                        }
                                    });
                                }
                            })
                                    .subscribeOn(AndroidSchedulers.mainThread());
                        } else {
                            // A refused location permission becomes an error, which the error
                            // consumer below turns back into the default panel.
                            return Observable.error(new Throwable(getString(R.string.location_permission_denied)));
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (holder[0] != null)
                            holder[0].stop();
                    }
                })
                .flatMap(new Function<double[], ObservableSource<WeatherBean>>() {
                    @Override
                    public ObservableSource<WeatherBean> apply(double[] result) throws Exception {
                        // The coordinates are sent as decimal strings, for example 31.23 as
                        // "31.23".
                        return LarkWeatherManager.currentWeatherWithLat(Double.valueOf(result[0]).toString(), Double.valueOf(result[1]).toString());
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showWeatherGuideLoading();
                    }
                })
                .subscribe(new Consumer<WeatherBean>() {
                    @Override
                    public void accept(WeatherBean s) throws Exception {
                        setWeatherGuideVisible(false);
                        setWeatherInfoVisible(true);
                        hideWeatherGuideLoading();
                        initWeatherShow(s);
                        // The time is recorded only on success, so a failed attempt can be retried
                        // straight away.
                        lastWeatherRefreshTime = System.currentTimeMillis();
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "loadWeatherInfo failed: " + throwable.getMessage());
                        // On failure, the last good weather stays on screen if there is one;
                        // otherwise the guide is shown again.
                        resetWeatherDefault();
                    }
                });
        addDisposable(loadWeatherInfoSubscribe);
    }

    /**
     * This layout has devices: it hides the empty background and shows the scenes, the tabs and
     * the pager.
     */
    private void hasDeviceView() {
        bgImageView.setVisibility(View.GONE);
        sceneLayout.setVisibility(View.VISIBLE);
        tablayoutLinearLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * This is the empty layout. It also drops every page and forces refresh on, because the pager
     * and banner that would control handleSrl are hidden.
     */
    private void noDeviceView() {
        bgImageView.setVisibility(View.VISIBLE);
        sceneLayout.setVisibility(View.GONE);
        tablayoutLinearLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        mSwipeRefreshLayout.setEnableRefresh(true);
        mFragments.clear();
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ROOM_EDIT) {
                //房间编辑
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
            }
            if (requestCode == REQUEST_CODE_SCENE_EDIT) {
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
            }
        }
        if (requestCode == REQUEST_CODE_GPS) {
            if (LocationUtil.isGpsEnabled(getActivity())) {
                openGPSAlertDialog = false;
                startLoadWeatherInfo();
            } else {
                showError(getString(R.string.turn_on_gps));
            }
        }
    }

    @OnClick(R.id.add_device)
    public void addDevice() {
        startActivity(new Intent(getActivity(), DeviceCategoryListActivity.class));
    }

    /**
     * As a sticky subscriber, this receives the latest sticky String event when it registers, if
     * one was posted with postSticky. "RawDataReceived" rebuilds the layout from MainActivity's
     * lists, and "RawDataLoadFinished" ends the pull-to-refresh spinner.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRawDataReceived(String event) {
        switch (event) {
            case "RawDataReceived":
                // With no devices, only the empty layout is shown and the group pages are skipped.
                // The scene banner is refreshed in both cases.
                if (MainActivity.getAllDevices().size() == 0) {
                    noDeviceView();
                } else {
                    hasDeviceView();
                    initNormalGroupShow();
                }
                initSceneGroupShow();
                break;
            case "RawDataLoadFinished":
                mSwipeRefreshLayout.finishRefreshing();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(Events.deviceChanged deviceChanged) {
        for (GroupListItemFragment fragment : mFragments) {
            Log.d(TAG, "onDeviceChanged: " + fragment);
            fragment.notifyRefresh();
        }
    }

    /**
     * When false, the next startLoadWeatherInfo loads the weather without the GPS dialog even if
     * location is off. It is reset on creation, on pull-to-refresh and after returning from GPS
     * settings with GPS on.
     */
    private boolean openGPSAlertDialog = false;
    private final int REQUEST_CODE_GPS = 18;
}
