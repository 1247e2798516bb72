package com.teldavo.readably.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Static helpers; no instances.
 */
public final class Utils {
    private Utils() {
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        // The metrics for the context's current configuration.
        return context.getResources().getDisplayMetrics();
    }

    /**
     * AppCompat's DayNight themes switch the reader's colours from Lollipop on.
     */
    public static boolean isNightModeSupported() {
        // Lollipop is API 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
