/*
 * Stand-in for the device cloud SDK's change event (com.aylanetworks.aylasdk.change.Change).
 */
package com.aylanetworks.aylasdk.change;

public class Change {
}
