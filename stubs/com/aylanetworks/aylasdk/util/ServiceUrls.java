/*
 * Stand-in for the device cloud SDK's service names (com.aylanetworks.aylasdk.util.ServiceUrls).
 */
package com.aylanetworks.aylasdk.util;

public class ServiceUrls {
    public enum CloudService { Device, User }
}
