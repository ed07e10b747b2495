/*
 * Stand-in for the device cloud SDK's datapoint (com.aylanetworks.aylasdk.AylaDatapoint): value and time.
 */
package com.aylanetworks.aylasdk;

import java.util.Date;

public class AylaDatapoint {
    private final Object value;
    private final Date createdAt;

    AylaDatapoint(Object value, Date createdAt) {
        this.value = value;
        this.createdAt = createdAt;
    }

    public Object getValue() {
        return value;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
