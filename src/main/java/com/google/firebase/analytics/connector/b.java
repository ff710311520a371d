/*
 * Creates one process-wide instance around an AppMeasurement object on the first call, using
 * double-checked locking on the class, and returns that same instance on every later call. For the
 * default app only, it subscribes to data collection default changes, which then switch
 * measurement on or off. It also passes the current setting in a bundle to the measurement
 * creation, so measurement starts from the app's setting.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a {
    /**
     * Volatile so that the unlocked first check in the factory sees a fully built instance once
     * another thread has published it.
     */
    private static volatile a instance;
    /**
     * Concurrent map, empty at construction.
     */
    final Map<String, Object> a;
    private final AppMeasurement appMeasurement;

    private b(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a a(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The outer check avoids taking the lock once the instance exists; the inner one repeats
        // it because another thread may have created the instance while this one waited.
        if (instance == null) {
            synchronized (b.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only for the default app is the listener registered and the bundle filled;
                    // otherwise the bundle stays empty.
                    if (firebaseApp.isDefaultApp()) {
                        // keep measurement in step with later changes of the data collection setting
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            // Takes the same class lock that guards creation before it reads the
                            // shared instance.
                            synchronized (b.class) {
                                ((b) instance).appMeasurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new b(ay.a(context, com.google.android.gms.measurement.a.o.a(bundle)).i());
                }
            }
        }
        // Later calls ignore their arguments and return the instance built by the first call.
        return instance;
    }
}
