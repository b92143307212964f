// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.common.MobileAds (not served by the
// registry). It records the consent flags and the initialisation; nothing is sent anywhere.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    private static Boolean userConsent;
    private static Boolean locationConsent;
    private static boolean initialized;

    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setLocationConsent(boolean consent) {
        locationConsent = consent;
    }

    /** Marks the SDK initialised and reports it to the listener on the main looper. */
    public static void initialize(Context context, final InitializationListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitializationCompleted();
            }
        });
    }

    /** For tests: the last value given to setUserConsent, null if never set. */
    public static Boolean getUserConsent() {
        return userConsent;
    }

    /** For tests: the last value given to setLocationConsent, null if never set. */
    public static Boolean getLocationConsent() {
        return locationConsent;
    }

    /** For tests: whether initialize has been called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
