/*
 * Stand-in for the device cloud SDK's property (com.aylanetworks.aylasdk.AylaProperty): a live view of a
 * cloud property; createDatapoint coerces to the base type (booleans as Integer 0/1), stores the value and
 * its history, and fires the device's change listeners.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.Date;
import java.util.Map;

import standin.cloud.Cloud;

public class AylaProperty<T> {
    private final AylaDevice device;
    private final Cloud.Prop rec;

    AylaProperty(AylaDevice device, Cloud.Prop rec) {
        this.device = device;
        this.rec = rec;
    }

    public String getName() { return rec.name; }
    public String getDisplayName() { return rec.displayName; }
    public String getBaseType() { return rec.baseType; }
    public String getDirection() { return rec.direction; }
    public String getType() { return "Property"; }
    public Integer getKey() { return rec.key; }
    public Date getDataUpdatedAt() { return rec.updatedAt; }
    /**
     * The acknowledgement fields and metadata give fixed values (null, false, 0) here, whatever
     * the cloud record holds, whereas the SDK reads them from the property data the cloud returns.
     */
    public Date getAckedAt() { return null; }
    public boolean isReadOnly() { return "output".equals(rec.direction); }
    public boolean isAckEnabled() { return false; }
    public int getAckStatus() { return 0; }
    public int getAckMessage() { return 0; }
    public Map<String, String> getMetadata() { return null; }

    @SuppressWarnings("unchecked")
    public T getValue() {
        synchronized (Cloud.get()) {
            return (T) rec.value;
        }
    }

    public AylaAPIRequest createDatapoint(final Object value, Map<String, String> metadata, Response.Listener<AylaDatapoint> ok, ErrorListener err) {
        return device.call(false, new AylaAPIRequest.Work<AylaDatapoint>() {
            @Override
            public AylaDatapoint run() throws Exception {
                if (value == null) throw new Cloud.Fail(422, "{\"errors\":{\"value\":[\"can't be blank\"]}}");
                Cloud.get().setProperty(device.rec, rec, value);
                return new AylaDatapoint(rec.value, rec.updatedAt);
            }
        }, ok, err);
    }
}
