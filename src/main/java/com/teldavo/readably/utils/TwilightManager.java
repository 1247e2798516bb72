package com.teldavo.readably.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * Tells night from day by the device's clock: night runs from 22:00 to 06:00.
 */
public final class TwilightManager {
    private static final TwilightManager INSTANCE = new TwilightManager();

    public static TwilightManager getInstance(Context context) {
        // The context is unused; every call returns the same instance.
        return INSTANCE;
    }

    public boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 22 through 5 are night, so 05:59 is night and 06:00 is day.
        return hour < 6 || hour >= 22;
    }
}
