/*
 * Copies an AylaDevice into a plain object whose @Expose fields mirror the device's attributes.
 * Dates are converted to JSON strings through DateUtils, and each property becomes a nested
 * LarkAylaPropertyWraper keyed by its name. The JS handlers put these objects in the "devices"
 * payload sent to the page. A second constructor adds a scheduleTime map with a countdown
 * schedule's name and the time left. decode4PID derives a product id string that the constructor
 * also stores in pid.
 */
package com.peltebex.larksdkcommon.h5;

import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.util.DateUtils;
import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LarkDeviceWrapper {
    /**
     * A non-static inner class, so each instance is tied to the LarkDeviceWrapper that created it.
     * It stores the property getters' results at construction, so later changes to the property
     * are not reflected.
     */
    public class LarkAylaPropertyWraper<T> {
        @Expose
        protected boolean readOnly;
        @Expose
        protected Map<String, String> metadata;
        @Expose
        protected Number key;
        @Expose
        protected String baseType;
        @Expose
        protected T value;
        @Expose
        protected String dataUpdatedAt;
        @Expose
        protected String name;
        @Expose
        protected String displayName;
        @Expose
        protected String direction;
        @Expose
        protected String type;
        @Expose
        protected boolean ackEnabled;
        @Expose
        protected int ackStatus;
        @Expose
        protected int ackMessage;
        @Expose
        protected String ackedAt;

        public LarkAylaPropertyWraper(AylaProperty<T> property) {
            this.readOnly = property.isReadOnly();
            this.metadata = property.getMetadata();
            this.key = property.getKey();
            this.baseType = property.getBaseType();
            this.value = property.getValue();
            this.dataUpdatedAt = DateUtils.toJsonString(property.getDataUpdatedAt());
            this.name = property.getName();
            this.displayName = property.getDisplayName();
            this.direction = property.getDirection();
            this.type = property.getType();
            this.ackEnabled = property.isAckEnabled();
            this.ackStatus = property.getAckStatus();
            this.ackMessage = property.getAckMessage();
            this.ackedAt = DateUtils.toJsonString(property.getAckedAt());
        }
    }

    @Expose
    protected String connectedAt;
    @Expose
    protected String connectionStatus;
    @Expose
    protected String dsn;
    @Expose
    protected Boolean hasProperties;
    @Expose
    protected String ip;
    @Expose
    protected Number key;
    @Expose
    protected boolean lanEnabled;
    @Expose
    protected String lanIp;
    @Expose
    protected String lat;
    @Expose
    protected String lng;
    @Expose
    protected String mac;
    @Expose
    protected String model;
    @Expose
    protected String moduleUpdatedAt;
    @Expose
    protected String oem;
    @Expose
    protected String oemModel;
    @Expose
    protected String productClass;
    @Expose
    protected String productName;
    @Expose
    protected String swVersion;
    @Expose
    protected String ssid;
    @Expose
    protected Number userID;
    @Expose
    protected Number templateId;
    @Expose
    protected String registrationType;
    @Expose
    protected String deviceName;
    @Expose
    protected String pid;
    /**
     * Keyed by property name. If two properties share a name, the later one overwrites the
     * earlier.
     */
    protected Map<String, LarkAylaPropertyWraper> properties = new HashMap<String, LarkAylaPropertyWraper>();
    /**
     * Stays null unless the schedule constructor ran.
     */
    protected Map<String, String> scheduleTime;

    public LarkDeviceWrapper(AylaDevice device) {
        // A null device leaves every field at its default: null references, lanEnabled false, an
        // empty properties map and a null pid, because decode4PID is skipped too.
        if (device == null) {
            return;
        }
        this.connectedAt = DateUtils.toJsonString(device.getConnectedAt());
        this.connectionStatus = device.getConnectionStatus().getStringValue();
        this.dsn = device.getDsn();
        this.hasProperties = device.getHasProperties();
        this.ip = device.getIp();
        this.key = device.getKey();
        this.lanEnabled = device.isLanEnabled();
        this.lanIp = device.getLanIp();
        this.lat = device.getLat();
        this.lng = device.getLng();
        this.mac = device.getMac();
        this.model = device.getModel();
        this.moduleUpdatedAt = DateUtils.toJsonString(device.getModuleUpdatedAt());
        this.oem = device.getOem();
        this.oemModel = device.getOemModel();
        this.productClass = device.getProductClass();
        this.productName = device.getProductName();
        this.swVersion = device.getSwVersion();
        this.ssid = device.getSsid();
        this.userID = device.getUserID();
        this.templateId = device.getTemplateId();
        // A failure while reading the registration type, for example a null type, is swallowed.
        // registrationType stays null and the rest of the copy continues.
        try {
            this.registrationType = device.getRegistrationType().stringValue();
        } catch (Exception e) {

        }
        this.deviceName = device.getDeviceName();

        for (AylaProperty property : device.getProperties()) {
            properties.put(property.getName(), new LarkAylaPropertyWraper(property));
        }

        pid = LarkDeviceWrapper.decode4PID(device);
    }

    /**
     * Gateways and nodes use their oemModel. Other devices take the text before the first space of
     * the "version" property's string value, so "ABC 1.2" gives "ABC". A missing property, a
     * non-string value or a value with no space throws, is printed, and leaves pid empty. Any
     * empty result falls back to the fixed default string below.
     */
    public static String decode4PID(AylaDevice device) {
        String pid = "";
        if (device instanceof AylaDeviceGateway || device instanceof AylaDeviceNode) {
            pid = device.getOemModel();
        }
        else {
            try {
                AylaProperty versionProperty = device.getProperty("version");
                String version = (String) versionProperty.getValue();
                pid = version.substring(0, version.indexOf(" "));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(pid)) {
            pid = "SN0-0000000";
        }
        return pid;
    }

    /**
     * Adds scheduleTime: the schedule name, plus the time left until the end time on the end date
     * (a countdown's one moment) as HH:mm:ss.
     * The value is "00:00:00" when the schedule is inactive, already past, or fails to parse.
     */
    public LarkDeviceWrapper(AylaDevice device, AylaSchedule schedule) {
        this(device);

        scheduleTime = new HashMap<String, String>();
        try {
            // With no schedule the value is "0", not the "00:00:00" form used on the other paths.
            if (schedule == null) {
                scheduleTime.put("name", "");
                scheduleTime.put("value", "0");
            }
            else {
                scheduleTime.put("name", schedule.getName());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endDateText = format.format(schedule.getEndDate());
                // The first 11 characters are the date plus its trailing space, and endTimeEachDay
                // is appended to them. The result only parses when that text is in HH:mm:ss form.
                // Format and parse both use the default time zone, so they agree with each other.
                String realDate = endDateText.substring(0, 11).concat(schedule.getEndTimeEachDay());
                Log.d("LarkDeviceWrapper", "LarkDeviceWrapper: " + realDate);
                Date endDate = format.parse(realDate);
                Date nowDate = new Date();

                //取时间差
                long off = endDate.getTime() - nowDate.getTime();
                if (!schedule.isActive()) {
                    scheduleTime.put("value", "00:00:00");

                }
                else {
                    // Example: off = 3,725,000 ms gives hour 1, minute 62 - 60 = 2 and second 3725
                    // - 3600 - 120 = 5, so the value is "01:02:05". Hours are not capped at 24, so
                    // 30 hours prints "30:00:00".
                    if (off > 0) {
                        //换算
                        int hour = (int) (off / 1000 / 60 / 60);
                        int minute = (int) (off / 1000 / 60 - hour * 60);
                        int second = (int) (off / 1000 - hour * 60 * 60 - minute * 60);

                        StringBuffer executeTime = new StringBuffer();
                        //补零，格式 HH:mm:ss
                        if (hour < 10) {
                            executeTime.append(0);
                        }
                        executeTime.append(hour);
                        executeTime.append(":");
                        if (minute < 10) {
                            executeTime.append(0);
                        }
                        executeTime.append(minute);
                        executeTime.append(":");
                        if (second < 10) {
                            executeTime.append(0);
                        }
                        executeTime.append(second);

                        scheduleTime.put("value", executeTime.toString());
                    }
                    else {
                        scheduleTime.put("value", "00:00:00");
                    }
                }
            }
        } catch (Exception e) {
            // An exception after the name was stored keeps that name and only resets the value.
            scheduleTime.put("value", "00:00:00");
        }
    }
}
