/*
 * Builds an Ayla schedule action that sets one named property to a given value.
 */
package com.peltebex.larksdkcommon.device;

import com.aylanetworks.aylasdk.AylaScheduleAction;

/**
 * Device utils for lark device
 *
 */
public class LarkDeviceUtils {

    /**
     * The action is always active and fires at the schedule's start; only the name, base type and
     * value change between calls.
     */
    public static AylaScheduleAction getAction(String baseType, String propertyName,
                                               String propertyValue){
        AylaScheduleAction action = new AylaScheduleAction();
        action.setName(propertyName);
        action.setType("SchedulePropertyAction");
        action.setBaseType(baseType);
        action.setActive(true);
        action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        action.setValue(propertyValue);
        return action;
    }
}
