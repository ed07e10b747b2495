/*
 * Declares the callbacks the main screen gets from its presenter: bottom tab items with page paths
 * paired by index, the loaded devices with scene, base, smart-list and device group lists, and an
 * end-of-load signal.
 */
package com.dravitra.larkapp;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;

import java.util.List;

public interface IMainView extends MvpView {
    void dataLoadFinish();

    void dataLoadSuccess(List<LarkDevice> allDevices,List<SceneBean> sceneBeans,List<BaseGroupBean> baseGroupBeans,List<SmartListBean> smartListBeans,List<DeviceGroupBean> deviceGroupBeans);

    void addPage(List<BottomNavigationItem> items, List<String> pages);
}
