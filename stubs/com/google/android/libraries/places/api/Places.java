/*
 * Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, a Google web
 * service): searches go to the device's Geocoder, so initializing only records that it was done.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized = false;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
