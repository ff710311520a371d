/*
 * Stand-in for the measurement start-up parameters (minified to o): the bundle they come from.
 */
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class o {
    final Bundle bundle;

    private o(Bundle bundle) {
        this.bundle = bundle;
    }

    public static o a(Bundle bundle) {
        return new o(bundle);
    }
}
