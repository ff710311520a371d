/*
 * Stand-in for the Firebase analytics connector type that the connector b implements.
 */
package com.google.firebase.analytics.connector;

/**
 * No methods here; the library interface declares event and user-property calls.
 */
public interface a {
}
