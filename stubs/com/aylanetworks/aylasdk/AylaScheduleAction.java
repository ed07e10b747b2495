/*
 * Stand-in for the device cloud SDK's schedule action (com.aylanetworks.aylasdk.AylaScheduleAction): plain
 * serializable data (property name, value, fire point); stored actions keep their key.
 */
package com.aylanetworks.aylasdk;

import java.io.Serializable;

public class AylaScheduleAction implements Serializable {
    public enum AylaScheduleActionFirePoint { AtStart, AtEnd }

    Integer key;
    private String name, value, type, baseType;
    private boolean active = true;
    private AylaScheduleActionFirePoint firePoint = AylaScheduleActionFirePoint.AtStart;

    public AylaScheduleAction() {
    }

    AylaScheduleAction copy() {
        AylaScheduleAction a = new AylaScheduleAction();
        a.setFrom(this);
        a.key = key;
        return a;
    }

    void setFrom(AylaScheduleAction o) {
        name = o.name;
        value = o.value;
        type = o.type;
        baseType = o.baseType;
        active = o.active;
        firePoint = o.firePoint;
    }

    public String getName() { return name; }
    public void setName(String n) { name = n; }
    public String getValue() { return value; }
    public void setValue(String v) { value = v; }
    public void setType(String t) { type = t; }
    public void setBaseType(String t) { baseType = t; }
    public void setActive(boolean a) { active = a; }
    public void setScheduleActionFirePoint(AylaScheduleActionFirePoint p) { firePoint = p; }
}
