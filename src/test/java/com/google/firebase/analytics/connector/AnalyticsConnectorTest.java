package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final com.google.firebase.a.e publisher = new com.google.firebase.a.e();

    @Before
    public void forgetConnector() throws Exception {
        // The connector is made once a process; each test starts as a fresh process would.
        field("b").set(null, null);
    }

    private static Field field(String name) throws Exception {
        Field field = b.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AppMeasurement measurement(a connector) throws Exception {
        return (AppMeasurement) field("c").get(connector);
    }

    private void publish(boolean enabled) {
        publisher.a(new com.google.firebase.a.b<>(com.google.firebase.a.class, new com.google.firebase.a(enabled)));
    }

    @Test
    public void defaultAppStartsWithItsDefaultAndFollowsChanges() throws Exception {
        a connector = b.a(new com.google.firebase.b(com.google.firebase.b.DEFAULT_APP_NAME, false), context, publisher);
        assertSame(connector, b.a(new com.google.firebase.b(com.google.firebase.b.DEFAULT_APP_NAME, true), context, publisher));
        AppMeasurement measurement = measurement(connector);
        assertFalse(measurement.isCollectionEnabled());

        publish(true);
        assertTrue(measurement.isCollectionEnabled());
        publish(false);
        assertFalse(measurement.isCollectionEnabled());
    }

    @Test
    public void otherAppRegistersNothingAndLeavesTheBundleEmpty() throws Exception {
        a connector = b.a(new com.google.firebase.b("secondary", false), context, publisher);
        AppMeasurement measurement = measurement(connector);
        assertTrue(measurement.isCollectionEnabled());

        publish(false);
        assertTrue(measurement.isCollectionEnabled());
    }
}
