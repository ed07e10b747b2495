/*
 * Wraps the Ayla cloud group REST endpoints under apiv1/groups as RxJava Observables: listing,
 * reading, creating, renaming and deleting groups, adding and removing member devices, and writing
 * property values to a group's devices in one batched request. Every request resolves its URL
 * through AylaNetworks' Device service and attaches the headers from
 * LarkCommonController.getHeaders(), and most parse the reply with Gson into GetGroupResultBean.
 * Methods that send a body build it inside fromCallable and then flatMap into the HTTP call, so
 * nothing is built or sent until subscription and JSON errors arrive as onError. The class holds
 * no state; batchDatapointsUpdateSimple chains getGroup, local device lookups and
 * batchDatapointsUpdate.
 */
package com.peltebex.larksdkcommon.group;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larksdkcommon.LarkCommonController;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LarkGroupManager {

    /**
     * Sends a GET to apiv1/groups when subscribed and parses the reply as a list; the anonymous
     * TypeToken subclass keeps the List<GetGroupResultBean> element type, which a plain List.class
     * would lose to erasure, leaving untyped maps.
     */
    public static Observable<List<GetGroupResultBean>> getGroups() {

        return EasyHttp.get(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, "apiv1/groups"))
                .headers(LarkCommonController.getHeaders()).execute(String.class).map(new Function<String, List<GetGroupResultBean>>() {
                    @Override
                    public List<GetGroupResultBean> apply(String json) throws Exception {
                        return new Gson().fromJson(json, new TypeToken<List<GetGroupResultBean>>() {
                        }.getType());
                    }
                });
    }


    /**
     * Same request shape for one group, with the ID appended as decimal text, e.g. 42 gives
     * apiv1/groups/42; this TypeToken names a plain class, so it parses exactly as
     * GetGroupResultBean.class would.
     */
    public static Observable<GetGroupResultBean> getGroup(final int groupID) {
        return EasyHttp.get(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, "apiv1/groups/" + groupID))
                .headers(LarkCommonController.getHeaders())
                .execute(String.class).map(new Function<String, GetGroupResultBean>() {
                    @Override
                    public GetGroupResultBean apply(String json) throws Exception {
                        return new Gson().fromJson(json, new TypeToken<GetGroupResultBean>() {
                        }.getType());
                    }
                });
    }

    /**
     * Posts a new group with its initial members and emits the group as the server returns it.
     */
    public static Observable<GetGroupResultBean> createGroup(final String groupName, final int[] deviceID) {

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                JSONArray deviceIDArray = new JSONArray();
                // A null array leaves device_id as an empty JSON array rather than failing, so a
                // group can be created with no devices.
                if (deviceID != null) {
                    for (int j : deviceID) {
                        deviceIDArray.put(j);
                    }
                }
                JSONObject devices = new JSONObject();
                devices.put("device_id", deviceIDArray);

                final JSONObject groupParam = new JSONObject();
                groupParam.put("name", groupName);
                groupParam.put("devices", devices);

                // Example: name "Kitchen" and IDs {5, 9} give
                // {"group":{"name":"Kitchen","devices":{"device_id":[5,9]}}}.
                final JSONObject reqJsonObj = new JSONObject();
                reqJsonObj.put("group", groupParam);

                return reqJsonObj.toString();
            }
        }).flatMap(new Function<String, ObservableSource<GetGroupResultBean>>() {
            // The POST is built only after the body exists, and each new subscriber repeats both
            // steps and sends its own request.
            @Override
            public ObservableSource<GetGroupResultBean> apply(String json) throws Exception {
                return EasyHttp.post(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, "apiv1/groups"))
                        .headers(LarkCommonController.getHeaders())
                        .upJson(json).execute(String.class).map(new Function<String, GetGroupResultBean>() {
                            @Override
                            public GetGroupResultBean apply(String json) throws Exception {
                                return new Gson().fromJson(json, GetGroupResultBean.class);
                            }
                        });
            }
        });
    }


    /**
     * Renames a group with PUT apiv1/groups/{groupID} and body {"group":{"name":...}}, emitting
     * the updated group as the server returns it.
     */
    public static Observable<GetGroupResultBean> updateGroup(final int groupID, final String groupName) {

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                final JSONObject group = new JSONObject();
                group.put("name", groupName);

                final JSONObject reqJsonObj = new JSONObject();
                reqJsonObj.put("group", group);

                return reqJsonObj.toString();
            }
        }).flatMap(new Function<String, ObservableSource<GetGroupResultBean>>() {
            @Override
            public ObservableSource<GetGroupResultBean> apply(String json) throws Exception {
                return EasyHttp.put(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, "apiv1/groups/" + groupID))
                        .headers(LarkCommonController.getHeaders())
                        .upJson(json).execute(String.class).map(new Function<String, GetGroupResultBean>() {
                            @Override
                            public GetGroupResultBean apply(String json) throws Exception {
                                return new Gson().fromJson(json, new TypeToken<GetGroupResultBean>() {
                                }.getType());
                            }
                        });
            }
        });
    }


    public static Observable<String> deleteGroup(final int groupID) {

        // Uses the callback form of execute inside Observable.create, so the stream emits the raw
        // response text once and then completes, or ends with the ApiException the HTTP library
        // reports.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                EasyHttp.delete(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, "apiv1/groups/" + groupID))
                        .headers(LarkCommonController.getHeaders())
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onSuccess(String response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        });
            }
        });

    }

    /**
     * Adds one device by POSTing {"device_id": deviceID} to apiv1/groups/{groupID}/devices; %s
     * prints the int in decimal, e.g. group 7 gives apiv1/groups/7/devices.
     */
    public static Observable<GetGroupResultBean> addDevice(final int groupID, final int deviceID) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final JSONObject reqJsonObj = new JSONObject();
                reqJsonObj.put("device_id", deviceID);
                return reqJsonObj.toString();
            }
        }).flatMap(new Function<String, ObservableSource<GetGroupResultBean>>() {
            @Override
            public ObservableSource<GetGroupResultBean> apply(String json) throws Exception {
                return EasyHttp.post(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, String.format("apiv1/groups/%s/devices", groupID)))
                        .headers(LarkCommonController.getHeaders())
                        .upJson(json)
                        .execute(String.class)
                        .map(new Function<String, GetGroupResultBean>() {
                            @Override
                            public GetGroupResultBean apply(String json) throws Exception {
                                return new Gson().fromJson(json, new TypeToken<GetGroupResultBean>() {
                                }.getType());
                            }
                        });
            }
        });
    }

    /**
     * Deletes apiv1/groups/{groupID}/devices/{deviceID} and on success emits exactly one non-null
     * bean before completing.
     */
    public static Observable<GetGroupResultBean> removeDevice(int groupID, int deviceID) {
        return SelfObservable.create(new SelfObservableOnSubscribe<GetGroupResultBean>() {
            @Override
            public void subscribe(final ObservableEmitter<GetGroupResultBean> emitter) throws Exception {
                Disposable disposable = EasyHttp.delete(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, String.format("apiv1/groups/%s/devices/%s", groupID, deviceID)))
                        .headers(LarkCommonController.getHeaders())
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // An empty body (the device is removed) makes Gson return null,
                                // and a null onNext breaks RxJava's contract: emit an empty bean.
                                GetGroupResultBean groupResultBean = new Gson().fromJson(response, new TypeToken<GetGroupResultBean>() {
                                }.getType());
                                emitter.onNext(groupResultBean != null ? groupResultBean : new GetGroupResultBean());
                                emitter.onComplete();
                            }
                        });
                // Unlike deleteGroup, the Disposable returned by the callback-style request is
                // kept and handed to selfAddDisposable2List.
                selfAddDisposable2List(disposable);
            }
        });
    }


    /**
     * Sends values for several properties on several devices in one POST to
     * apiv1/groups/{groupID}/batched_datapoints and emits the raw response text. Each list entry
     * maps device IDs to lists of property-ID-to-value maps; every device ID becomes its own
     * element, so an ID repeated across entries yields repeated elements.
     */
    public static Observable<String> batchDatapointsUpdate(int groupID, List<Map<Integer, List<Map<Integer, String>>>> devices) {

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                // The array is attached before it is filled; org.json keeps the reference, so
                // later put calls still appear in the serialized output.
                final JSONObject dev = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                dev.put("device", jsonArray);

                // Device and property order in the body follows each map's key iteration order,
                // which for hash maps is not fixed.
                for (Map<Integer, List<Map<Integer, String>>> map : devices) {
                    Set<Integer> keySet = map.keySet();
                    for (Integer deviceID : keySet) {
                        // A null property list makes the loop below throw, which fromCallable
                        // turns into onError before any request is sent.
                        List<Map<Integer, String>> properties = map.get(deviceID);

                        JSONObject params = new JSONObject();
                        params.put("device_id", deviceID);
                        JSONObject propertiesJson = new JSONObject();
                        JSONArray propertyArray = new JSONArray();
                        // Like the outer array, propertyArray is linked into params and jsonArray
                        // first and filled in the loop afterwards.
                        propertiesJson.put("property", propertyArray);
                        params.put("properties", propertiesJson);
                        jsonArray.put(params);

                        for (Map<Integer, String> integerStringMap : properties) {
                            Set<Integer> sets = integerStringMap.keySet();
                            for (Integer propertyID : sets) {
                                String prop_value = integerStringMap.get(propertyID);
                                JSONObject innerJsonObject = new JSONObject();
                                innerJsonObject.put("prop_id", propertyID);
                                innerJsonObject.put("prop_value", prop_value);
                                propertyArray.put(innerJsonObject);
                            }
                        }
                    }
                }

                // Example: [{8821: [{8876: "1"}]}] gives
                // {"devices":{"device":[{"device_id":8821,"properties":{"property":[{"prop_id":8876,"prop_value":"1"}]}}]}};
                // an empty list gives {"devices":{"device":[]}}.
                JSONObject devicesParams = new JSONObject();
                devicesParams.put("devices", dev);
                return devicesParams.toString();
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String json) throws Exception {
                return EasyHttp.post(AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device, String.format("apiv1/groups/%s/batched_datapoints", groupID)))
                        .headers(LarkCommonController.getHeaders())
                        .upJson(json)
                        .execute(String.class);
            }
        });
    }

    /**
     * Sets one property to the same value on every device of a group that has it,
     * using a batched datapoints request with a body like
     * <p>
     * {"devices": {"device": [{"device_id": 8821, "properties": {"property": [{"prop_id": 8876, "prop_value": "1234"}, {"prop_id": 8877, "prop_value": "abcd"}]}}, {"device_id": 8820, "properties": {"property": [{"prop_id": 8874, "prop_value": "6p8"}, {"prop_id": 8880, "prop_value": "371"}]}}]}}
     *
     * @param groupID groupID
     */
    public static Observable<String> batchDatapointsUpdateSimple(int groupID, String propertyName, String propertyValue) {
        // Membership comes from a fresh getGroup call, while property keys come from local device
        // objects looked up by DSN.
        return getGroup(groupID)
                .map(new Function<GetGroupResultBean, List<Map<Integer, List<Map<Integer, String>>>>>() {
                    @Override
                    public List<Map<Integer, List<Map<Integer, String>>>> apply(GetGroupResultBean groupResultBean) throws Exception {
                        final List<Map<Integer, List<Map<Integer, String>>>> reqList = new ArrayList<>();
                        // Each member contributes one single-entry map holding one property, so
                        // the batch carries at most one value per device.
                        for (GetGroupResultBean.GroupBean.DevicesBean device : groupResultBean.getGroup().getDevices()) {
                            String dsn = device.getDsn();
                            final List<Map<Integer, String>> propertyList = new ArrayList<>();
                            Map<Integer, String> devMap = new HashMap<>();
                            AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);
                            AylaProperty property = aylaDevice.getProperty(propertyName);
                            // Members whose local device has no property with this name are
                            // skipped; if none has it, an empty device list is still posted.
                            if (property == null)
                                continue;
                            // Cloud keys, not names, go in the body: the property key becomes
                            // prop_id and the device key becomes device_id, both taken with
                            // intValue().
                            devMap.put(property.getKey().intValue(), propertyValue);
                            propertyList.add(devMap);

                            Map<Integer, List<Map<Integer, String>>> reqItem = new HashMap<>();
                            reqItem.put(aylaDevice.getKey().intValue(), propertyList);
                            reqList.add(reqItem);
                        }
                        return reqList;
                    }
                })
                .flatMap(new Function<List<Map<Integer, List<Map<Integer, String>>>>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final List<Map<Integer, List<Map<Integer, String>>>> devices) throws Exception {
                        // The whole chain is subscribed on Schedulers.io(), so the getGroup
                        // request starts from an IO thread rather than the caller's.
                        return batchDatapointsUpdate(groupID, devices);
                    }
                }).subscribeOn(Schedulers.io());
    }

}
