/*
 * Builds RxJava streams over LarkGroupManager for groups and scenes. Results become BaseGroupBean
 * or a chosen subclass of it, the subclass created by reflection from its GetGroupResultBean
 * constructor. Property updates are gathered per device through LarkDeviceManager and sent as one
 * batch request. The read and batch-update streams subscribe on the io scheduler and deliver on
 * the Android main thread.
 */
package com.dravitra.larkapp.refactor;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionModel {
    /**
     * 根据type 获取到对应的所有 group
     *
     * @param type group 或 scene 的类型
     */
    public static Observable<List<BaseGroupBean>> getGroups(final int type) {
        // The group list is split into single groups, each is fetched again for full details, and
        // the results are collected, wrapped as BaseGroupBean, filtered by type and sorted.
        return LarkGroupManager.getGroups().flatMap(new Function<List<GetGroupResultBean>, ObservableSource<GetGroupResultBean>>() {
            @Override
            public ObservableSource<GetGroupResultBean> apply(
                    final List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                return Observable.create(new ObservableOnSubscribe<GetGroupResultBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<GetGroupResultBean> emitter) throws Exception {
                        for (GetGroupResultBean bean : getGroupResultBeans) {
                            emitter.onNext(bean);
                        }
                        emitter.onComplete();
                    }
                });
            }
        }).flatMap(new Function<GetGroupResultBean, ObservableSource<GetGroupResultBean>>() {
            // These fetches run concurrently through flatMap, so results can arrive in any order;
            // the sort below restores a fixed order. An error from any single fetch fails the
            // whole list.
            @Override
            public ObservableSource<GetGroupResultBean> apply(
                    GetGroupResultBean getGroupResultBean) throws Exception {
                // 逐个重新获取 group 详情
                return LarkGroupManager.getGroup(getGroupResultBean.getGroup().getKey());
            }
        })
                .toList()
                .flatMapObservable(new Function<List<GetGroupResultBean>, ObservableSource<List<GetGroupResultBean>>>() {
                    // toList waits for every fetch to finish; this step only turns the collected
                    // list back into an Observable emitting that one list.
                    @Override
                    public ObservableSource<List<GetGroupResultBean>> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                        return Observable.just(getGroupResultBeans);

                    }
                })
                .map(new Function<List<GetGroupResultBean>, List<BaseGroupBean>>() {
                    @Override
                    public List<BaseGroupBean> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {

                        List<BaseGroupBean> linkedGroupList = new ArrayList<>();
                        for (GetGroupResultBean bean : getGroupResultBeans) {
                            BaseGroupBean linkedGroup = new BaseGroupBean(bean);
                            // Only groups whose type equals the requested type are kept; no match
                            // gives an empty list, not an error.
                            if (linkedGroup.getType() == type)
                                linkedGroupList.add(linkedGroup);

                        }

                        //排序 ， 降序
                        Collections.sort(linkedGroupList, new Comparator<BaseGroupBean>() {
                            @Override
                            public int compare(BaseGroupBean o1, BaseGroupBean o2) {
                                // Arguments are swapped for descending order: update times 5 and 9
                                // put the group with 9 first.
                                return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
                            }
                        });

                        return linkedGroupList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据 groupId 获取到对应的 group
     *
     * @param type 具体的子类类型
     */

    public static <T extends BaseGroupBean> Observable<T> getGroupBean(final int groupId, final Class<T> type) {
        // The subclass is built by reflection, so T needs a public constructor taking a
        // GetGroupResultBean; if it lacks one, the exception reaches subscribers through onError.
        return LarkGroupManager.getGroup(groupId)
                .map(new Function<GetGroupResultBean, T>() {
                    @Override
                    public T apply(GetGroupResultBean getGroupResultBean) throws Exception {
                        return type.getConstructor(GetGroupResultBean.class).newInstance(getGroupResultBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据传入的属性名批量更新 group 内各设备的对应属性
     */

    public static Observable updateGroupProperty(final BaseGroupBean groupBean, final String propertyName, final String value) {
        // Builds one batch payload for the whole group: each entry maps a device key to a one-item
        // list mapping the property key to the new value. Example: device key 7 whose property has
        // key 31 gives {7: [{31: value}]}; devices without the named property are left out.
        return Observable.just(groupBean)
                .map(new Function<BaseGroupBean, List<Map<Integer, List<Map<Integer, String>>>>>() {
                    @Override
                    public List<Map<Integer, List<Map<Integer, String>>>> apply(BaseGroupBean group) throws Exception {
                        List<Map<Integer, List<Map<Integer, String>>>> payload = new ArrayList<>();
                        for (GetGroupResultBean.GroupBean.DevicesBean devicesBean : group.getGroupResultBean().getGroup().getDevices()) {
                            String deviceDsn = devicesBean.getDsn();
                            List<Map<Integer, String>> properties = new ArrayList<>();
                            Map<Integer, String> property = new HashMap<>();

                            AylaDevice aylaDevice = LarkDeviceManager.getDevice(deviceDsn);
                            AylaProperty aylaProperty = aylaDevice.getProperty(propertyName);

                            if (aylaProperty != null) {
                                property.put(aylaProperty.getKey().intValue(), value);
                                properties.add(property);
                                Map<Integer, List<Map<Integer, String>>> device = new HashMap<>();
                                device.put(aylaDevice.getKey().intValue(), properties);
                                payload.add(device);
                            }
                        }
                        return payload;
                    }
                })
                .flatMap(new Function<List<Map<Integer, List<Map<Integer, String>>>>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(List<Map<Integer, List<Map<Integer, String>>>> payload) throws Exception {
                        // The payload goes out in one request keyed by the group's key, taken from
                        // the groupBean captured by the outer call.
                        return LarkGroupManager.batchDatapointsUpdate(groupBean.getGroupResultBean().getGroup().getKey(), payload);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 更新group
     *
     * @param target group or scene
     * @param type   具体的子类类型
     */
    public static <T extends BaseGroupBean> Observable<T> updateGroupValue(T target,
                                                                           final Class<T> type) {
        // Sends the group's key and the target's storage name, then rebuilds the same subclass by
        // reflection from the response; no schedulers are set here, so the caller picks the
        // threads.
        return LarkGroupManager.updateGroup(target.getGroupResultBean().getGroup().getKey(), target.getStorageName())
                .map(new Function<GetGroupResultBean, T>() {
                    @Override
                    public T apply(GetGroupResultBean getGroupResultBean) throws Exception {
                        return type.getConstructor(GetGroupResultBean.class).newInstance(getGroupResultBean);
                    }
                });
    }

}
