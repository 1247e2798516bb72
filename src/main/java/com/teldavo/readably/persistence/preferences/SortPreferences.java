/*
 * Reads the navigation sort mode and the night-mode background settings from the default
 * SharedPreferences; it only reads, and the public keys let other code write the values.
 * getInstance builds a new object on every call, so nothing is cached between callers. The context
 * is kept only to look up the string resources used as background defaults.
 */
package com.teldavo.readably.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldavo.readably.R;

/**
 * The navigation list's sorting mode (1 untagged subscriptions first, 2 by title, 3 by count,
 * other tags first) and the automatic night mode with its light and night backgrounds.
 */
public final class SortPreferences {
    public static final String SORTING_MODE_KEY = "SORTING_MODE_PREF_KEY";
    public static final String AUTO_NIGHT_MODE_KEY = "AUTO_NIGHT_MODE_PREF_KEY";
    public static final String LIGHT_BACKGROUND_KEY = "LIGHT_BACKGROUND_PREF_KEY";
    public static final String NIGHT_BACKGROUND_KEY = "NIGHT_BACKGROUND_PREF_KEY";
    private final SharedPreferences preferences;
    private final Context context;

    private SortPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SortPreferences getInstance(Context context) {
        return new SortPreferences(context);
    }

    public int getSortingMode() {
        // Defaults to 0, which falls in the "other" case, so tags come first until a mode is
        // stored.
        return preferences.getInt(SORTING_MODE_KEY, 0);
    }

    public boolean isAutoNightModeEnabled() {
        return preferences.getBoolean(AUTO_NIGHT_MODE_KEY, false);
    }

    public String getLightBackgroundName() {
        return preferences.getString(LIGHT_BACKGROUND_KEY, context.getString(R.string.white_bg_name));
    }

    public String getNightBackgroundName() {
        return preferences.getString(NIGHT_BACKGROUND_KEY, context.getString(R.string.black_bg_name));
    }
}
