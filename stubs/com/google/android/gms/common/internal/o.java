/*
 * Stand-in for the Play services precondition helper (minified to o): the null check.
 */
package com.google.android.gms.common.internal;

public final class o {
    private o() {
    }

    /** Throws on null, else returns the reference. */
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
