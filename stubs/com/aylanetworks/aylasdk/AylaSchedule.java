/*
 * Stand-in for the device cloud SDK's schedule (com.aylanetworks.aylasdk.AylaSchedule): plain serializable
 * data; a schedule returned by the cloud keeps its key and device DSN, so it can reach its stored actions.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.cloud.Cloud;

public class AylaSchedule implements Serializable {
    Integer key;
    String dsn;
    private String name, direction = "input", startTimeEachDay, endTimeEachDay;
    private boolean active = true, utc;
    private Date startDate, endDate;
    private int[] daysOfWeek;
    private int duration, interval;
    /** Only on the cloud's own copy. */
    transient List<AylaScheduleAction> actions;

    public AylaSchedule() {
    }

    AylaSchedule copy() {
        AylaSchedule s = new AylaSchedule();
        s.key = key;
        s.dsn = dsn;
        s.setFrom(this);
        return s;
    }

    void setFrom(AylaSchedule o) {
        name = o.name;
        direction = o.direction;
        startTimeEachDay = o.startTimeEachDay;
        endTimeEachDay = o.endTimeEachDay;
        active = o.active;
        utc = o.utc;
        startDate = o.startDate;
        endDate = o.endDate;
        daysOfWeek = o.daysOfWeek == null ? null : o.daysOfWeek.clone();
        duration = o.duration;
        interval = o.interval;
    }

    public String getName() { return name; }
    public void setName(String n) { name = n; }
    public Integer getKey() { return key; }
    public boolean isActive() { return active; }
    public void setActive(boolean a) { active = a; }
    public void setDirection(String d) { direction = d; }
    public void setUtc(boolean u) { utc = u; }
    public String getStartTimeEachDay() { return startTimeEachDay; }
    public void setStartTimeEachDay(String t) { startTimeEachDay = t; }
    public String getEndTimeEachDay() { return endTimeEachDay; }
    public void setEndTimeEachDay(String t) { endTimeEachDay = t; }
    public void setStartDate(Date d) { startDate = d; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date d) { endDate = d; }
    public int[] getDaysOfWeek() { return daysOfWeek; }
    public void setDaysOfWeek(int[] days) { daysOfWeek = days; }
    public int getDuration() { return duration; }
    public void setDuration(int d) { duration = d; }
    public int getInterval() { return interval; }
    public void setInterval(int i) { interval = i; }

    /** Runs work on the cloud's copy of this schedule, for a user who sees its device. */
    private <R> AylaAPIRequest<R> onStored(final Stored<R> work, Response.Listener<R> ok, ErrorListener err) {
        return AylaAPIRequest.call("schedules/" + key, new AylaAPIRequest.Work<R>() {
            @Override
            public R run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.Dev d = dsn == null ? null : c.devices.get(dsn);
                    if (d != null && key != null) {
                        for (AylaSchedule st : d.schedules) if (key.equals(st.key)) return work.run(st.actions);
                    }
                    throw new Cloud.Fail(404, "{\"error\":\"schedule not found\"}");
                }
            }
        }, ok, err);
    }

    private interface Stored<R> {
        R run(List<AylaScheduleAction> actions) throws Exception;
    }

    private static AylaScheduleAction[] copies(List<AylaScheduleAction> list) {
        AylaScheduleAction[] out = new AylaScheduleAction[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i).copy();
        return out;
    }

    public AylaAPIRequest fetchActions(Response.Listener<AylaScheduleAction[]> ok, ErrorListener err) {
        return onStored(new Stored<AylaScheduleAction[]>() {
            @Override
            public AylaScheduleAction[] run(List<AylaScheduleAction> actions) {
                return copies(actions);
            }
        }, ok, err);
    }

    public AylaAPIRequest createAction(final AylaScheduleAction a, Response.Listener<AylaScheduleAction> ok, ErrorListener err) {
        return onStored(new Stored<AylaScheduleAction>() {
            @Override
            public AylaScheduleAction run(List<AylaScheduleAction> actions) {
                AylaScheduleAction st = a.copy();
                st.key = Cloud.get().newKey();
                actions.add(st);
                return st.copy();
            }
        }, ok, err);
    }

    public AylaAPIRequest updateActions(final AylaScheduleAction[] updated, Response.Listener<AylaScheduleAction[]> ok, ErrorListener err) {
        return onStored(new Stored<AylaScheduleAction[]>() {
            @Override
            public AylaScheduleAction[] run(List<AylaScheduleAction> actions) throws Exception {
                List<AylaScheduleAction> out = new ArrayList<>();
                for (AylaScheduleAction u : updated) {
                    AylaScheduleAction found = null;
                    for (AylaScheduleAction st : actions) if (st.key != null && st.key.equals(u.key)) found = st;
                    if (found == null) throw new Cloud.Fail(404, "{\"error\":\"schedule action not found\"}");
                    Integer k = found.key;
                    found.setFrom(u);
                    found.key = k;
                    out.add(found);
                }
                return copies(out);
            }
        }, ok, err);
    }

    public AylaAPIRequest deleteAllActions(Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return onStored(new Stored<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run(List<AylaScheduleAction> actions) {
                actions.clear();
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }
}
