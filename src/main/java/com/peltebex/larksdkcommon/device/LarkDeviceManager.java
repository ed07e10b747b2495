/*
 * Wraps the Ayla SDK device manager in a static facade that tracks devices, runs cloud operations
 * on them and provisions new ones. beginWork attaches deviceManagerListener to the session's
 * device manager and deviceChangeListener to every known device. Both listeners forward events to
 * the one LarkDeviceCallback set by bindLocalListen and push device data to
 * LarkJavaScriptNotificationManager. The other methods turn callback-style SDK requests into
 * RxJava Observables, chained with flatMap so each request starts from the previous response.
 * Schedule methods manage five fixed-name slots per prefix, and the AirKiss, AP-mode and gateway
 * flows retry registration once a second within a 60 s window.
 */
package com.peltebex.larksdkcommon.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.AylaTimeZone;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.util.DateUtils;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.LarkCommonController;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.group.beans.PropertyDatapointsBean;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;
import com.peltebex.larksdkcommon.others.APConfigError;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkairkiss.SunAirKiss;
import com.dravitra.phoneservice.PhoneServiceAuthProvider;
import com.zhouyou.http.EasyHttp;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LarkDeviceManager {
    private static final String NORMAL_SCHEDULE_NAME[] = new String[]{"sch0",
            "sch1",
            "sch2",
            "sch3",
            "sch4"};
    /**
     * Slot names used by createLooperSchedule. It takes the first name not yet present on the
     * device, and the array length of five caps how many looping schedules it manages. The regex
     * used there, "^sch_[0-4]$", matches exactly these names.
     */
    private static final String LOOPER_SCHEDULE_NAME[] = new String[]{"sch_0",
            "sch_1",
            "sch_2",
            "sch_3",
            "sch_4"};
    /**
     * Retry window in milliseconds (60 000) for registration and connection confirmation. Each
     * retry loop compares the time elapsed since its own start stamp against this value and
     * retries once a second while still inside the window.
     */
    private static final long REGISTER_TIMEOUT = 60 * 1000;
    private static final String TAG = LarkDeviceManager.class.getSimpleName();
    /**
     * One static slot read by all the listeners below. bindLocalListen overwrites it and
     * unBindLocalListen clears it. Every use checks for null first, so events that arrive while
     * nothing is bound still reach the JavaScript push but no callback.
     */
    private static LarkDeviceCallback larkDeviceCallback;

    /**
     * Lenient parse used for the hour and minute parts of a time string. Integer text is parsed
     * directly, and decimal text falls back to a float truncated toward zero. Anything else,
     * including null or empty text, gives 0. For example "07" gives 7, "7.9" gives 7, "-2.5" gives
     * -2 and "ab" gives 0.
     */
    private static int toInteger(String textValue) {
        int value = 0;
        try {
            if (!TextUtils.isEmpty(textValue))
                value = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
            // Reached only after Integer.parseInt rejected the text; a second
            // NumberFormatException leaves value at its initial 0.
            try {
                value = (int) Float.parseFloat(textValue);
            } catch (NumberFormatException ex) {
                // Defaulting to 0 (probably bad text)
            }
        }
        return value;
    }

    /**
     * Sets the schedule's daily start time to the given text and its start date to today, or to
     * tomorrow when that clock time has already been reached today, so the first run lies ahead. A
     * null schedule or empty text does nothing. The text must contain a colon: the hour comes from
     * before the first colon and the minute from after it. Anything after a second colon, such as
     * seconds, plays no part in choosing the day.
     */
    private static void updateScheduleStartDate(AylaSchedule aylaSchedule, String stateCountdownTime) {
        if (aylaSchedule == null || TextUtils.isEmpty(stateCountdownTime)) {
            return;
        }
        aylaSchedule.setStartTimeEachDay(stateCountdownTime);
        String timeStr[] = stateCountdownTime.split(":");
        int hour = toInteger(timeStr[0]);
        int minute = toInteger(timeStr[1]);

        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // Worked example with the phone clock at 10:30. "09:15" gives tomorrow because the hour is
        // earlier. "10:30:00" gives tomorrow because the hour is the same and the minute is not
        // later. "10:31" and "11:00" give today.
        boolean needAddOneDay = hour < nowHour;
        if (!needAddOneDay) {
            if (hour == nowHour) {
                if (minute <= nowMinute) {
                    needAddOneDay = true;
                }
            }
        }
        if (needAddOneDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            nowDate = calendar.getTime();
        }
        // The stored date carries the phone's current clock time, moved forward by one day when
        // needed. Only its calendar day comes from the decision above; the daily start time comes
        // from the text.
        aylaSchedule.setStartDate(nowDate);
    }

    /**
     * Listener added to the device manager in beginWork. Its init-complete callback reruns
     * initControl, so devices loaded during initialisation also get deviceChangeListener. Its
     * list-change callback attaches that listener to each added device and forwards additions and
     * removals. The failure, error and state-change callbacks only log.
     */
    private static AylaDeviceManager.DeviceManagerListener deviceManagerListener = new AylaDeviceManager.DeviceManagerListener() {
        @Override
        public void deviceManagerInitComplete(Map<String, AylaError> errors) {
            Log.d(TAG, "deviceManagerInitComplete: " + errors);
            initControl();
        }

        @Override
        public void deviceManagerInitFailure(AylaError error, AylaDeviceManager.DeviceManagerState deviceManagerState) {
            Log.d(TAG, "deviceManagerInitFailure: " + error);
        }

        @Override
        public void deviceListChanged(ListChange change) {
            Log.d(TAG, "deviceListChanged: " + change);
            // A null change is ignored entirely. For any other change the callback and both
            // JavaScript pushes run, even when no device was added.
            if (change != null) {
                List<AylaDevice> addedItems = change.getAddedItems();
                if (addedItems != null && addedItems.size() > 0) {
                    for (AylaDevice device : addedItems) {
                        // Without this, events from a newly added device would reach neither the
                        // callback nor the JavaScript push.
                        device.addListener(deviceChangeListener);
                    }
                }
                if (larkDeviceCallback != null) {
                    larkDeviceCallback.deviceListChanged();
                }
                // Additions go out as device objects; removals go out only as the identifiers the
                // change reports.
                LarkJavaScriptNotificationManager.pushDevices(change.getAddedItems());
                LarkJavaScriptNotificationManager.pushRemoveDevices(change.getRemovedIdentifiers());
            }
        }

        @Override
        public void deviceManagerError(AylaError error) {
            Log.d(TAG, "deviceManagerError: " + error);

        }

        @Override
        public void deviceManagerStateChanged(AylaDeviceManager.DeviceManagerState last, AylaDeviceManager.DeviceManagerState newState) {
            Log.d(TAG, "deviceManagerStateChanged: " + last + " " + newState);

        }
    };

    /**
     * One shared instance attached to every device by initControl and deviceListChanged. Each
     * event goes to the bound callback, if any, and then the single affected device is pushed to
     * the JavaScript layer. updateProductName also calls deviceChanged directly, with a null
     * change, to publish a renamed device.
     */
    private static AylaDevice.DeviceChangeListener deviceChangeListener = new AylaDevice.DeviceChangeListener() {
        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            Log.d(TAG, "deviceChanged: " + device + " " + change);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceChanged(device, change);
            }
            LarkJavaScriptNotificationManager.pushDevices(Arrays.asList(device));

        }

        @Override
        public void deviceError(AylaDevice device, AylaError error) {
            Log.d(TAG, "deviceError: " + device + " " + error);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceError(device, error);
            }
            LarkJavaScriptNotificationManager.pushDevices(Arrays.asList(device));
        }

        @Override
        public void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error) {
            Log.d(TAG, "deviceLanStateChanged: " + device + " " + lanEnabled + " " + error);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceLanStateChanged(device, lanEnabled, error);
            }
            LarkJavaScriptNotificationManager.pushDevices(Arrays.asList(device));
        }
    };

    /**
     * Looked up through the session manager on every call rather than cached, so it follows
     * whatever session LarkSessionManager currently holds.
     */
    public static AylaDeviceManager getAylaDeviceManager() {
        return LarkSessionManager.getAylaSessionManager().getDeviceManager();
    }

    /**
     * Replaces any earlier callback; only one receiver is kept at a time.
     */
    public static void bindLocalListen(LarkDeviceCallback larkDeviceCallback) {
        LarkDeviceManager.larkDeviceCallback = larkDeviceCallback;
    }

    //开始工作
    public static void beginWork() {
        Log.d(TAG, "beginWork: ");
        // Runs before the listener is added, so devices the manager already holds get
        // deviceChangeListener at once. The listener then catches devices that arrive later and
        // reruns initControl when initialisation completes.
        initControl();
        LarkDeviceManager.getAylaDeviceManager().addListener(deviceManagerListener);
    }

    public static void unBindLocalListen() {
        larkDeviceCallback = null;
    }

    /**
     * Attaches deviceChangeListener to every device the manager holds now, tells the bound
     * callback that the list changed, and pushes the full list to the JavaScript layer. Called
     * from beginWork and again from deviceManagerInitComplete.
     */
    private static void initControl() {
        List<AylaDevice> allDevices = LarkDeviceManager.getAylaDeviceManager().getDevices();
        for (AylaDevice device : allDevices) {
            device.addListener(deviceChangeListener);
        }
        if (larkDeviceCallback != null) {
            larkDeviceCallback.deviceListChanged();
        }
        LarkJavaScriptNotificationManager.pushDevices(allDevices);
    }

    //获取设备
    public static AylaDevice getDevice(String deviceSN) {
        // Every device operation below resolves its device through this lookup by serial number,
        // at the moment the request is built.
        return LarkDeviceManager.getAylaDeviceManager().deviceWithDSN(deviceSN);
    }

    public static List<AylaDevice> getDevices() {
        return LarkDeviceManager.getAylaDeviceManager().getDevices();
    }

    /**
     * Bridges an SDK error callback to an RxJava emitter. The disposal check matters because, in
     * RxJava 2, calling onError on a disposed create-emitter routes the error to
     * RxJavaPlugins.onError instead of dropping it.
     */
    public static <T> ErrorListener buildDefaultErrorListener(ObservableEmitter<T> emitter) {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                if (!emitter.isDisposed())
                    emitter.onError(error);

            }
        };
    }

    /**
     * Removes the device from the current account. An owner unregisters the device; a non-owner
     * looks up the share it received for this serial number and deletes that share. Both paths
     * emit 0 on success. fromCallable fails the stream with a NullPointerException if getDevice
     * returns null for an unknown serial number.
     */
    public static Observable<Object> removeDevice(String dsn) {
        return Observable.fromCallable(new Callable<AylaDevice>() {
            @Override
            public AylaDevice call() throws Exception {
                return getDevice(dsn);
            }
        }).flatMap(new Function<AylaDevice, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final AylaDevice device) throws Exception {
                // Ownership decides the path: only an owner unregisters the device, while a user
                // who received it through a share only drops that share.
                if (device.amOwner()) {
                    return Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                            device.unregister(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }, buildDefaultErrorListener(emitter));
                        }
                    });
                } else {
                    return Observable.create(new ObservableOnSubscribe<AylaShare[]>() {
                        @Override
                        public void subscribe(final ObservableEmitter<AylaShare[]> emitter) throws Exception {
                            // Fetches every share this user has received; the next stage searches
                            // the array for this device.
                            LarkSessionManager.getAylaSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
                                @Override
                                public void onResponse(AylaShare[] response) {
                                    emitter.onNext(response);
                                }
                            }, buildDefaultErrorListener(emitter));
                        }
                    }).flatMap(new Function<AylaShare[], ObservableSource<AylaShare>>() {
                        @Override
                        public ObservableSource<AylaShare> apply(AylaShare[] aylaShares) throws Exception {
                            // Matches a received share by comparing its resource id with the
                            // device serial number. The first match is used. No match fails the
                            // stream with an error message rather than completing empty.
                            for (AylaShare aylaShare : aylaShares) {
                                if (aylaShare.getResourceId().equals(device.getDsn())) {
                                    return Observable.just(aylaShare);
                                }
                            }
                            return Observable.error(new Throwable("非法设备，不能移除"));
                        }
                    }).flatMap(new Function<AylaShare, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(final AylaShare aylaShare) throws Exception {
                            return Observable.create(new ObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                                    // Deletes the matched share by its id and emits 0 once the
                                    // cloud confirms.
                                    LarkSessionManager.getAylaSessionManager().deleteShare(aylaShare.getId(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                        @Override
                                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                            emitter.onNext(0);
                                            emitter.onComplete();
                                        }
                                    }, buildDefaultErrorListener(emitter));

                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends a factory reset to the device and emits 0 once the cloud accepts the request. Any SDK
     * error fails the stream through buildDefaultErrorListener.
     */
    public static Observable<Object> factoryReset(final String dsn) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaAPIRequest request = getDevice(dsn).factoryReset(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Fetches every schedule of the device and emits the first whose name equals scheduleName
     * exactly, then completes. No match fails the stream with "no schedule named" plus the name.
     * The update, close, activate and delete methods below all start from this lookup, so they
     * share its behaviour when the name is missing.
     */
    public static Observable<AylaSchedule> getSchedule(final String dsn, String scheduleName) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                AylaAPIRequest request = getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        // Linear search in the order the server returned the schedules; the first
                        // equal name wins.
                        for (AylaSchedule schedule : response) {
                            if (schedule.getName().equals(scheduleName)) {
                                emitter.onNext(schedule);
                                emitter.onComplete();
                                return;
                            }
                        }
                        emitter.onError(new Throwable("no schedule named " + scheduleName));
                    }
                }, buildDefaultErrorListener(emitter));
                selfAddRequest2List(request);
            }
        });
    }


    //创建倒计时Schedule
    public static Observable<AylaSchedule> createCountdownSchedule(final String dsn, final String scheduleName, final String stateCountdownTime, final String propertyName, final String propertyValue, final boolean active) {
        // Builds a one-shot countdown schedule. A new input-direction schedule gets start and end
        // both set to now plus the given hours and minutes. It is created on the device and then
        // given one property action that fires at the start. The stream emits the schedule after
        // the action is created.
        return Observable.fromCallable(new Callable<AylaSchedule>() {
            @Override
            public AylaSchedule call() throws Exception {
                AylaSchedule aylaSchedule = new AylaSchedule();
                aylaSchedule.setName(scheduleName);
                aylaSchedule.setDirection("input");
                return aylaSchedule;
            }
        }).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                // stateCountdownTime is read as "hours:minutes". Non-numeric parts make
                // Integer.parseInt throw, which fails the stream. A third part, such as seconds,
                // is ignored.
                String[] parts = stateCountdownTime.split(":");
                int countdownHour = Integer.parseInt(parts[0]);
                int countdownMinute = Integer.parseInt(parts[1]);

                // Worked example: with the phone clock at 14:05:20 and "1:30", the target is
                // 15:35:20 the same day. The products are computed as int before being added to
                // the long, so the result holds for up to 596 hours.
                long newCountdownDateLong = System.currentTimeMillis() + countdownHour * 60 * 60 * 1000 + countdownMinute * 60 * 1000;
                Date newDate = new Date(newCountdownDateLong);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String newDateStr = dateFormat.format(newDate);
                // Drops the "yyyy-MM-dd " prefix and keeps "HH:mm:ss", for example "15:35:20". It
                // is formatted in the phone's default time zone, the same zone the provisioning
                // flows below send to the device.
                newDateStr = newDateStr.substring(newDateStr.indexOf(" ") + 1);

                aylaSchedule.setStartDate(newDate);
                aylaSchedule.setStartTimeEachDay(newDateStr);
                // Start and end are set to the same instant, so the AtStart action below is tied
                // to the countdown target.
                aylaSchedule.setEndDate(newDate);
                aylaSchedule.setEndTimeEachDay(newDateStr);
                aylaSchedule.setActive(true);
                // Times are local rather than UTC, matching the local-zone formatting above.
                aylaSchedule.setUtc(false);
                // Overrides the earlier setActive(true), so the caller's active flag decides
                // whether the countdown is armed.
                aylaSchedule.setActive(active);
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // The action in the next stage is attached to the schedule object the
                        // server returns here, not to the one built above.
                        AylaAPIRequest request = getDevice(dsn).createSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                            }
                        }, buildDefaultErrorListener(emitter));
                        selfAddRequest2List(request);
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // The action writes propertyName on the device. Its base type is copied
                        // from the device's own property, so the value is sent in the form that
                        // property expects. The lookup needs the property to exist on the device.
                        AylaScheduleAction scheduleAction = new AylaScheduleAction();
                        scheduleAction.setActive(true);
                        scheduleAction.setName(propertyName);
                        scheduleAction.setType("SchedulePropertyAction");
                        String propertyBaseType = getDevice(dsn).getProperty(propertyName).getBaseType();
                        scheduleAction.setBaseType(propertyBaseType);
                        scheduleAction.setActive(true);
                        // Boolean properties get a normalised "0" or "1": "0" and "0.0" give "0",
                        // while "1", "2" or "0.5" give "1". Text that is not a number makes
                        // Double.parseDouble throw. Values for other types pass through unchanged.
                        if ("boolean".equals(propertyBaseType)) {
                            if (Double.parseDouble(propertyValue) == 0) {
                                scheduleAction.setValue("0");
                            } else {
                                scheduleAction.setValue("1");
                            }
                        } else {
                            scheduleAction.setValue(propertyValue);
                        }
                        // AtStart makes the action fire when the schedule's start time is reached,
                        // which is the countdown target computed earlier.
                        scheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);

                        AylaAPIRequest request = aylaSchedule.createAction(scheduleAction, new Response.Listener<AylaScheduleAction>() {
                            @Override
                            public void onResponse(AylaScheduleAction response) {
                                // Emits the schedule rather than the created action, so callers
                                // get the schedule they later update or close by name.
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                        selfAddRequest2List(request);
                    }
                });
            }
        });
    }

    /**
     * Re-arms an existing countdown found by name. It recomputes start and end as now plus the
     * given hours and minutes and forces the schedule active. It then deletes all actions, creates
     * the single replacement action and finally sends the schedule with updateSchedule. The
     * emitted value is the schedule the server returns from that update.
     */
    public static Observable<AylaSchedule> updateCountdownSchedule(final String dsn, final String scheduleName, final String stateCountdownTime, final String propertyName, final String propertyValue) {
        return getSchedule(dsn, scheduleName).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                String[] parts = stateCountdownTime.split(":");
                int countdownHour = Integer.parseInt(parts[0]);
                int countdownMinute = Integer.parseInt(parts[1]);

                // Same computation as in createCountdownSchedule. For example, "0:45" at 20:30:00
                // gives 21:15:00, and the int products stay exact up to 596 hours.
                long newCountdownDateLong = System.currentTimeMillis() + countdownHour * 60 * 60 * 1000 + countdownMinute * 60 * 1000;
                Date newDate = new Date(newCountdownDateLong);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String newDateStr = dateFormat.format(newDate);
                newDateStr = newDateStr.substring(newDateStr.indexOf(" ") + 1);

                aylaSchedule.setStartDate(newDate);
                aylaSchedule.setStartTimeEachDay(newDateStr);
                aylaSchedule.setEndDate(newDate);
                aylaSchedule.setEndTimeEachDay(newDateStr);
                aylaSchedule.setActive(true);
                aylaSchedule.setUtc(false);
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {

                return Observable.create(new ObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // Deleting first means the schedule ends up with just the one action
                        // created below, whatever it held before. If this deletion fails, the new
                        // times are not sent, because updateSchedule comes last.
                        aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                AylaScheduleAction scheduleAction = new AylaScheduleAction();
                                scheduleAction.setActive(true);
                                scheduleAction.setName(propertyName);
                                scheduleAction.setType("SchedulePropertyAction");
                                // A missing property or non-numeric boolean value fails the
                                // stream here, inside the callback.
                                try {
                                    String propertyBaseType = getDevice(dsn).getProperty(propertyName).getBaseType();
                                    scheduleAction.setBaseType(propertyBaseType);
                                    scheduleAction.setActive(true);
                                    if ("boolean".equals(propertyBaseType)) {
                                        if (Double.parseDouble(propertyValue) == 0) {
                                            scheduleAction.setValue("0");
                                        } else {
                                            scheduleAction.setValue("1");
                                        }
                                    } else {
                                        scheduleAction.setValue(propertyValue);
                                    }
                                } catch (Exception e) {
                                    emitter.onError(e);
                                    return;
                                }
                                scheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);

                                aylaSchedule.createAction(scheduleAction, new Response.Listener<AylaScheduleAction>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction response) {
                                        // The new start and end times reach the server only here,
                                        // after the replacement action exists. A failure at this
                                        // step leaves the new action in place with the old times.
                                        getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                            @Override
                                            public void onResponse(AylaSchedule response) {
                                                emitter.onNext(response);
                                                emitter.onComplete();
                                            }
                                        }, buildDefaultErrorListener(emitter));
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        });
    }

    //type 为0的话，所有schedule,type 为1 的话，只取有2个action的schedule
    public static Observable<List<Object[]>> getSchedule(final String dsn, final String scheduleListName, final int type) {
        // Collects the schedules named scheduleListName followed by one digit from 0 to 4 and
        // fetches each one's actions. It emits one list of {schedule, actions array} pairs sorted
        // by daily start time. The prefix goes into the regex unescaped: "sch_" matches sch_0 to
        // sch_4, while "sch" matches sch0 to sch4 but not sch_0.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                //获取sch_x事件
                selfAddRequest2List(getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        for (AylaSchedule schedule : response) {
                            if (schedule.getName().matches("^" + scheduleListName + "[0-4]$")) {
                                // Each matching schedule is emitted on its own, so the flatMap
                                // below fetches all their actions concurrently; the sort then
                                // fixes the order of the pairs.
                                emitter.onNext(schedule);
                            }
                        }
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter)));
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
            @Override
            public ObservableSource<Object[]> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                        //获取每个schedule的Action
                        selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                            @Override
                            public void onResponse(AylaScheduleAction[] response) {
                                // Any type other than 0 or 1 filters out every schedule, giving an
                                // empty list. With type 1, a schedule holding one or three actions
                                // is skipped.
                                if (type == 0 || (type == 1 && response.length == 2)) {
                                    emitter.onNext(new Object[]{aylaSchedule, response});
                                }
                                // Completes even when the pair was filtered out; otherwise
                                // flatMap, and with it toList, would never finish.
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).sorted(new Comparator<Object[]>() {
            @Override
            public int compare(Object[] o1, Object[] o2) {
                AylaSchedule schedule1 = (AylaSchedule) o1[0];
                AylaSchedule schedule2 = (AylaSchedule) o2[0];
                // Plain string comparison, which orders times correctly only when they are
                // zero-padded. "09:00:00" sorts before "18:30:00", but "9:00:00" would sort after
                // it.
                return schedule1.getStartTimeEachDay().compareTo(schedule2.getStartTimeEachDay());
            }
        }).toList().flatMapObservable(new Function<List<Object[]>, ObservableSource<List<Object[]>>>() {
            @Override
            public ObservableSource<List<Object[]>> apply(List<Object[]> objects) throws Exception {
                return Observable.just(objects);
            }
        });
    }


    /**
     * The schedules prefix0 through prefix4 form five fixed slots. A new schedule takes the lowest
     * free slot name. When all five exist, one left without actions is rewritten instead.
     */
    public static Observable<Object> createNormalSchedule(final String dsn, final String scheduleListName, final AylaScheduleAction[] scheduleActions, final String scheduleLabel, final String timeEachDay, final int[] weekArray, final boolean isLight, final boolean isActive) {
        // Both lists are created once per call, not once per subscription. Closures in several
        // later stages fill and read them, and each stage relies on the previous one having
        // finished filling them.
        final List<AylaSchedule> slotSchedules = new ArrayList<>();
        final List<AylaSchedule> reusableSchedules = new ArrayList<>();
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                //获取全部sch_
                getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        for (AylaSchedule schedule : response) {
                            // The prefix is used unescaped in the regex, as in the listing version
                            // of getSchedule.
                            if (schedule.getName().matches("^" + scheduleListName + "[0-4]$")) {
                                slotSchedules.add(schedule);
                            }
                        }
                        // The emitted value is not read downstream; the next stage reads
                        // slotSchedules directly.
                        emitter.onNext(slotSchedules);
                    }
                }, buildDefaultErrorListener(emitter));
            }
        }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                // With fewer than five slot schedules, a new one is created under the lowest free
                // name. With prefix "sch", existing sch1 and sch3 give sch0, and existing sch0,
                // sch1 and sch2 give sch3. The sort does not affect which name is chosen, because
                // the loop below tests indexes 0 to 4 in order.
                if (slotSchedules.size() < 5) {  //schedule 数量小于5
                    //把已有的都排序
                    Collections.sort(slotSchedules, new Comparator<AylaSchedule>() {
                        @Override
                        public int compare(AylaSchedule aylaSchedule, AylaSchedule t1) {
                            // Name order; with one-digit suffixes this equals index order.
                            return aylaSchedule.getName().compareTo(t1.getName());
                        }
                    });
                    //获取已有的schedule名字列表
                    List<String> nameList = new ArrayList<String>();
                    for (AylaSchedule aylaSchedule : slotSchedules) {
                        nameList.add(aylaSchedule.getName());
                    }
                    //找出承载型schedule缺失的schedule名字
                    String scheduleName = null;
                    for (int i = 0; i < 5; i++) {
                        if (!nameList.contains(scheduleListName + i)) {
                            scheduleName = scheduleListName + i;
                            break;
                        }
                    }
                    //开始创建schedule
                    final String finalScheduleName = scheduleName;
                    return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                        @Override
                        public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                            final AylaSchedule aylaSchedule = new AylaSchedule();
                            aylaSchedule.setName(finalScheduleName);
                            // The start date follows the today-or-tomorrow rule of
                            // updateScheduleStartDate. The end time equals the start time, and the
                            // null end date sets no last day.
                            LarkDeviceManager.updateScheduleStartDate(aylaSchedule, timeEachDay);
                            aylaSchedule.setEndTimeEachDay(timeEachDay);
                            aylaSchedule.setEndDate(null);
                            aylaSchedule.setUtc(false);
                            aylaSchedule.setDaysOfWeek(weekArray);
                            aylaSchedule.setDirection("input");
                            aylaSchedule.setActive(isActive);
                            selfAddRequest2List(getDevice(dsn).createSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                @Override
                                public void onResponse(AylaSchedule response) {
                                    emitter.onNext(response);
                                }
                            }, buildDefaultErrorListener(emitter)));
                        }
                    });
                } else { //没有空白schedule,判断是否有可用的schedule
                    //获取已有的承载型schedule的action
                    return Observable.create(new ObservableOnSubscribe<Object>() {
                        // Counts one per slot schedule. Each action fetch counts down and then
                        // asks handleCountDown whether all have answered, so this stage emits
                        // once, after the last response.
                        final CountDownLatch countDownLatch = new CountDownLatch(slotSchedules.size());

                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                            for (final AylaSchedule aylaSchedule : slotSchedules) {
                                aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] response) {
                                        // A slot left without actions (a half-built or half-updated
                                        // timer) is marked reusable.
                                        if (response.length == 0) {
                                            reusableSchedules.add(aylaSchedule);
                                        }
                                        countDownLatch.countDown();
                                        handleCountDown(emitter);
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                            // Covers the case where every fetch answered before the loop ended.
                            // After onComplete, the RxJava 2 create-emitter reports itself
                            // disposed, so a second call finds isDisposed true and does not emit
                            // twice.
                            handleCountDown(emitter);
                        }

                        // Synchronized on the subscribe object, so the count check and the
                        // emission act as one step when callers are on different threads.
                        private synchronized void handleCountDown(ObservableEmitter<Object> emitter) {
                            if (countDownLatch.getCount() == 0 && !emitter.isDisposed()) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }
                    }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
                        @Override
                        public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                            // With five slots and none empty, the difference is 5 and the stream
                            // fails with an error message. With five slots and one empty, the
                            // difference is 4 and that empty slot is reused.
                            if ((slotSchedules.size() - reusableSchedules.size()) >= 5) {
                                return Observable.error(new Throwable("schedule 数量错误"));
                            }
                            Collections.sort(reusableSchedules, new Comparator<AylaSchedule>() {
                                @Override
                                public int compare(AylaSchedule aylaSchedule, AylaSchedule t1) {
                                    return aylaSchedule.getName().compareTo(t1.getName());
                                }
                            });
                            // The reused slot is the one with the lowest name among those listed
                            // in reusableSchedules.
                            final AylaSchedule aylaSchedule = reusableSchedules.get(0);
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                    // Unlike the creation branch, the start date is set to the
                                    // current moment instead of going through
                                    // updateScheduleStartDate.
                                    aylaSchedule.setStartTimeEachDay(timeEachDay);
                                    aylaSchedule.setStartDate(new Date());
                                    aylaSchedule.setEndTimeEachDay(timeEachDay);
                                    aylaSchedule.setEndDate(null);
                                    aylaSchedule.setUtc(false);
                                    aylaSchedule.setDaysOfWeek(weekArray);
                                    aylaSchedule.setDirection("input");
                                    aylaSchedule.setActive(isActive);
                                    selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                        @Override
                                        public void onResponse(AylaSchedule response) {
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                        }
                                    }, buildDefaultErrorListener(emitter)));
                                }
                            });
                        }
                    });
                }
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // Clears any actions on the chosen schedule before the caller's actions
                        // are added. A new schedule has none; a reused slot may hold leftovers.
                        AylaAPIRequest aylaAPIRequest = aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                        selfAddRequest2List(aylaAPIRequest);
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, Observable<Object>>() {
            @Override
            public Observable<Object> apply(AylaSchedule aylaSchedule) throws Exception {
                // Each caller action becomes one sendScheduleAction request with isCreateSchedule
                // true, also for a reused slot, so a failed action deletes that schedule by name.
                // zip subscribes to all requests together and emits 1 once each has produced its
                // action. An empty scheduleActions array makes zip complete without emitting.
                List<ObservableSource<AylaScheduleAction>> actionRequests = new ArrayList<>();
                for (AylaScheduleAction aylaScheduleAction : scheduleActions) {
                    actionRequests.add(sendScheduleAction(true, dsn, aylaScheduleAction, aylaSchedule));
                }
                return Observable.zip(actionRequests, new Function<Object[], Object>() {
                    @Override
                    public Object apply(Object[] objects) throws Exception {
                        return 1;
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Creates one action on the given schedule, emits it and completes. On an SDK error it fails
     * the stream and, when isCreateSchedule is true, starts deleteSchedule for the schedule's
     * name, so a schedule that could not get its actions is removed.
     */
    public static ObservableSource<AylaScheduleAction> sendScheduleAction(final boolean isCreateSchedule, final String dsn, final AylaScheduleAction aylaScheduleAction, final AylaSchedule aylaSchedule) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaScheduleAction>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaScheduleAction> emitter) throws Exception {
                AylaAPIRequest aylaAPIRequest = aylaSchedule.createAction(aylaScheduleAction, new Response.Listener<AylaScheduleAction>() {
                    @Override
                    public void onResponse(AylaScheduleAction response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(TAG, "onErrorResponse: ", error);
                        if (!emitter.isDisposed()) {
                            emitter.onError(error);
                            //删除创建的schedule
                            if (aylaSchedule != null && isCreateSchedule)
                                deleteSchedule(dsn, aylaSchedule.getName()).subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        Log.e("delete=====", "success");
                                    }
                                });
                        }
                    }
                }
                );
                selfAddRequest2List(aylaAPIRequest);

            }
        });
    }

    //关闭指定倒计时
    public static Observable<AylaSchedule> closeCountdownSchedule(final String dsn, String scheduleName) {
        // Deactivates a schedule by setting active to false on the fetched object and sending the
        // whole schedule with updateSchedule. updateScheduleActive instead uses the separate
        // enable and disable calls.
        return getSchedule(dsn, scheduleName).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                aylaSchedule.setActive(false);
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public Observable<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        AylaAPIRequest request = getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                        selfAddRequest2List(request);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    //设备更新schedule
    public static Observable<Object> updateNormalSchedule(final String dsn,
                                                          String stateCountdownTime,
                                                          int[] weekArray,
                                                          final String scheduleName,
                                                          final AylaScheduleAction[] scheduleActions) {
        // Rewrites a normal schedule found by name: new daily time with the today-or-tomorrow
        // start date, no end date, local time and new weekdays. It then runs updateSchedule, an
        // action fetch, deletion of all actions and creation of the caller's actions. The active
        // flag keeps the server's value. The final zip emits 0, or completes without emitting if
        // scheduleActions is empty.
        return getSchedule(dsn, scheduleName).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                //本地更新
                LarkDeviceManager.updateScheduleStartDate(aylaSchedule, stateCountdownTime);
                aylaSchedule.setEndTimeEachDay(stateCountdownTime);
                aylaSchedule.setEndDate(null);
                aylaSchedule.setUtc(false);
                aylaSchedule.setDaysOfWeek(weekArray);
                aylaSchedule.setDirection("input");
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public Observable<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                //更新schedule
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                //获取Actions
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // Waits for the schedule's actions to be fetched before the deletion step;
                        // the fetched array itself is not passed on.
                        aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                            @Override
                            public void onResponse(AylaScheduleAction[] response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(AylaSchedule aylaSchedule) throws Exception {
                List<ObservableSource<AylaScheduleAction>> actionRequests = new ArrayList<>();
                for (AylaScheduleAction aylaScheduleAction : scheduleActions) {
                    // isCreateSchedule is false here, so a failed action does not delete the
                    // existing schedule.
                    actionRequests.add(sendScheduleAction(false, dsn, aylaScheduleAction, aylaSchedule));
                }
                return Observable.zip(actionRequests, new Function<Object[], Object>() {
                    @Override
                    public Object apply(Object[] objects) throws Exception {
                        return 0;
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    //创建设备循环Schedule
    //startTime "09:36:00"
    //endTime "11:36:00"
    //interval 总时长 单位 分钟
    //duration 工作时长 单位 分钟
    public static Observable<Object> createLooperSchedule(final String dsn,
                                                          final String startTime,
                                                          final String endTime,
                                                          final int duration,
                                                          final int interval,
                                                          final int[] weekOfDay,
                                                          boolean active) {
        // Creates or reuses a looping schedule in the sch_ slots, whose names are fixed by
        // LOOPER_SCHEDULE_NAME. A slot counts as reusable when it does not hold exactly two
        // actions. After the schedule is saved, its actions are replaced by a Switch_Control pair
        // that switches on at the start and off at the end.
        final List<AylaSchedule> slotSchedules = new ArrayList<>();
        final List<AylaSchedule> reusableSchedules = new ArrayList<>();
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                //获取全部sch_
                getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        // A null or empty response leaves slotSchedules empty, so the next stage
                        // creates sch_0.
                        if (response != null && response.length > 0) {
                            for (AylaSchedule schedule : response) {
                                if (schedule.getName().matches("^sch_[0-4]$")) {
                                    slotSchedules.add(schedule);
                                }
                            }
                        }
                        emitter.onNext(slotSchedules);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
            }
        }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                // Example: existing sch_0 and sch_2 give sch_1; existing sch_0 to sch_3 give
                // sch_4.
                if (slotSchedules.size() < LOOPER_SCHEDULE_NAME.length) {  //schedule 数量小于5
                    //把已有的都排序
                    Collections.sort(slotSchedules, new Comparator<AylaSchedule>() {
                        @Override
                        public int compare(AylaSchedule aylaSchedule, AylaSchedule t1) {
                            return aylaSchedule.getName().compareTo(t1.getName());
                        }
                    });
                    //获取已有的schedule名字列表
                    List<String> nameList = new ArrayList<String>();
                    for (AylaSchedule aylaSchedule : slotSchedules) {
                        nameList.add(aylaSchedule.getName());
                    }
                    //找出承载型schedule缺失的schedule名字
                    String scheduleName = null;
                    for (int i = 0; i < LOOPER_SCHEDULE_NAME.length; i++) {
                        if (!nameList.contains(LOOPER_SCHEDULE_NAME[i])) {
                            scheduleName = LOOPER_SCHEDULE_NAME[i];
                            break;
                        }
                    }
                    //开始创建schedule
                    final String finalScheduleName = scheduleName;
                    // This request is built with Observable.create and is not passed to
                    // selfAddRequest2List, unlike the normal-schedule path.
                    return Observable.create(new ObservableOnSubscribe<AylaSchedule>() {
                        @Override
                        public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                            //schedule创建开始
                            final AylaSchedule aylaSchedule = new AylaSchedule();
                            aylaSchedule.setName(finalScheduleName);
                            LarkDeviceManager.updateScheduleStartDate(aylaSchedule, startTime);
                            aylaSchedule.setEndTimeEachDay(endTime);
                            aylaSchedule.setEndDate(null);
                            aylaSchedule.setUtc(false);
                            aylaSchedule.setDaysOfWeek(weekOfDay);
                            // Duration and interval are passed through as given, in minutes
                            // according to the comments above; no range check is made here.
                            aylaSchedule.setDuration(duration);
                            aylaSchedule.setInterval(interval);
                            aylaSchedule.setDirection("input");
                            aylaSchedule.setActive(active);
                            // The schedule the server returns is the one whose actions the last
                            // stage replaces.
                            getDevice(dsn).createSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                @Override
                                public void onResponse(AylaSchedule response) {
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                }
                            }, buildDefaultErrorListener(emitter));
                        }
                    });
                } else { //没有空白schedule,判断是否有可用的schedule
                    //获取已有的承载型schedule的action
                    return Observable.create(new ObservableOnSubscribe<Object>() {
                        final CountDownLatch countDownLatch = new CountDownLatch(slotSchedules.size());

                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                            for (final AylaSchedule aylaSchedule : slotSchedules) {
                                aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] response) {
                                        // A finished looping timer carries exactly the on/off
                                        // pair, so any other count (none, one, three or more)
                                        // marks the slot as free to overwrite.
                                        if (response.length != 2) {
                                            reusableSchedules.add(aylaSchedule);
                                        }
                                        countDownLatch.countDown();
                                        handleCountDown(emitter);
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                            handleCountDown(emitter);
                        }

                        private synchronized void handleCountDown(ObservableEmitter<Object> emitter) {
                            if (countDownLatch.getCount() == 0 && !emitter.isDisposed()) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }
                    }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
                        @Override
                        public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                            // No reusable slot means all five hold a complete pair, and the stream
                            // fails with an error message. The second check fails only when at
                            // least six schedules matched.
                            if (reusableSchedules.size() == 0) {
                                return Observable.error(new Throwable("schedule 数量错误"));
                            }
                            if ((slotSchedules.size() - reusableSchedules.size()) >= LOOPER_SCHEDULE_NAME.length) {
                                return Observable.error(new Throwable("schedule 数量错误"));
                            }

                            Collections.sort(reusableSchedules, new Comparator<AylaSchedule>() {
                                @Override
                                public int compare(AylaSchedule aylaSchedule, AylaSchedule t1) {
                                    return aylaSchedule.getName().compareTo(t1.getName());
                                }
                            });
                            // The lowest-named reusable slot is taken. For example, with sch_1 and
                            // sch_3 reusable, sch_1 is rewritten.
                            final AylaSchedule aylaSchedule = reusableSchedules.get(0);
                            return Observable.create(new ObservableOnSubscribe<AylaSchedule>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                    //schedule更新开始
                                    aylaSchedule.setStartTimeEachDay(startTime);
                                    // Sets the daily start time again, together with the
                                    // today-or-tomorrow start date.
                                    LarkDeviceManager.updateScheduleStartDate(aylaSchedule, startTime);
                                    aylaSchedule.setEndTimeEachDay(endTime);
                                    aylaSchedule.setEndDate(null);
                                    aylaSchedule.setUtc(false);
                                    aylaSchedule.setDaysOfWeek(weekOfDay);
                                    aylaSchedule.setDuration(duration);
                                    aylaSchedule.setInterval(interval);
                                    aylaSchedule.setDirection("input");
                                    aylaSchedule.setActive(active);
                                    getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                        @Override
                                        public void onResponse(AylaSchedule response) {
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                        }
                                    }, buildDefaultErrorListener(emitter));
                                }
                            });
                        }
                    });
                }
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final AylaSchedule aylaSchedule) throws Exception {
                // Replaces all actions of the schedule that came out of either the create or the
                // update branch.
                return Observable.create(new ObservableOnSubscribe<AylaScheduleAction>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaScheduleAction> emitter) throws Exception {
                        //删除当前时间表的所有动作
                        aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                // The on action ("1" at the start) is created first, and the off
                                // action ("0" at the end) only after it succeeds. The stream emits
                                // the second created action. A failure of either leaves the
                                // schedule with no action or with just the on action.
                                AylaScheduleAction action1 = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
                                action1.setActive(true);
                                action1.setValue("1");
                                AylaScheduleAction action2 = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                                action2.setActive(true);
                                action2.setValue("0");

                                //开始向时间表中添加动作
                                aylaSchedule.createAction(action1, new Response.Listener<AylaScheduleAction>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction response) {
                                        aylaSchedule.createAction(action2, new Response.Listener<AylaScheduleAction>() {
                                            @Override
                                            public void onResponse(AylaScheduleAction response) {
                                                emitter.onNext(response);
                                                emitter.onComplete();
                                            }
                                        }, buildDefaultErrorListener(emitter));
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Fetches the schedule by name, then calls enableSchedule or disableSchedule on the device
     * according to active, and emits the schedule the server returns.
     */
    public static Observable<AylaSchedule> updateScheduleActive(final String dsn, String scheduleName, final boolean active) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        Response.Listener<AylaSchedule> listener = new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        };
                        ErrorListener errorListener = new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        };
                        AylaAPIRequest aylaAPIRequest;
                        if (active) {
                            aylaAPIRequest = getDevice(dsn).enableSchedule(aylaSchedule, listener, errorListener);
                        } else {
                            aylaAPIRequest = getDevice(dsn).disableSchedule(aylaSchedule, listener, errorListener);
                        }
                        selfAddRequest2List(aylaAPIRequest);
                    }
                });
            }
        });
    }

    //更新设备Schedule
    //startTime "09:36:00"
    //endTime "11:36:00"
    //interval 总时长 单位 分钟
    //duration 工作时长 单位 分钟
    public static Observable<Object> updateLooperSchedule(final String dsn,
                                                          String startTime,
                                                          String endTime,
                                                          int duration,
                                                          int interval,
                                                          final int[] weekOfDay,
                                                          final String nameSchedule) {
        // Rewrites a looping schedule found by name: new start and end times, no end date, local
        // time, weekdays, duration and interval, then updateSchedule. It then requires at least
        // two actions and resets the first two to the Switch_Control on-at-start and off-at-end
        // pair with updateActions. Actions beyond the second are left as they are, and the active
        // flag is not changed.
        return getSchedule(dsn, nameSchedule).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                //schedule更新开始
                LarkDeviceManager.updateScheduleStartDate(aylaSchedule, startTime);
                aylaSchedule.setEndTimeEachDay(endTime);
                aylaSchedule.setEndDate(null);
                aylaSchedule.setUtc(false);
                aylaSchedule.setDaysOfWeek(weekOfDay);
                aylaSchedule.setDuration(duration);
                aylaSchedule.setInterval(interval);
                aylaSchedule.setDirection("input");
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
            @Override
            public ObservableSource<Object[]> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                        selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                            @Override
                            public void onResponse(AylaScheduleAction[] response) {
                                // Needs at least two actions; with fewer the stream fails. Only
                                // the first two are rewritten.
                                if (response.length < 2) {
                                    emitter.onError(new Throwable("schedule action 数量错误"));
                                    return;
                                }
                                // Only the first two entries, in the order the server returned
                                // them, are passed on.
                                emitter.onNext(new Object[]{aylaSchedule, response[0], response[1]});
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<Object[], ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final Object[] objects) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                        AylaSchedule aylaSchedule = (AylaSchedule) objects[0];
                        AylaScheduleAction action1 = (AylaScheduleAction) objects[1];
                        // The fetched action objects are modified in place, so updateActions works
                        // on those existing actions rather than on new ones.
                        AylaScheduleAction action2 = (AylaScheduleAction) objects[2];
                        action1.setName("Switch_Control");
                        action1.setType("SchedulePropertyAction");
                        action1.setBaseType("boolean");
                        action1.setActive(true);
                        action1.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
                        action1.setValue("1");

                        action2.setName("Switch_Control");
                        action2.setType("SchedulePropertyAction");
                        action2.setBaseType("boolean");
                        action2.setActive(true);
                        action2.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                        action2.setValue("0");
                        aylaSchedule.updateActions(new AylaScheduleAction[]{action1, action2},
                                new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] response) {
                                        emitter.onNext(response);
                                    }
                                }, buildDefaultErrorListener(emitter));

                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches every share the user owns and emits, once, the list of those whose resource id
     * equals dsn. The list is empty when the device is not shared.
     */
    public static Observable<List<AylaShare>> getOwnedShares(final String dsn) {
        return Observable.create(new ObservableOnSubscribe<List<AylaShare>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<AylaShare>> emitter) throws Exception {
                LarkSessionManager.getAylaSessionManager().fetchOwnedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] response) {
                        List<AylaShare> deviceShares = new ArrayList<AylaShare>();
                        for (AylaShare share : response) {
                            if (share.getResourceId().equals(dsn)) {
                                deviceShares.add(share);
                            }
                        }
                        emitter.onNext(deviceShares);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
            }
        });
    }

    /**
     * Shares the device with write access. An account that RegexUtils recognises as an email is
     * used directly. Anything else is treated as a phone number and exchanged for the email of the
     * matching profile, looked up with the current OEM id, before the share is created.
     */
    public static Observable<AylaShare> shareDevice(final String dsn, final String targetUserAccount) {
        return Observable.fromCallable(new Callable<AylaDevice>() {
            @Override
            public AylaDevice call() throws Exception {
                return getDevice(dsn);
            }
        }).flatMap(new Function<AylaDevice, ObservableSource<AylaShare>>() {
            @Override
            public ObservableSource<AylaShare> apply(final AylaDevice aylaDevice) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AylaShare>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaShare> emitter) throws Exception {
                        if (RegexUtils.isEmail(targetUserAccount)) {
                            createShare(emitter, targetUserAccount);
                        } else {
                            PhoneServiceAuthProvider provider = new PhoneServiceAuthProvider();
                            // Requires LarkConfigManager.currentOemConfigBean to be set. An error
                            // in the lookup fails the stream without creating a share.
                            provider.fetchUserProfileWihPhone(LarkConfigManager.currentOemConfigBean.getOemId(), targetUserAccount, new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth.UserBean>() {
                                @Override
                                public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth.UserBean response) {
                                    createShare(emitter, response.getEmail());
                                }
                            }, buildDefaultErrorListener(emitter));
                        }

                    }

                    // Builds the share through the device with WRITE access and no further
                    // settings, then creates it through the session manager; emits the created
                    // share and completes.
                    private void createShare(final Emitter<AylaShare> emitter, final String targetEmail) {
                        final AylaShare share = aylaDevice.shareWithEmail(targetEmail, AylaShare.ShareAccessLevel.WRITE.stringValue(), null, null, null);
                        LarkSessionManager.getAylaSessionManager().createShare(share, targetEmail, new Response.Listener<AylaShare>() {
                            @Override
                            public void onResponse(AylaShare response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Deletes every share the user owns on the device, using one LarkUserManager.removeShare per
     * share run together by zip, and emits 0 once all have emitted.
     */
    public static Observable<Object> removeAllShare(final String dsn) {
        //查询共享列表
        return getOwnedShares(dsn).flatMap(new Function<List<AylaShare>, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(List<AylaShare> shares) throws Exception {
                List<Observable<Object>> observableList = new ArrayList<>();
                for (AylaShare aylaShare : shares) {
                    // Each removal is an Observable that starts only when zip subscribes to it.
                    observableList.add(LarkUserManager.removeShare(aylaShare.getId()));
                }
                // zip over an empty list completes without emitting, so with no shares a single
                // placeholder object is emitted instead. cleanShare in the provisioning flows
                // depends on that emission to report success.
                if (observableList.size() == 0) {
                    return Observable.just(new Object());
                } else {
                    return Observable.zip(observableList, new Function<Object[], Integer>() {
                        @Override
                        public Integer apply(Object[] objects) throws Exception {
                            return 0;
                        }
                    });
                }

            }
        });
    }

    /**
     * Deletes a schedule found by name in two requests. It first disables the schedule and then,
     * one second after the disable response, deletes it, and emits 0. If several schedules share
     * the name, only the first match from getSchedule is affected.
     */
    public static Observable<Object> deleteSchedule(final String dsn, String scheduleName) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        AylaAPIRequest disableRequest = getDevice(dsn).disableSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                        selfAddRequest2List(disableRequest);
                    }
                });
            }
        }).delay(1, TimeUnit.SECONDS).flatMap(new Function<AylaSchedule, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final AylaSchedule aylaSchedule) throws Exception {
                // Runs at least one second after the disable response because of the delay above.
                return Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                        getDevice(dsn).deleteSchedule(aylaSchedule, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                Log.d(TAG, "deleteSchedule: " + aylaSchedule.getKey());

                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes every schedule on the device. The device is resolved when deleteAllSchedule is
     * called, not at subscription. The deleteSchedule Observables collected in the fetch callback
     * are cold, so no deletion starts until zip subscribes to all of them at once. After all
     * complete, one notification naming the device goes to the JavaScript layer.
     */
    public static Observable<Object> deleteAllSchedule(final String dsn) {
        final AylaDevice aylaDevice = getDevice(dsn);
        return SelfObservable.create(new SelfObservableOnSubscribe<List<Observable<Object>>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Observable<Object>>> emitter) throws Exception {
                final List<Observable<Object>> deletions = new ArrayList<>();
                AylaAPIRequest request = aylaDevice.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        for (AylaSchedule aylaSchedule : response) {
                            deletions.add(deleteSchedule(dsn, aylaSchedule.getName()));
                        }
                        emitter.onNext(deletions);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
                selfAddRequest2List(request);
            }
        }).flatMap(new Function<List<Observable<Object>>, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(List<Observable<Object>> observables) throws Exception {
                // As in removeAllShare, an empty list would make zip complete silently. The
                // placeholder keeps one emission, so doOnNext still pushes the notification.
                if (observables.size() == 0) {
                    return Observable.just(new Object());
                } else {
                    return Observable.zip(observables, new Function<Object[], Object>() {
                        @Override
                        public Object apply(Object[] objects) throws Exception {
                            return 0;
                        }
                    });
                }
            }
        }).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs once per emission, and zip emits once, so the device is pushed once per
                // call.
                LarkJavaScriptNotificationManager.pushRemovedCountDownSchedule(Arrays.asList(aylaDevice));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Writes value as a new datapoint of the named property and emits the datapoint the SDK
     * returns. If the property lookup yields null, fromCallable fails the stream with a
     * NullPointerException before any request is sent.
     */
    public static Observable<AylaDatapoint> updateProperty(final String dsn, final String propertyName, final Object value) {
        return Observable.fromCallable(new Callable<AylaProperty>() {
            @Override
            public AylaProperty call() throws Exception {
                return getDevice(dsn).getProperty(propertyName);
            }
        }).flatMap(new Function<AylaProperty, ObservableSource<AylaDatapoint>>() {
            @Override
            public ObservableSource<AylaDatapoint> apply(final AylaProperty aylaProperty) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AylaDatapoint>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaDatapoint> emitter) throws Exception {
                        // The value is handed to the SDK as given, with no conversion here.
                        aylaProperty.createDatapoint(value, null, new Response.Listener<AylaDatapoint>() {
                            @Override
                            public void onResponse(AylaDatapoint response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        });

    }

    /**
     * Fills only name, base type, action type and fire point. Callers set active and value
     * themselves, as createLooperSchedule does after buildScheduleActionOfSwitch.
     */
    public static AylaScheduleAction buildScheduleAction(String actionName, String baseType, AylaScheduleAction.AylaScheduleActionFirePoint firePoint) {
        AylaScheduleAction action = new AylaScheduleAction();

        action.setName(actionName);
        action.setBaseType(baseType);
        action.setType("SchedulePropertyAction");
        action.setScheduleActionFirePoint(firePoint);

        return action;
    }

    /**
     * Renames the device on the cloud and emits true. It then calls
     * deviceChangeListener.deviceChanged with a null change, so the bound callback and the
     * JavaScript layer see the device under its new name.
     */
    public static Observable<Object> updateProductName(final String dsn, String name) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaAPIRequest aylaAPIRequest = getDevice(dsn).updateProductName(name, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
                selfAddRequest2List(aylaAPIRequest);
            }
        }).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // doOnNext runs before true reaches the subscriber, on the thread that delivered
                // the SDK response; the device is looked up again here.
                deviceChangeListener.deviceChanged(getDevice(dsn), null);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static AylaScheduleAction buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint firePoint) {
        return buildScheduleAction("Switch_Control", "boolean", firePoint);
    }

    /**
     * Scans for Wi-Fi access points whose SSID matches regex within nTimeoutInSeconds. It emits
     * one list holding a single result per SSID, the first one seen, with empty SSIDs left out. A
     * response that arrives after disposal is dropped without emitting.
     */
    public static Observable<List<ScanResult>> scanForAssessPoints(final int nTimeoutInSeconds, final String regex) {
        return SelfObservable.create(new SelfObservableOnSubscribe<ScanResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ScanResult> emitter) throws Exception {
                AylaAPIRequest request = LarkUserManager.getAylaSetup().scanAPsWithRegex(nTimeoutInSeconds, regex, new Response.Listener<ScanResult[]>() {
                    @Override
                    public void onResponse(ScanResult[] response) {
                        if (!emitter.isDisposed()) {
                            for (ScanResult result : response) {
                                emitter.onNext(result);
                            }
                            emitter.onComplete();
                        }
                    }
                }, buildDefaultErrorListener(emitter));
                selfAddRequest2List(request);
            }
        }).distinct(new Function<ScanResult, String>() {
            @Override
            public String apply(ScanResult scanResult) throws Exception {
                return scanResult.SSID;
            }
        }).filter(new Predicate<ScanResult>() {
            @Override
            public boolean test(ScanResult scanResult) throws Exception {
                // Runs after deduplication by SSID, so at most one empty-SSID result is left to
                // remove here.
                return !scanResult.SSID.isEmpty();
            }
        }).toList().flatMapObservable(new Function<List<ScanResult>, ObservableSource<? extends List<ScanResult>>>() {
            @Override
            public ObservableSource<? extends List<ScanResult>> apply(List<ScanResult> scanResults) throws Exception {
                return Observable.just(scanResults);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Provisions a device with AirKiss using Wi-Fi credentials, then registers it, sets its time
     * zone and clears its shares. Emits 1 when AirKiss reports the device, 2 when registration
     * succeeds and 3 when shares are cleared, then completes. Errors are APConfigError with code 1
     * when AirKiss fails to start or connect, and code 2 when registration times out.
     */
    @SuppressLint("MissingPermission")
    public static Observable<Integer> airkissConfig(final String ssid, final String pwd, final int timeout) {
        // Taken when airkissConfig is called, not at subscription or at AirKiss success, so the
        // AirKiss phase counts against the 60 s registration window. A device found after 45 s
        // leaves about 15 s for registration retries.
        final long registerStartTime = System.currentTimeMillis();
        // One AirKiss instance per call; doOnDispose stops it when the subscriber disposes.
        final SunAirKiss kiss = new SunAirKiss();
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            // Stored so the nested callback methods can check disposal and emit; it holds the
            // latest subscription's emitter.
            private ObservableEmitter<Integer> emitter;

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                this.emitter = emitter;
                airkiss();
            }

            private void airkiss() {
                if (emitter.isDisposed()) {
                    return;
                }

                // timeout is given in seconds and converted to milliseconds here; for example, 60
                // becomes 60 000.
                kiss.setTimeout(timeout * 1000);
                SunAirKiss.SunResultCode started = kiss.start(Utils.getApp(), ssid, pwd, new SunAirKiss.Callback() {
                    @Override
                    public void SunAirkissSuccess(String dsn, String setupToken) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(1);
                            // The serial number and setup token reported by AirKiss become the
                            // registration candidate.
                            prepareForRegister(dsn, setupToken);
                        }
                    }

                    private void prepareForRegister(String dsn, String setupToken) {
                        Log.d(TAG, "prepareForRegister: " + dsn);
                        AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                        candidate.setDsn(dsn);
                        candidate.setSetupToken(setupToken);
                        candidate.setRegistrationType(AylaDevice.RegistrationType.APMode);

                        // Coordinates come from the first provider, in getAllProviders order, that
                        // has a last known location. If no provider has one, the candidate is
                        // registered without coordinates.
                        @SuppressLint("WrongConstant") LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        List<String> providers = locationManager.getAllProviders();
                        for (String provider : providers) {
                            Location location = locationManager.getLastKnownLocation(provider);
                            if (location != null) {
                                candidate.setLatitude(String.valueOf(location.getLatitude()));
                                candidate.setLongitude(String.valueOf(location.getLongitude()));
                                break;
                            }
                        }

                        doRegister(candidate);
                    }

                    private void doRegister(final AylaRegistrationCandidate candidate) {
                        AylaAPIRequest request = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration().registerCandidate(candidate, new Response.Listener<AylaDevice>() {
                            @Override
                            public void onResponse(AylaDevice device) {
                                emitter.onNext(2);
                                // After registration, the time zone update waits two seconds; the
                                // share cleanup follows it.
                                postUpdateTimezoneDelay(device);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "doRegister: ", error);
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // A failed registration is retried every second until
                                // REGISTER_TIMEOUT has passed since registerStartTime, then the
                                // error is reported.
                                if (System.currentTimeMillis() - registerStartTime < REGISTER_TIMEOUT) {
                                    // Each retry is a one-second timer that calls doRegister again
                                    // with the same candidate; the timer is handed to
                                    // selfAddDisposable2List.
                                    Disposable disposable = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.d(TAG, "再次: doRegister");
                                            doRegister(candidate);
                                        }
                                    });
                                    selfAddDisposable2List(disposable);
                                    return;
                                }
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // Code 2 marks a registration timeout, with the last SDK error
                                // kept as the cause.
                                emitter.onError(new APConfigError(2, new Throwable("注册超时", error)));
                            }
                        });
                        selfAddRequest2List(request);
                    }

                    private void postUpdateTimezoneDelay(final AylaDevice device) {
                        Disposable disposable = Observable.timer(2, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                doUpdateTimezone(device);
                            }
                        });
                        selfAddDisposable2List(disposable);
                    }

                    private void doUpdateTimezone(final AylaDevice device) {
                        // Sends the phone's default zone ID, such as "Europe/Berlin", so
                        // device-local schedule times match the times the phone formats.
                        AylaAPIRequest request = device.updateTimeZone(TimeZone.getDefault().getID(), new Response.Listener<AylaTimeZone>() {
                            @Override
                            public void onResponse(AylaTimeZone response) {
                                //清空原有分享
                                cleanShare(device.getDsn());
                            }
                        }, new ErrorListener() {
                            // A failed time zone update is only logged, and provisioning continues
                            // to the share cleanup just as on success.
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "doUpdateTimezone: ", error);
                                //清空原有分享
                                cleanShare(device.getDsn());
                            }
                        });
                        selfAddRequest2List(request);
                    }

                    // Removes all shares the current user owns on the device. Success and error
                    // both end in airkissSuccess, so a failed cleanup still reports 3.
                    private void cleanShare(String deviceDsn) {
                        Disposable disposable = LarkDeviceManager.removeAllShare(deviceDsn).
                                subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        airkissSuccess();
                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        super.accept(throwable);
                                        airkissSuccess();
                                    }
                                });
                        selfAddDisposable2List(disposable);
                    }

                    private void airkissSuccess() {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(3);
                        emitter.onComplete();
                    }

                    @Override
                    public void SunAirkissFailed(SunAirKiss.SunResultCode reasonType, String message) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new APConfigError(1, new Throwable("连接到指定wifi失败" + ssid)));
                    }
                });
                // A start that fails (e.g. the port is taken) calls back nothing, so it is reported here.
                if (started != SunAirKiss.SunResultCode.SunResultCodeSuccess && !emitter.isDisposed()) {
                    emitter.onError(new APConfigError(1, new Throwable("AirKiss start failed: " + started)));
                }
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                // doOnDispose runs when the subscriber disposes, not on normal completion or
                // error, so a finished run does not call stop here.
                kiss.stop();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * AP-mode provisioning. The phone joins the device's own access point targetSSID and sends the
     * home network ssid and pwd, a fresh setup token and the phone's coordinates. It then returns
     * to its original network, confirms the device reached the cloud when needed, and registers
     * it. Progress values are 1 (device handed off or confirmed), 2 (registered) and 3 (shares
     * cleared). Errors are APConfigError 1 for access point or confirmation failure and 2 for
     * registration timeout.
     */
    @SuppressLint("MissingPermission")
    public static Observable<Integer> apConfig(final String targetSSID, final String ssid, final String pwd, final int timeout) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                Log.d(TAG, "subscribe: apConfig");
                /**
                 * 获取坐标
                 */
                @SuppressLint("WrongConstant") LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
// 查找到服务信息
                Criteria criteria = new Criteria();
                // Location is read only when the GPS or network provider is enabled; otherwise lat
                // and lng stay null and are sent as null.
                boolean gps_enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                boolean network_enabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
                Double lat = null, lng = null;
                if (gps_enabled || network_enabled) {
                    // getBestProvider with enabledOnly false may name any provider. A null last
                    // location leaves both coordinates null.
                    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                }
                Log.d(TAG, "subscribe: apConfig " + lat + " " + lng);
                final Double finalLat = lat;
                final Double finalLng = lng;
                AylaSetup aylaSetup = LarkUserManager.getAylaSetup();
                // 30 is the timeout passed to the SDK for joining the device's access point; every
                // later step runs inside this success callback.
                AylaAPIRequest connectRequest = aylaSetup.connectToNewDevice(targetSSID, 30, new Response.Listener<AylaSetupDevice>() {
                    // Start stamps for the confirmation and registration retry windows. They are
                    // fields on the listener, so every nested method of this run shares them.
                    private long firstConfirmTime;
                    private long firstRegisterTime;

                    @Override
                    public void onResponse(final AylaSetupDevice setupDevice) {
                        Log.d(TAG, "connectToNewDevice:  成功");
                        if (emitter.isDisposed()) {
                            Log.d(TAG, "onResponse: sssssss");
                            return;
                        }
                        // Random eight-character token; the same value goes to the device and to
                        // every registration candidate of this run.
                        final String setupToken = ObjectUtils.generateRandomToken(8);
                        AylaAPIRequest connectDeviceToServiceRequest = aylaSetup.connectDeviceToService(ssid, pwd, setupToken, finalLat, finalLng, 60, new Response.Listener<AylaWifiStatus>() {
                            @Override
                            public void onResponse(AylaWifiStatus aylaWifiStatus) {
                                Log.d(TAG, "onResponse: connectDeviceToService");
                                // Without the rsa-ke feature the flow waits for this response.
                                // Success goes straight to registration; failure goes through
                                // confirmation first.
                                if (!setupDevice.hasFeature("rsa-ke")) {
                                    connectMobileToOriginalNetworkAndConfirmDeviceConnection(setupDevice, setupToken, false);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "onErrorResponse: connectDeviceToService", error);
                                if (!setupDevice.hasFeature("rsa-ke")) {
                                    connectMobileToOriginalNetworkAndConfirmDeviceConnection(setupDevice, setupToken, true);
                                }
                            }
                        });
                        selfAddRequest2List(connectDeviceToServiceRequest);
                        // With rsa-ke, reconnection and confirmation start at once, without
                        // waiting for connectDeviceToService, whose callbacks then do nothing.
                        if (setupDevice.hasFeature("rsa-ke")) {
                            connectMobileToOriginalNetworkAndConfirmDeviceConnection(setupDevice, setupToken, true);
                        }
                    }

                    // Returns the phone to its previous network with a 30 s timeout, then either
                    // confirms the device connection or registers directly, according to
                    // isNeedConfirmDeviceConnection.
                    private void connectMobileToOriginalNetworkAndConfirmDeviceConnection(final AylaSetupDevice setupDevice, final String setupToken, final boolean isNeedConfirmDeviceConnection) {
                        Log.d(TAG, "connectMobileToOriginalNetworkAndConfirmDeviceConnection: ");
                        if (emitter.isDisposed()) {
                            return;
                        }
                        final String dsn = setupDevice.getDsn();
                        AylaAPIRequest reconnectToOriginalNetworkRequest = aylaSetup.reconnectToOriginalNetwork(30, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                Log.d(TAG, "onResponse: reconnectToOriginalNetwork");
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // Both callbacks of reconnectToOriginalNetwork take the same path,
                                // so a failure to restore the phone's network does not stop the
                                // flow. The confirmation window starts here.
                                firstConfirmTime = System.currentTimeMillis();
                                if (isNeedConfirmDeviceConnection) {
                                    confirmDeviceConnection(dsn, setupToken);
                                } else {
                                    emitter.onNext(1);
                                    if (emitter.isDisposed()) {
                                        return;
                                    }
                                    AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                    candidate.setDsn(dsn);
                                    // Candidate built from the AP-mode serial number and token,
                                    // without coordinates.
                                    candidate.setRegistrationType(AylaDevice.RegistrationType.APMode);
                                    candidate.setSetupToken(setupToken);
                                    firstRegisterTime = System.currentTimeMillis();
                                    registerCandidate(candidate);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "onErrorResponse: reconnectToOriginalNetwork: ", error);

                                if (emitter.isDisposed()) {
                                    return;
                                }
                                firstConfirmTime = System.currentTimeMillis();
                                if (isNeedConfirmDeviceConnection) {
                                    confirmDeviceConnection(dsn, setupToken);
                                } else {
                                    emitter.onNext(1);
                                    if (emitter.isDisposed()) {
                                        return;
                                    }
                                    AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                    candidate.setDsn(dsn);
                                    candidate.setRegistrationType(AylaDevice.RegistrationType.APMode);
                                    candidate.setSetupToken(setupToken);
                                    firstRegisterTime = System.currentTimeMillis();
                                    registerCandidate(candidate);
                                }
                            }
                        });
                        selfAddRequest2List(reconnectToOriginalNetworkRequest);
                    }

                    // Asks the cloud whether the device with this serial number and token has
                    // connected. Success emits 1 and moves on to registration; errors retry within
                    // the window.
                    private void confirmDeviceConnection(final String dsn, final String setupToken) {
                        Log.d(TAG, "confirmDeviceConnection: ");
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // The caller's timeout is passed to the SDK on each confirmation attempt.
                        AylaAPIRequest confirmDeviceConnectedRequest = aylaSetup.confirmDeviceConnected(timeout, dsn, setupToken, new Response.Listener<AylaSetupDevice>() {
                            @Override
                            public void onResponse(AylaSetupDevice setupDevice) {
                                Log.d(TAG, "onResponse: confirmDeviceConnected");
                                emitter.onNext(1);
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                AylaDevice.RegistrationType registrationType = setupDevice.getRegistrationType();
                                // An AP-mode device is registered directly; any other registration
                                // type first fetches a candidate of that type from the cloud.
                                if (registrationType == AylaDevice.RegistrationType.APMode) {
                                    Log.d(TAG, "onResponse: confirmDeviceConnected apmode");
                                    AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                    candidate.setDsn(dsn);
                                    candidate.setRegistrationType(registrationType);
                                    candidate.setSetupToken(setupToken);
                                    firstRegisterTime = System.currentTimeMillis();
                                    registerCandidate(candidate);
                                } else {
                                    Log.d(TAG, "onResponse: confirmDeviceConnected " + registrationType);
                                    fetchCandidateAndRegister(dsn, setupToken, registrationType);
                                }

                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "onErrorResponse:confirmDeviceConnected ", error);
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // Confirmation is retried every second until 60 s after
                                // firstConfirmTime, then fails with APConfigError 1.
                                if (System.currentTimeMillis() - firstConfirmTime < REGISTER_TIMEOUT) {
                                    Disposable disposable = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.d(TAG, "再次执行: confirm");
                                            confirmDeviceConnection(dsn, setupToken);
                                        }
                                    });
                                    selfAddDisposable2List(disposable);
                                } else {
                                    emitter.onError(new APConfigError(1, error));
                                }
                            }
                        });
                        selfAddRequest2List(confirmDeviceConnectedRequest);
                    }

                    // Fetches the cloud's candidate for this serial number and registration type
                    // and registers it with the run's token; a failed fetch falls back to an
                    // AP-mode candidate.
                    private void fetchCandidateAndRegister(final String dsn, final String setupToken, AylaDevice.RegistrationType registrationType) {
                        Log.d(TAG, "fetchCandidateAndRegister: ");
                        AylaAPIRequest fetchCandidateRequest = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration().fetchCandidate(dsn, registrationType, new Response.Listener<AylaRegistrationCandidate>() {
                            @Override
                            public void onResponse(AylaRegistrationCandidate response) {
                                Log.d(TAG, "onResponse: fetchCandidateAndRegister");
                                AylaRegistrationCandidate candidate = response;
                                // Only this path copies the phone's coordinates into the
                                // candidate; the other candidates of this flow carry none.
                                if (finalLat != null) {
                                    response.setLatitude(finalLat.toString());
                                }
                                if (finalLng != null) {
                                    response.setLongitude(finalLng.toString());
                                }
                                candidate.setSetupToken(setupToken);
                                firstRegisterTime = System.currentTimeMillis();
                                registerCandidate(candidate);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.d(TAG, "onErrorResponse: fetchCandidateAndRegister");
                                // Fallback candidate built from the serial number and token with
                                // the AP-mode type.
                                AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                candidate.setDsn(dsn);
                                candidate.setSetupToken(setupToken);
                                candidate.setRegistrationType(AylaDevice.RegistrationType.APMode);
                                firstRegisterTime = System.currentTimeMillis();
                                registerCandidate(candidate);
                            }
                        });
                        selfAddRequest2List(fetchCandidateRequest);
                    }

                    // Registers the candidate; success emits 2 and schedules the time zone update
                    // two seconds later.
                    private void registerCandidate(final AylaRegistrationCandidate candidate) {
                        Log.d(TAG, "registerCandidate: " + candidate.getRegistrationType());
                        AylaAPIRequest request = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration().registerCandidate(candidate, new Response.Listener<AylaDevice>() {
                            @Override
                            public void onResponse(AylaDevice device) {
                                Log.d(TAG, "onResponse: registerCandidate");
                                emitter.onNext(2);
                                postUpdateTimezoneDelay(device);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.e(TAG, "onErrorResponse registerCandidate: ", error);
                                // Registration is retried every second within 60 s of
                                // firstRegisterTime, which each caller resets just before its
                                // first attempt.
                                if (System.currentTimeMillis() - firstRegisterTime < REGISTER_TIMEOUT) {
                                    Disposable disposable = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.d(TAG, "再次: registerCandidate");
                                            registerCandidate(candidate);
                                        }
                                    });
                                    selfAddDisposable2List(disposable);
                                    return;
                                }
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // Code 2 marks a registration timeout, with the last SDK error
                                // kept as the cause.
                                emitter.onError(new APConfigError(2, new Throwable("注册超时", error)));
                            }
                        });
                        selfAddRequest2List(request);
                    }

                    // Two-second pause before the time zone update, as in airkissConfig.
                    private void postUpdateTimezoneDelay(final AylaDevice device) {
                        Disposable disposable = Observable.timer(2, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setDeviceTimezone(device);
                            }
                        });
                        selfAddDisposable2List(disposable);
                    }

                    // Success and failure of the time zone update both lead to cleanShare.
                    private void setDeviceTimezone(final AylaDevice device) {
                        AylaAPIRequest updateTimeZoneRequest = device.updateTimeZone(TimeZone.getDefault().getID(), new Response.Listener<AylaTimeZone>() {
                            @Override
                            public void onResponse(AylaTimeZone aylaTimeZone) {
                                Log.d(TAG, "onResponse: setDeviceTimezone");
                                //清空原有分享
                                cleanShare(device.getDsn());
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                Log.d(TAG, "onErrorResponse: setDeviceTimezone");
                                //清空原有分享
                                cleanShare(device.getDsn());
                            }
                        });
                        selfAddRequest2List(updateTimeZoneRequest);
                    }

                    // Both outcomes of removeAllShare end in configSuccess, so a failed share
                    // cleanup still reports 3.
                    private void cleanShare(String deviceDSN) {
                        Disposable disposable = LarkDeviceManager.removeAllShare(deviceDSN).
                                subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        Log.d(TAG, "accept: cleanShare");

                                        configSuccess();
                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.e(TAG, "accept: cleanShare", throwable);
                                        configSuccess();
                                    }
                                });
                        selfAddDisposable2List(disposable);
                    }

                    // Emits the final progress value 3 and completes, unless the subscriber has
                    // already disposed.
                    private void configSuccess() {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(3);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.d(TAG, "connectToNewDevice: 失败", error);
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new APConfigError(1, error));
                    }
                });
                selfAddRequest2List(connectRequest);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Registers a gateway by serial number, using the DSN registration type, and emits 1 on
     * success. Failures are retried once a second while less than 60 s have passed since
     * subscription. After that they are reported as APConfigError with code 3.
     */
    @SuppressLint("MissingPermission")
    public static Observable<Integer> registerZigbeeGateway(final String dsn) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            // Reset at each subscription; the retry loop measures elapsed time from it.
            private long firstRegisterTime;

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                candidate.setDsn(dsn);
                candidate.setRegistrationType(AylaDevice.RegistrationType.DSN);
                firstRegisterTime = System.currentTimeMillis();
                registerCandidate(candidate, emitter);
            }

            // Passes the emitter along explicitly, so each retry emits on the subscription that
            // started it.
            private void registerCandidate(final AylaRegistrationCandidate candidate, final ObservableEmitter<Integer> emitter) {
                Log.d(TAG, "registerCandidate: " + candidate.getRegistrationType());
                AylaAPIRequest request = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration().registerCandidate(candidate, new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice device) {
                        Log.d(TAG, "onResponse: registerCandidate====success");
                        emitter.onNext(1);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(TAG, "onErrorResponse registerCandidate: ", error);
                        if (System.currentTimeMillis() - firstRegisterTime < REGISTER_TIMEOUT) {
                            Disposable disposable = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    Log.d(TAG, "再次: registerCandidate");
                                    registerCandidate(candidate, emitter);
                                }
                            });
                            selfAddDisposable2List(disposable);
                            return;
                        }
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new APConfigError(3, new Throwable("注册超时", error)));
                    }
                });
                selfAddRequest2List(request);
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Fetches the registration candidates a gateway currently reports and emits the array once; an
     * SDK error fails the stream.
     */
    public static Observable<AylaRegistrationCandidate[]> getCandidates(final AylaDeviceGateway aylaDeviceGateway) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaRegistrationCandidate[]>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaRegistrationCandidate[]> emitter) throws Exception {
                AylaAPIRequest request = aylaDeviceGateway.fetchRegistrationCandidates(new Response.Listener<AylaRegistrationCandidate[]>() {
                    @Override
                    public void onResponse(AylaRegistrationCandidate[] response) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(TAG, "onErrorResponse: fetchRegistrationCandidates: ", error);
                        emitter.onError(error);
                    }
                });
                selfAddRequest2List(request);
            }
        }).subscribeOn(Schedulers.io());
    }

    //获取属性的历史数据
    public static Observable<PropertyDatapointsBean> getPropertyDataPointsByPage(final String dsn, final String propertyName, final int pageSize, final String next) {
        // Loads one page of a property's datapoint history from the cloud REST endpoint for that
        // property's key, oldest first, with pageSize items per page. next is the paging cursor;
        // null or empty asks for the first page. The JSON body is parsed into
        // PropertyDatapointsBean.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Runs inside fromCallable, so an unknown device or property fails the stream with
                // the resulting exception instead of throwing to the caller.
                Number propertyKey = LarkDeviceManager.getDevice(dsn).getProperty(propertyName).getKey();
                return AylaNetworks.sharedInstance().getServiceUrl(
                        ServiceUrls.CloudService.Device,
                        "apiv1/properties/" + propertyKey.toString() + "/datapoints.json"
                );
            }
        }).flatMap(new Function<String, Observable<PropertyDatapointsBean>>() {
            @Override
            public Observable<PropertyDatapointsBean> apply(String url) throws Exception {
                // Headers come from LarkCommonController, and the fixed env value is sent
                // unchanged with each request.
                return EasyHttp.get(url)
                        .headers(LarkCommonController.getHeaders())
                        .params("env", "ssct")
                        .params("is_forward_page", "true")
                        .params("paginated", "true")
                        .params("[filter][order]", "asc")
                        .params("[filter][order_by]", "datapoint.created_at")
                        .params("per_page", String.valueOf(pageSize))
                        .params("next", TextUtils.isEmpty(next) ? "" : next)
                        .execute(String.class)
                        .map(new Function<String, PropertyDatapointsBean>() {
                            @Override
                            public PropertyDatapointsBean apply(String result) throws Exception {
                                return new Gson().fromJson(result, PropertyDatapointsBean.class);
                            }
                        });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads up to 100 datapoints created between sinceDateTime and endDateTime, both in
     * milliseconds and sent as ISO-8601 text. An endDateTime of 0 or below sends an empty end
     * filter. The page is sorted oldest first.
     */
    private static Observable<List<PropertyDatapointsBean.DatapointsBean>> getPropertyDataPointsByDateWithLimit(final String dsn, final String propertyName, final long sinceDateTime, final long endDateTime) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Number propertyKey = LarkDeviceManager.getDevice(dsn).getProperty(propertyName).getKey();
                return AylaNetworks.sharedInstance().getServiceUrl(
                        ServiceUrls.CloudService.Device,
                        "apiv1/properties/" + propertyKey.toString() + "/datapoints.json"
                );
            }
        }).flatMap(new Function<String, Observable<List<PropertyDatapointsBean.DatapointsBean>>>() {

            @Override
            public Observable<List<PropertyDatapointsBean.DatapointsBean>> apply(String url) throws Exception {
                return EasyHttp.get(url)
                        .headers(LarkCommonController.getHeaders())
                        .params("paginated", "true")
                        .params("per_page", "100")
                        .params("filter[created_at_since_date]", DateUtils.getISO8601DateFormat().format(new Date(sinceDateTime)))
                        .params("filter[created_at_end_date]", endDateTime > 0 ? DateUtils.getISO8601DateFormat().format(new Date(endDateTime)) : "")
                        .execute(String.class)
                        .map(new Function<String, PropertyDatapointsBean>() {
                            @Override
                            public PropertyDatapointsBean apply(String result) throws Exception {
                                return new Gson().fromJson(result, new TypeToken<PropertyDatapointsBean>() {
                                }.getType());
                            }
                        })
                        .map(new Function<PropertyDatapointsBean, List<PropertyDatapointsBean.DatapointsBean>>() {
                            @Override
                            public List<PropertyDatapointsBean.DatapointsBean> apply(PropertyDatapointsBean propertyDatapointsBean) throws Exception {
                                List<PropertyDatapointsBean.DatapointsBean> list = propertyDatapointsBean.getDatapoints();
                                Collections.sort(list, new Comparator<PropertyDatapointsBean.DatapointsBean>() {
                                    @Override
                                    public int compare(PropertyDatapointsBean.DatapointsBean o1, PropertyDatapointsBean.DatapointsBean o2) {
                                        // ISO-8601 strings in one format and zone compare in time
                                        // order, so this string comparison sorts chronologically.
                                        return o1.getDatapoint().getCreated_at().compareTo(o2.getDatapoint().getCreated_at());
                                    }
                                });
                                return list;
                            }
                        });
            }
        }).subscribeOn(Schedulers.io());
    }

    //最多返回100组数据，如果按主题时间区间取不到100组肯定都取到了
    //sinceDateTime 开始时间,单位毫秒
    //endDateTime 结束时间,单位毫秒
    public static Observable<List<PropertyDatapointsBean.DatapointsBean>> getPropertyDataPointsByDate(final String dsn, final String propertyName, final long sinceDateTime, final long endDateTime) {
        // Gathers every datapoint in the range by walking backwards in pages of 100. A full page
        // may not be the last, so another query runs from sinceDateTime up to the oldest timestamp
        // in this page, and concatMap keeps the pages in request order. Example: a full page whose
        // oldest point is later than sinceDateTime triggers a second query ending at that point.
        // If that query returns 40, the walk stops with up to 140 points before duplicates are
        // removed.
        return getPropertyDataPointsByDateWithLimit(dsn, propertyName, sinceDateTime, endDateTime)
                .concatMap(new Function<List<PropertyDatapointsBean.DatapointsBean>, ObservableSource<List<PropertyDatapointsBean.DatapointsBean>>>() {
                    @Override
                    public ObservableSource<List<PropertyDatapointsBean.DatapointsBean>> apply(List<PropertyDatapointsBean.DatapointsBean> datapointsBeans) throws Exception {
                        // Fewer than 100 results means the range holds no more points.
                        if (datapointsBeans.size() < 100) {
                            return Observable.just(datapointsBeans);
                        } else {
                            // After the ascending sort, index 0 holds the oldest point of the
                            // page.
                            String createdAt = datapointsBeans.get(0).getDatapoint().getCreated_at();
                            Date date = DateUtils.getISO8601DateFormat().parse(createdAt);
                            //再次开启查询
                            if (date.compareTo(new Date(sinceDateTime)) > 0) {
                                return Observable.just(datapointsBeans).concatWith(getPropertyDataPointsByDate(dsn, propertyName, sinceDateTime, date.getTime()));
                            } else {
                                return Observable.just(datapointsBeans);
                            }
                        }
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<List<PropertyDatapointsBean.DatapointsBean>>, ObservableSource<List<PropertyDatapointsBean.DatapointsBean>>>() {
                    @Override
                    public ObservableSource<List<PropertyDatapointsBean.DatapointsBean>> apply(List<List<PropertyDatapointsBean.DatapointsBean>> lists) throws Exception {
                        // The LinkedHashSet drops entries that are equal under DatapointsBean's
                        // equals and hashCode. The merged list is then sorted newest first, the
                        // reverse of each page's order.
                        Set<PropertyDatapointsBean.DatapointsBean> set = new LinkedHashSet<>();
                        for (List<PropertyDatapointsBean.DatapointsBean> list : lists) {
                            set.addAll(list);
                        }
                        List<PropertyDatapointsBean.DatapointsBean> merged = new ArrayList<>(set);
                        Collections.sort(merged, new Comparator<PropertyDatapointsBean.DatapointsBean>() {
                            @Override
                            public int compare(PropertyDatapointsBean.DatapointsBean o1, PropertyDatapointsBean.DatapointsBean o2) {
                                return o2.getDatapoint().getCreated_at().compareTo(o1.getDatapoint().getCreated_at());
                            }
                        });
                        return Observable.just(merged);
                    }
                });
    }

    /**
     * Receiver set by bindLocalListen. deviceChanged, deviceError and deviceLanStateChanged come
     * from deviceChangeListener for any device it is attached to. deviceListChanged comes after
     * initControl and after every non-null device list change.
     */
    public interface LarkDeviceCallback {
        void deviceChanged(AylaDevice aylaDevice, Change change);

        void deviceError(AylaDevice aylaDevice, AylaError error);

        void deviceLanStateChanged(AylaDevice aylaDevice, boolean lanEnabled, AylaError aylaError);

        void deviceListChanged();
    }
}
