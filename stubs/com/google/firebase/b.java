/*
 * Stand-in for the Firebase app (minified to com.google.firebase.b): its name and its
 * data-collection default.
 */
package com.google.firebase;

public class b {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public b(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** Whether data collection is on by default. */
    public boolean e() {
        return dataCollectionDefaultEnabled;
    }

    /** Whether this is the default app. */
    public boolean f() {
        return DEFAULT_APP_NAME.equals(name);
    }
}
