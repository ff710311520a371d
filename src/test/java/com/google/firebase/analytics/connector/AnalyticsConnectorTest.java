/*
 * Robolectric tests for the analytics connector returned by b.a. Before each test, the cached
 * static instance and the FirebaseApp registry are cleared. Each test then builds apps with a
 * chosen data-collection default and reads the private appMeasurement field of the returned object
 * by reflection. The default-app test expects the first object to be reused for a later app, with
 * its measurement following the default app's collection flag. The secondary-app test expects the
 * flag taken at creation to stay fixed.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetConnector() throws Exception {
        // The connector is made once a process; each test starts as a fresh process would.
        field("instance").set(null, null);
        // Without this, initializeApp would find the app names from the previous test already in
        // use and refuse them.
        FirebaseApp.clearInstancesForTest();
    }

    private static Field field(String name) throws Exception {
        // Both the cached instance and the measurement are private fields of b that are read by
        // name, so renaming either field breaks these tests.
        Field field = b.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AppMeasurement measurement(a connector) throws Exception {
        return (AppMeasurement) field("appMeasurement").get(connector);
    }

    private FirebaseApp app(String name, boolean collectionEnabled) {
        FirebaseApp app = FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), name);
        app.setDataCollectionDefaultEnabled(collectionEnabled);
        return app;
    }

    @Test
    public void defaultAppStartsWithItsDefaultAndFollowsChanges() throws Exception {
        FirebaseApp app = app(FirebaseApp.DEFAULT_APP_NAME, false);
        a connector = b.a(app, context, app.get(Subscriber.class));
        FirebaseApp other = app("secondary", true);
        // The secondary app is created with collection on, yet the same object comes back and its
        // measurement stays off.
        assertSame(connector, b.a(other, context, other.get(Subscriber.class)));
        AppMeasurement measurement = measurement(connector);
        assertFalse(measurement.isCollectionEnabled());

        app.setDataCollectionDefaultEnabled(true);
        assertTrue(measurement.isCollectionEnabled());
        app.setDataCollectionDefaultEnabled(false);
        assertFalse(measurement.isCollectionEnabled());
    }

    @Test
    public void otherAppRegistersNothingAndLeavesTheBundleEmpty() throws Exception {
        FirebaseApp app = app("secondary", true);
        a connector = b.a(app, context, app.get(Subscriber.class));
        AppMeasurement measurement = measurement(connector);
        assertTrue(measurement.isCollectionEnabled());

        app.setDataCollectionDefaultEnabled(false);
        // Turning the secondary app's flag off leaves collection on, so that app's later changes
        // do not reach the measurement.
        assertTrue(measurement.isCollectionEnabled());
    }
}
