/*
 * Reads the reader's saved background colour from the default SharedPreferences, falling back to
 * the R.string.white resource when nothing is stored; getInstance makes a new object on every
 * call.
 */
package com.teldavo.readably.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldavo.readably.R;

/**
 * The reader's saved background colour, under a key that isThemePreferenceKey names.
 */
public final class ThemePreferences {
    public static final String BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_PREF_KEY";
    private final SharedPreferences preferences;
    private final Context context;

    private ThemePreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ThemePreferences getInstance(Context context) {
        return new ThemePreferences(context);
    }

    public String savedBackgroundColor() {
        // The default is looked up on each call, so it follows the resources in effect at that
        // moment.
        return preferences.getString(BACKGROUND_COLOR_KEY, context.getString(R.string.white));
    }
}
