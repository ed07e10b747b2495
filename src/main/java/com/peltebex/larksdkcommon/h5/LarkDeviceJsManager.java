/*
 * Static handlers for requests from the H5 page. Each one reads named params from a
 * LarkJavaScriptMode, calls LarkDeviceManager for devices, a property write, countdown schedules
 * or datapoint history, and answers through LarkJavaScriptNotificationManager.replyLarkJS with the
 * JSON of a LarkBridgeParam. Devices travel as LarkDeviceWrapper objects, and schedule calls also
 * attach the countdown. Most handlers build a success param (true) in the result consumer and a
 * failure param (false) in the error consumer, so the page's callback hears back on both paths.
 * getCountdownSchedule instead fills one shared param from either path and sends it once the
 * stream ends. The two log handlers zip one request per property into a single list sorted newest
 * first.
 */
package com.peltebex.larksdkcommon.h5;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.util.DateUtils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.beans.PropertyDatapointsBean;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgePushOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeResponseOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  发送设备数据到h5
 */
public class LarkDeviceJsManager {

    /**
     * With no jscallback, the device list is pushed as the page event
     * "larkjs.deviceManager.pushDevice" and carries no code or msg. With a callback, the list
     * answers that callback with code 200 and msg "ok". Both shapes get the same "devices" item
     * below.
     */
    static void getDevices(LarkJavaScriptMode larkJavaScriptMode){
        LarkBridgeParam param = null;
        if(TextUtils.isEmpty(larkJavaScriptMode.getJscallback())) {
            param = new LarkBridgePushOutputParam("larkjs.deviceManager.pushDevice");
        }
        else {
            param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
            param.appendParamItem("code",200);
            param.appendParamItem("msg","ok");
        }

        List<LarkDeviceWrapper> list = new ArrayList<>();
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        //dsn为空，代表获取所有设备
        if(TextUtils.isEmpty(dsn)) {
            for (AylaDevice device :LarkDeviceManager.getDevices()) {
                list.add(new LarkDeviceWrapper(device));
            }
        }
        //查给定dsn设备
        else{
            // If getDevice returns null, LarkDeviceWrapper leaves every field unset, so the list
            // still holds one entry with only an empty properties map.
            list.add(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn)));
        }

        param.appendParamItem("devices",list);
        LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
    }

    /**
     * Unlike the other handlers, one success param is shared by both consumers and is sent from
     * doFinally. The page therefore gets the same reply shape whether or not the schedule lookup
     * worked.
     */
    public static void getCountdownSchedule(LarkJavaScriptMode jsMode){
        String dsn = jsMode.stringValueFromParams("dsn");
        String scheduleName = jsMode.stringValueFromParams("scheduleName");
        LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, jsMode.getJscallback());
        LarkDeviceManager.getSchedule(dsn,scheduleName)
                .doFinally(new Action() {
                               @Override
                               public void run() throws Exception {
                                   // doFinally's action runs after the terminal signal has reached
                                   // the consumers below, so the "devices" item is already
                                   // appended when toJson is called.
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           }
                )
                .subscribe(
                        new Consumer<AylaSchedule>() {
                            @Override
                            public void accept(AylaSchedule aylaSchedule) throws Exception {
                                AylaDevice device = LarkDeviceManager.getDevice(dsn);
                                param.appendParamItem("devices",Arrays.asList(new LarkDeviceWrapper(device,aylaSchedule)));
                            }
                        },
                        new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                AylaDevice device = LarkDeviceManager.getDevice(dsn);
                                // A null schedule makes the wrapper report scheduleTime as name ""
                                // and value "0", which tells the page there is no countdown.
                                param.appendParamItem("devices",Arrays.asList(new LarkDeviceWrapper(device,null)));
                            }
                        }
                );
    }

    /**
     * 修改设备属性
     * @param jsMode
     */
    public static void setProperty(final LarkJavaScriptMode jsMode){
        String dsn = jsMode.stringValueFromParams("dsn");

        // propertyValue is passed on as the raw object parsed from the page, not as a string, so
        // its runtime type is whatever the param parsing produced.
        LarkDeviceManager.updateProperty(dsn,jsMode.stringValueFromParams("propertyName"),jsMode.objectValueFromParams("propertyValue")).
                subscribe(
                        new Consumer<AylaDatapoint>() {
                            @Override
                            public void accept(AylaDatapoint aylaDatapoint) throws Exception {
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, jsMode.getJscallback());
                                // The device is looked up again at reply time instead of being
                                // taken from the returned datapoint, and the reply wraps the
                                // manager's current copy of it.
                                AylaDevice device = LarkDeviceManager.getDevice(dsn);
                                param.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(device)));
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        },
                new DefaultErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // The failure reply carries only the false flag and the callback, with no
                        // devices item.
                        LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, jsMode.getJscallback());
                        LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                    }
                }
        );
    }

    /**
     * Every param, propertyValue included, is read as a string here, unlike setProperty. The
     * trailing true is passed straight to LarkDeviceManager.createCountdownSchedule. On success,
     * the reply wraps the device with the created schedule so the page receives its remaining
     * time.
     */
    public static void createCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String scheduleName = larkJavaScriptMode.stringValueFromParams("scheduleName");
        String scheduleValue = larkJavaScriptMode.stringValueFromParams("scheduleValue");
        String propertyName = larkJavaScriptMode.stringValueFromParams("propertyName");
        String propertyValue = larkJavaScriptMode.stringValueFromParams("propertyValue");
        LarkDeviceManager.createCountdownSchedule(dsn, scheduleName, scheduleValue, propertyName, propertyValue, true)
                .subscribe(new Consumer<AylaSchedule>() {
                               @Override
                               public void accept(AylaSchedule aylaSchedule) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   AylaDevice device = LarkDeviceManager.getDevice(dsn);
                                   param.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(device,aylaSchedule)));
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                          new DefaultErrorConsumer(){
                              @Override
                              public void accept(Throwable throwable) throws Exception {
                                  super.accept(throwable);
                                  LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                  LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                              }
                          }
                );

    }

    public static void updateCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String scheduleName = larkJavaScriptMode.stringValueFromParams("scheduleName");
        String scheduleValue = larkJavaScriptMode.stringValueFromParams("scheduleValue");
        String propertyName = larkJavaScriptMode.stringValueFromParams("propertyName");
        String propertyValue = larkJavaScriptMode.stringValueFromParams("propertyValue");
        // Same flow as createCountdownSchedule, but it calls updateCountdownSchedule without the
        // extra flag.
        LarkDeviceManager.updateCountdownSchedule(dsn, scheduleName, scheduleValue, propertyName, propertyValue)
                .subscribe(new Consumer<AylaSchedule>() {
                               @Override
                               public void accept(AylaSchedule aylaSchedule) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   AylaDevice device = LarkDeviceManager.getDevice(dsn);
                                   param.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(device,aylaSchedule)));
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                        new DefaultErrorConsumer(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        }
                );
    }

    public static void deleteCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String scheduleName = larkJavaScriptMode.stringValueFromParams("scheduleName");

        // The schedule is deleted through closeCountdownSchedule. The emitted item is ignored, and
        // the success reply carries no devices.
        LarkDeviceManager.closeCountdownSchedule(dsn, scheduleName)
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object aylaSchedule) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                        new DefaultErrorConsumer(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        }
                );
    }

    /**
     * {
     *    "querySize":1,
     *    "dsn":"dd",
     *    "logs":[
     *        {
     *           "propertyName":"bb",
     *            "nextId":"5555"
     *        },
     *        {
     *            "propertyName":"cc",
     *            "nextId":"5656"
     *        }
     *     ]
     * }
     * @param larkJavaScriptMode
     */
    public static void getPropertyDataPointsLog(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        // querySize arrives as a float and is truncated toward zero, so 1.0 gives 1 and 2.9 gives
        // 2.
        final int pageSize = (int) larkJavaScriptMode.floatValueFromParams("querySize");

        // logs must be present as a list of maps, since the loop below iterates it directly.
        ArrayList<Map> props = (ArrayList<Map>) larkJavaScriptMode.objectValueFromParams("logs");
        List<Observable<Object[]>> list = new ArrayList<Observable<Object[]>>();
        for (Map elem : props) {
            final String propertyName = (String) elem.get("propertyName");
            // Each log entry becomes one paged request that starts from its own nextId cursor. The
            // map tags each page with its property name, because zip below passes on only the
            // values in list order.
            list.add(LarkDeviceManager.getPropertyDataPointsByPage(dsn, propertyName, pageSize, (String) elem.get("nextId"))
                    .map(new Function<PropertyDatapointsBean, Object[]>() {
                        @Override
                        public Object[] apply(PropertyDatapointsBean page) throws Exception {
                            return new Object[]{propertyName, page};
                        }
                    }));
        }
        Observable<Object[]> obv = null;
        // Zipping an empty list completes without emitting anything, so no reply would reach the
        // page. A single empty array stands in and yields a reply with dsn and empty lists.
        if (list.size() == 0) {
            obv = Observable.just(new Object[]{});
        }
        else {
            // zip waits for one page from every request and hands them over together. An error in
            // any single request fails the whole zip, so the page gets one false reply and no
            // partial data.
            obv = Observable.zip(list, new Function<Object[], Object[]>() {
                @Override
                public Object[] apply(Object[] objects) throws Exception {
                    return objects;
                }
            });
        }
        obv.map(new Function<Object[], Map>() {
            @Override
            public Map apply(Object[] objects) throws Exception {
                final Map map = new HashMap();
                map.put("dsn", dsn);
                List<Map> nextIdInfos = new ArrayList<Map>();
                map.put("nextIdInfos", nextIdInfos);
                List<Map> datapoints = new ArrayList<Map>();
                map.put("datapoints", datapoints);
                List<Map> points = new ArrayList<Map>();
                for (Object result : objects) {
                    Object[] tagged = (Object[])result;
                    PropertyDatapointsBean page = (PropertyDatapointsBean) tagged[1];
                    String propertyName = (String) tagged[0];

                    Map nextIdInfo = new HashMap();
                    nextIdInfo.put("propertyName", propertyName);
                    // The page's next_page value is sent back per property so the page can pass it
                    // as nextId in its next call for that property.
                    nextIdInfo.put("nextId", page.getMeta().getNext_page());
                    nextIdInfos.add(nextIdInfo);

                    for (PropertyDatapointsBean.DatapointsBean entry : page.getDatapoints()) {
                        Map point = new HashMap();
                        point.put("propertyName", propertyName);
                        point.put("value", entry.getDatapoint().getValue());
                        Date date = DateUtils.fromJsonString(entry.getDatapoint().getCreated_at());
                        // A created_at that DateUtils cannot parse becomes 0, so that point sorts
                        // to the end of the list.
                        point.put("createdTime", date == null ? 0L : date.getTime());
                        points.add(point);
                    }
                }

                // Points from all properties are merged and ordered newest first by createdTime.
                // For example, times 1000, 3000 and 2000 end up as 3000, 2000, 1000.
                Collections.sort(points, new Comparator<Map>() {
                    @Override
                    public int compare(Map o1, Map o2) {
                        // The cast to long is valid because createdTime is only ever stored as a
                        // Long above.
                        long t1 = (long) (o1.get("createdTime"));
                        long t2 = (long) (o2.get("createdTime"));
                        return Long.compare(t2, t1);
                    }
                });

                for (Map point : points) {
                    datapoints.add(point);
                }
                return map;
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map>() {
                               @Override
                               public void accept(Map map) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   param.appendParamItem("logs", map);
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                        new DefaultErrorConsumer(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        }
                );
    }

    /**
     * Works the same way as getPropertyDataPointsLog, but filters by a time range instead of a
     * page cursor, so it returns no nextIdInfos. sinceDate and endDate are milliseconds, read as
     * the page's numbers (Gson gives Double, which holds epoch milliseconds exactly).
     */
    public static void getPropertyDataPointsLogWithDuration(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        // A missing or non-numeric sinceDate or endDate throws here, before any request is made.
        // For example, 1.5E12 becomes 1500000000000.
        final long sinceMillis = ((Number) larkJavaScriptMode.objectValueFromParams("sinceDate")).longValue();
        final long endMillis = ((Number) larkJavaScriptMode.objectValueFromParams("endDate")).longValue();

        ArrayList<Map> props = (ArrayList<Map>) larkJavaScriptMode.objectValueFromParams("logs");
        List<Observable<Object[]>> list = new ArrayList<Observable<Object[]>>();
        for (Map elem : props) {
            final String propertyName = (String) elem.get("propertyName");
            // One date-range request per property, with no cursor, which is why this reply has no
            // nextIdInfos.
            list.add(LarkDeviceManager.getPropertyDataPointsByDate(dsn, propertyName, sinceMillis, endMillis)
                    .map(new Function<List<PropertyDatapointsBean.DatapointsBean>, Object[]>() {
                        @Override
                        public Object[] apply(List<PropertyDatapointsBean.DatapointsBean> datapoints) throws Exception {
                            return new Object[]{propertyName, datapoints};
                        }
                    }));
        }
        Observable<Object[]> obv = null;
        if (list.size() == 0) {
            // Same empty-list guard as in getPropertyDataPointsLog, so the page still gets a reply
            // when logs is empty.
            obv = Observable.just(new Object[]{});
        }
        else {
            obv = Observable.zip(list, new Function<Object[], Object[]>() {
                @Override
                public Object[] apply(Object[] objects) throws Exception {
                    return objects;
                }
            });
        }
        obv.map(new Function<Object[], Map>() {
            @Override
            public Map apply(Object[] objects) throws Exception {
                final Map map = new HashMap();
                map.put("dsn", dsn);
                List<Map> datapoints = new ArrayList<Map>();
                map.put("datapoints", datapoints);
                List<Map> points = new ArrayList<Map>();
                for (Object result : objects) {
                    Object[] tagged = (Object[])result;
                    List<PropertyDatapointsBean.DatapointsBean> propertyDatapoints = (List<PropertyDatapointsBean.DatapointsBean>) tagged[1];
                    String propertyName = (String) tagged[0];
                    for (PropertyDatapointsBean.DatapointsBean entry : propertyDatapoints) {
                        Map point = new HashMap();
                        point.put("propertyName", propertyName);
                        point.put("value", entry.getDatapoint().getValue());
                        Date date = DateUtils.fromJsonString(entry.getDatapoint().getCreated_at());
                        // Unparseable times become 0 and sort last, as in the paged variant.
                        point.put("createdTime", date == null ? 0L : date.getTime());
                        points.add(point);
                    }
                }

                // Merged across properties and sorted newest first by createdTime.
                Collections.sort(points, new Comparator<Map>() {
                    @Override
                    public int compare(Map o1, Map o2) {
                        long t1 = (long) (o1.get("createdTime"));
                        long t2 = (long) (o2.get("createdTime"));
                        return Long.compare(t2, t1);
                    }
                });

                for (Map point : points) {
                    datapoints.add(point);
                }
                return map;
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map>() {
                               @Override
                               public void accept(Map map) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   param.appendParamItem("logs", map);
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                        new DefaultErrorConsumer(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        }
                );
    }
}
