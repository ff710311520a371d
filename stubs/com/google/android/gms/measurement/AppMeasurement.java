/*
 * Stand-in for the measurement API (AppMeasurement): whether collection is on, and the switch.
 */
package com.google.android.gms.measurement;

public class AppMeasurement {
    private volatile boolean collectionEnabled;

    public AppMeasurement(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    /** Switches collection on or off. */
    public void setMeasurementEnabled(boolean enabled) {
        // Only the flag is stored here; in the library this turns collection itself on or off.
        collectionEnabled = enabled;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }
}
