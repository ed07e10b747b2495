/*
 * Loads the main screen's tab layout and data and pushes them to the IMainView. loadData zips two
 * streams. loadDeviceInfo fetches properties only for devices not yet in MainActivity's list and
 * keeps the manager's device order. loadGroupInfo refetches each group and splits the groups into
 * four sorted lists. A second stage fills missing icon URLs per product id, asking for them
 * remotely when no loaded device carries one, and writes them onto devices and device groups
 * before dataLoadSuccess runs on the main thread. loadPagers builds tab items from the app config,
 * and doNotifyWakeUp sends one control command to online devices.
 */
package com.dravitra.larkapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.IconInfoBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter extends MvpPresenter<IMainView> {
    /**
     * Holds the running loadData subscription so a new call can cancel it; the chain's doFinally
     * sets it back to null when it ends or is disposed.
     */
    private Disposable loadDataDisposable;

    public void loadPagers(){
        // Each tab yields at most one nav item and one page path, added together, so the view can
        // pair them by position.
        List<LarkAppConfig.TabBarBean.ListBean> tabs=	 LarkConfigManager.larkAppConfig.getTabBar().getList();
        List<BottomNavigationItem> items=new ArrayList<>();
        List<String> pages = new ArrayList<>();
        for (LarkAppConfig.TabBarBean.ListBean tab:tabs) {
            String text = "";
            // Every non-zh_CN entry overwrites text, so the last one wins, while a zh_CN entry
            // ends the search only when the app is in Chinese. For titles [en:"Home",
            // fr:"Accueil", zh_CN:X], Chinese gives X and any other language gives "Accueil"; with
            // only a zh_CN entry and no Chinese, the label stays empty.
            for (LarkAppConfig.TabBarBean.ListBean.TitleBean titleBean:tab.getTitle()){
                if(!titleBean.getKey().equals("zh_CN")){
                    text = titleBean.getValue();
                }else if(Controller.currentIsChinese()){
                    text = titleBean.getValue();
                    break;
                }
            }

            BottomNavigationItem item = null;
            // A missing icon asset skips both the nav item and its page, so items and pages
            // stay in step.
            try {
                String color = LarkConfigManager.larkAppConfig.getTabBar().getSelectedColor();
                // Reads the selected icon from the assets folder named by
                // Constants.sH5ResourceName and tints it with the configured selected color;
                // SRC_ATOP keeps the icon's shape and replaces the color of its pixels.
                Drawable selectedIcon = ConvertUtils.bytes2Drawable(ConvertUtils.inputStream2Bytes(Utils.getApp().getAssets().open(Constants.sH5ResourceName+File.separator+tab.getIconPath_selected())));
                selectedIcon.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                item = new BottomNavigationItem(selectedIcon,
                        text);
                // The inactive icon is used as loaded, without a tint.
                item.setInactiveIcon(ConvertUtils.bytes2Drawable(ConvertUtils.inputStream2Bytes(Utils.getApp().getAssets().open(Constants.sH5ResourceName+File.separator+tab.getIconPath()))));
                items.add(item);
                pages.add(tab.getPagePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If every icon fails to load, the view still receives two empty lists.
        getMvpView().addPage(items,pages);
    }

    public void loadData() {
        // Disposing the previous run also fires its doFinally, so dataLoadFinish is called for the
        // cancelled load before the new one starts.
        if (loadDataDisposable != null) {
            loadDataDisposable.dispose();
            loadDataDisposable = null;
        }
        // Zip waits for both sources and packs them into a two-element list: index 0 is the device
        // list, index 1 the List[] from loadGroupInfo. Both later stages cast by these positions,
        // and an error in either source fails the whole load.
        loadDataDisposable = Observable.zip(loadDeviceInfo(), loadGroupInfo(), new BiFunction<List<LarkDevice>, List[], List>() {
            @Override
            public List apply(List<LarkDevice> larkDevices, List[] lists) throws Exception {
                return Arrays.asList(larkDevices, lists);
            }
        })
                .flatMap(new Function<List, ObservableSource<List>>() {
                    @Override
                    public ObservableSource<List> apply(final List data) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<List>() {
                            @Override
                            public void subscribe(final ObservableEmitter<List> e) throws Exception {
                                //这里合并声请图片的列表
                                final List<LarkDevice> allDevices = (List<LarkDevice>) data.get(0);
                                // Index 3 of the group array holds the device groups, as
                                // loadGroupInfo builds it.
                                final List[] allGroups = (List[])data.get(1);
                                final List<DeviceGroupBean> deviceGroups = allGroups[3];
                                // Keys are distinct product ids. Device groups go in first with an
                                // empty icon, then devices overwrite with their own URL, so a
                                // device's URL wins for a shared pid. For example, a group with
                                // pid A and a device with pid B and URL u give {A:"", B:u}.
                                final Map<String,String> pid_icon_all = new HashMap<>();
                                //第一步先去重
                                for (DeviceGroupBean deviceGroupBean:deviceGroups){
                                    pid_icon_all.put(deviceGroupBean.getPid(),"");
                                }
                                for (LarkDevice larkDevice:allDevices){
                                    pid_icon_all.put(larkDevice.getPid(),larkDevice.getIcon_url());
                                }


                                // A pid with a known URL passes straight through; a pid with an
                                // empty one triggers a product-icon request. flatMap runs the
                                // requests concurrently and toList waits for all of them.
                                selfAddDisposable2List(Observable.fromIterable(pid_icon_all.keySet())
                                        .flatMap(new Function<String, ObservableSource<String>>() {
                                            @Override
                                            public ObservableSource<String> apply(final String pid) throws Exception {
                                                final String icon =  pid_icon_all.get(pid);
                                                if(!TextUtils.isEmpty(icon)){
                                                    return Observable.just(icon);
                                                }else{
                                                    return  SelfObservable.create(new SelfObservableOnSubscribe<String>() {
                                                        @Override
                                                        public void subscribe(final ObservableEmitter<String> ee) throws Exception {
                                                           // A successful lookup is written back into the map,
                                                           // which is what the final update step reads; the
                                                           // emitted string is only counted.
                                                           selfAddDisposable2List(LarkProductManager.getProductIcon(pid).subscribe(new Consumer<IconInfoBean>() {
                                                                @Override
                                                                public void accept(IconInfoBean iconInfoBean) throws Exception {
                                                                    pid_icon_all.put(pid,iconInfoBean.getIcon_url());
                                                                    ee.onNext(iconInfoBean.getIcon_url());
                                                                    ee.onComplete();
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                // On failure the map keeps "" for this pid, so the
                                                                // update step later sets an empty icon on every
                                                                // matching device and group.
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    //这里出现异常也给放行了
                                                                    ee.onNext("");
                                                                    ee.onComplete();
                                                                    Log.e(TAG,"getProductIcon: ",new Throwable(throwable));
                                                                }
                                                            }));
                                                        }
                                                    });

                                                }
                                            }
                                        }).toList().flatMapObservable(new Function<List<String>, ObservableSource<List<String>>>() {
                                            @Override
                                            public ObservableSource<List<String>> apply(List<String> strings) throws Exception {
                                                // The size equals the number of distinct pids, since
                                                // each pid emits exactly one string.
                                                Log.d(TAG,"不同pid类型数量: "+strings.size());
                                                return Observable.just(strings);
                                            }
                                        }) //这里等待所有的请求返回之后更新图片的ICON
                                        .subscribe(new Consumer<List<String>>() {
                                            @Override
                                            public void accept(List<String> strings) throws Exception {
                                                // Copies each pid's final URL onto every device and
                                                // device group with that pid. Continuing the
                                                // example, A's fetched URL v goes to groups with A
                                                // and u stays on devices with B. The objects change
                                                // in place, so data now carries the icons.
                                                for (String pid:pid_icon_all.keySet()){
                                                    String icon = pid_icon_all.get(pid);
                                                    for (LarkDevice device1:allDevices){
                                                        if(device1.getPid().equals(pid)){
                                                            device1.setIcon_url(icon);
                                                        }
                                                    }
                                                    for (DeviceGroupBean deviceGroupBean:deviceGroups){
                                                        if(deviceGroupBean.getPid().equals(pid)){
                                                            deviceGroupBean.setGroupImage(icon);
                                                        }
                                                    }
                                                }

                                                // Only after all icons are applied does the outer
                                                // stream emit the original zipped list.
                                                e.onNext(data);
                                                e.onComplete();
                                            }
                                        },new DefaultErrorConsumer(){
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                super.accept(throwable);
                                                // Any error here fails the whole load, which then
                                                // reaches ErrorConsumer.
                                                e.onError(throwable);
                                            }
                                        }));



                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
                    // Runs once, on completion, error or disposal.
                    @Override
                    public void run() throws Exception {
                        loadDataDisposable = null;
                        // An exception thrown by the view's dataLoadFinish is sent to crash
                        // reporting instead of escaping the finally action.
                        try {
                            getMvpView().dataLoadFinish();
                        }catch (Exception r){
                            CrashReport.postCatchedException(new Throwable("bug埋点1触发",r));
                        }
                    }
                })
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) throws Exception {
                        Log.d(TAG,"accept: onDeviceChanged555"+list.size());
                       // Unpacks by the same positions: devices at 0, then scenes, base groups,
                       // smart lists and device groups at indexes 0 to 3 of the array.
                       final List<LarkDevice> allDevices = (List<LarkDevice>) list.get(0);
                        final List[] allGroupInfo = (List[]) list.get(1);
                        final List<SceneBean> sceneBeans = allGroupInfo[0];
                        final List<BaseGroupBean> baseGroupBeans = allGroupInfo[1];
                        final List<SmartListBean> smartListBeans = allGroupInfo[2];
                        final List<DeviceGroupBean> deviceGroupBeans = allGroupInfo[3];
                        getMvpView().dataLoadSuccess(allDevices,sceneBeans,baseGroupBeans,smartListBeans,deviceGroupBeans);

                    }
                },new ErrorConsumer(getMvpView()));

        addDisposable(loadDataDisposable);
    }


    /**
     * 得到设备列表的信息
     */
    private Observable<List<LarkDevice>> loadDeviceInfo(){
        // Records devices in the manager's order before flatMap, whose results arrive as requests
        // finish; the sorted step uses this list to restore that order.
        final List<String> order_dsn = new ArrayList<>();
        return Observable.fromIterable(LarkDeviceManager.getDevices())
                .doOnNext(new Consumer<AylaDevice>() {
                    @Override
                    public void accept(AylaDevice aylaDevice) throws Exception {
                        order_dsn.add(aylaDevice.getDsn());
                    }
                })
                .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                    @Override
                    public ObservableSource<AylaDevice> apply(final AylaDevice device) throws Exception {
                        Log.d(TAG,"apply11121212: "+device.getProductName());
                        // Devices already in MainActivity's list skip the property fetch and pass
                        // through at once.
                        for(LarkDevice d:MainActivity.getAllDevices()){
                            if(device.getDsn().equals(d.getDsn())){
                                return Observable.just(device);
                            }
                        }
                        return  SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaDevice> e) throws Exception{
                                // A new device fetches all its properties first; a fetch error
                                // fails this stream and, through zip, the whole loadData run.
                                selfAddRequest2List(device.fetchProperties(null, new Response.Listener<AylaProperty[]>() {
                                    @Override
                                    public void onResponse(AylaProperty[] response) {
                                        e.onNext(device);
                                        e.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        e.onError(error);
                                    }
                                }));
                            }
                        });
                    }
                })
                .map(new Function<AylaDevice, LarkDevice>() {
                    @Override
                    public LarkDevice apply(AylaDevice aylaDevice) throws Exception {
                        LarkDevice larkDevice = new LarkDevice(aylaDevice);
                        // A device already known by DSN is updated in place and that same instance
                        // is returned, so existing references stay valid. A new device instead
                        // takes the icon URL of the last known device with the same pid, because
                        // the loop runs on when no DSN matches.
                        for(LarkDevice d:MainActivity.getAllDevices()){
                            if(d.getDsn().equals(aylaDevice.getDsn())){
                                d.update(aylaDevice);
                                return d;
                            }else if(d.getPid().equals(larkDevice.getPid())){
                                //更新d的图片
                               larkDevice.setIcon_url(d.getIcon_url());
                            }
                        }
                        return larkDevice;
                    }
                }).sorted(new Comparator<LarkDevice>() {
                    @Override
                    public int compare(LarkDevice larkDevice, LarkDevice t1) {
                        // Sorts by each DSN's position in order_dsn. If order_dsn is [X, Y, Z] and
                        // fetches finish Z, X, Y, the result is X, Y, Z again. An empty device
                        // list gives an empty list, which zip still accepts.
                        return order_dsn.indexOf(larkDevice.getDsn())-order_dsn.indexOf(t1.getDsn());
                    }
                }).toList().flatMapObservable(new Function<List<LarkDevice>, ObservableSource<List<LarkDevice>>>() {
                    @Override
                    public ObservableSource<List<LarkDevice>> apply(List<LarkDevice> larkDevices) throws Exception {
                        Log.d(TAG,"apply22222222: "+larkDevices.size());
                        return Observable.just(larkDevices);
                    }
                });
    }


    /**
     * Emits one array of four lists, with scenes, base groups, smart lists and device groups at
     * indexes 0 to 3; loadData relies on this order.
     */
    private Observable<List[]> loadGroupInfo(){
        return LarkGroupManager.getGroups()
                .flatMap(new Function<List<GetGroupResultBean>, ObservableSource<GetGroupResultBean>>() {
                    @Override
                    public ObservableSource<GetGroupResultBean> apply(final List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                       // Splits the summary list into single groups so each can be refetched by
                       // key.
                       return Observable.create(new ObservableOnSubscribe<GetGroupResultBean>() {
                            @Override
                            public void subscribe(ObservableEmitter<GetGroupResultBean> e) throws Exception {
                                for(GetGroupResultBean getGroupResultBean:getGroupResultBeans){
                                    e.onNext(getGroupResultBean);
                                }
                                e.onComplete();
                            }
                        });

                    }
                })
                .flatMap(new Function<GetGroupResultBean, ObservableSource<GetGroupResultBean>>() {
                    @Override
                    public ObservableSource<GetGroupResultBean> apply(GetGroupResultBean getGroupResultBean) throws Exception {
                        // Each group is fetched again in full. Under flatMap the responses arrive
                        // in any order, and the sorts below reorder them; one failed fetch fails
                        // the whole stream.
                        return LarkGroupManager.getGroup(getGroupResultBean.getGroup().getKey());
                    }
                })
                .toList().flatMapObservable(new Function<List<GetGroupResultBean>, ObservableSource<List<GetGroupResultBean>>>() {
                    @Override
                    public ObservableSource<List<GetGroupResultBean>> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                       return Observable.just(getGroupResultBeans);
                    }
                })
                .map(new Function<List<GetGroupResultBean>, List[]>() {
                            @Override
                            public List[] apply(List<GetGroupResultBean> groups) throws Exception {
                                final List<SceneBean> sceneList = new ArrayList<>();
                                final List<BaseGroupBean> baseList = new ArrayList<>();
                                final List<SmartListBean> smartList = new ArrayList<>();
                                final List<DeviceGroupBean> deviceGroupList = new ArrayList<>();


                                for (GetGroupResultBean g : groups) {
                                    // Groups are classified by type 1 to 4. A type 4 group without
                                    // a pid is dropped, and so is any other type.
                                    BaseGroupBean baseGroupBean = new BaseGroupBean(g);
                                    switch (baseGroupBean.getType()) {
                                        case 1:
                                            sceneList.add(new SceneBean(g));
                                            break;
                                        case 2:
                                            baseList.add(baseGroupBean);
                                            break;
                                        case 3:
                                            smartList.add(new SmartListBean(g));
                                            break;
                                        case 4:
                                            DeviceGroupBean deviceGroupBean = new DeviceGroupBean(g);
                                            if(!TextUtils.isEmpty(deviceGroupBean.getPid())) {
                                                deviceGroupList.add(deviceGroupBean);
                                            }
                                            break;
                                    }
                                }
                                //沿用已加载设备组的图片
                                for (DeviceGroupBean d:MainActivity.getDeviceGroups()){
                                    // Matching on the group key copies an image set on a
                                    // previously loaded group to its refreshed counterpart.
                                    for (DeviceGroupBean temp:deviceGroupList){
                                        // Keys are ints, so == compares their values.
                                        if(d.getGroupResultBean().getGroup().getKey()==temp.getGroupResultBean().getGroup().getKey()){
                                            temp.setGroupImage(d.getGroupImage());
                                        }
                                    }
                                }


                                // Sorts newest first: comparing r before l makes the order
                                // descending, so update times 5 and 9 put 9 first.
                                Comparator<BaseGroupBean> comparator = new Comparator<BaseGroupBean>() {
                                    @Override
                                    public int compare(BaseGroupBean l, BaseGroupBean r) {
                                        return Long.compare(r.getUpdateTime() ,l.getUpdateTime());
                                    }
                                };
                                // Scenes are ordered by where their name sits in sceneOrder, and a
                                // name not listed gets index -1, so it comes first. Names "2", "1"
                                // and "x" give indexes 3, 0 and -1, ordered x, 1, 2. The sort is
                                // stable, so unlisted scenes keep their fetch order.
                                Collections.sort(sceneList, new Comparator<BaseGroupBean>() {
                                    List<String> sceneOrder= Arrays.asList("1","4","3","2");
                                    @Override
                                    public int compare(BaseGroupBean baseGroupBean, BaseGroupBean t1) {
                                        return  sceneOrder.indexOf(baseGroupBean.getName())-sceneOrder.indexOf(t1.getName());
                                    }
                                });
                                Collections.sort(baseList,comparator);
                                Collections.sort(smartList,comparator);
                                Collections.sort(deviceGroupList,comparator);

                                return new List[]{sceneList,baseList,smartList,deviceGroupList};

                            }
                        }
                );

    }

    public void doNotifyWakeUp() {
        List<Observable<?>> observables = new ArrayList<>();
        // Every device gets the same command, with one millisecond timestamp taken when this
        // method starts.
        String json = "{\"cmd\":1,\"utc\":" + System.currentTimeMillis() + "}";
        for (LarkDevice d : MainActivity.getAllDevices()) {
            AylaProperty property = d.getAylaDevice().getProperty("jv_ctrl");
            // Only devices reported Online that expose a jv_ctrl property are sent the command;
            // all others are skipped.
            if (d.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online && property != null) {
                observables.add(LarkDeviceManager.updateProperty(d.getDsn(), "jv_ctrl", json));
            }
        }

        if (observables.size() > 0) {
            // mergeDelayError runs every update and holds any error back until the rest finish, so
            // one failing device does not cancel the others; the error then goes to ErrorConsumer.
            addDisposable(Observable.mergeDelayError(observables).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                                   @Override
                                   public void accept(Object o) throws Exception {
                                       // Runs for each item any update emits, and each time logs
                                       // the total number of devices addressed.
                                       Log.i(TAG, "handleNotifyEvent: 唤醒流程完成，共" + observables.size() + "个设备被唤醒");
                                   }
                               }
                            , new ErrorConsumer(getMvpView())));

        } else {
            // With no eligible device, nothing is subscribed and only this message is logged.
            Log.i(TAG, "handleNotifyEvent: 无任何设备可唤醒！");
        }
    }


}
