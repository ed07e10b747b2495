/*
 * Stand-in for the device cloud SDK's device list change (com.aylanetworks.aylasdk.change.ListChange):
 * devices added and DSNs removed.
 */
package com.aylanetworks.aylasdk.change;

import com.aylanetworks.aylasdk.AylaDevice;

import java.util.List;
import java.util.Set;

public class ListChange extends Change {
    private final List<AylaDevice> added;
    private final Set<String> removed;

    public ListChange(List<AylaDevice> added, Set<String> removed) {
        this.added = added;
        this.removed = removed;
    }

    public List<AylaDevice> getAddedItems() {
        return added;
    }

    public Set<String> getRemovedIdentifiers() {
        return removed;
    }

    @Override
    public String toString() {
        return "ListChange{added=" + added + ", removed=" + removed + "}";
    }
}
