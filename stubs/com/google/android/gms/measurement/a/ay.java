/*
 * Stand-in for the measurement service (minified to ay): it holds the app's AppMeasurement, whose
 * collection starts as the start-up bundle's dataCollectionDefaultEnabled says (on when absent).
 */
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class ay {
    private final AppMeasurement measurement;

    private ay(boolean collectionEnabled) {
        measurement = new AppMeasurement(collectionEnabled);
    }

    /**
     * The context is ignored and each call makes a new instance; the library's service uses the
     * context and is shared per process.
     */
    public static ay a(Context context, o params) {
        return new ay(params == null || params.bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }

    public AppMeasurement i() {
        return measurement;
    }
}
