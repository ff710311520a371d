package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a {
    private static volatile a b;
    final Map<String, Object> a;
    private final AppMeasurement c;

    private b(AppMeasurement appMeasurement) {
        o.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a a(com.google.firebase.b firebaseApp, Context context, d subscriber) {
        o.a(firebaseApp);
        o.a(context);
        o.a(subscriber);
        o.a(context.getApplicationContext());
        // Double-checked creation: the unlocked check avoids the lock once the instance exists,
        // and the locked re-check stops two threads from both creating it. The field is volatile
        // so other threads see it fully built.
        if (b == null) {
            synchronized (b.class) {
                if (b == null) {
                    Bundle bundle = new Bundle(1);
                    // Only when f() is true is the listener registered and the bundle filled;
                    // otherwise the bundle stays empty.
                    if (firebaseApp.f()) {
                        // keep measurement in step with later changes of the data collection setting
                        subscriber.a(com.google.firebase.a.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a) event.b()).a;
                            // Takes the same lock as creation, so an event waits until the
                            // instance is assigned before it is cast and used.
                            synchronized (b.class) {
                                ((b) b).c.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    b = new b(ay.a(context, com.google.android.gms.measurement.a.o.a(bundle)).i());
                }
            }
        }
        return b;
    }
}
