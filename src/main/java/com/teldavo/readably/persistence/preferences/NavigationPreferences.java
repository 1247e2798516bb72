/*
 * Stores the navigation list's state in the app's default SharedPreferences, one key per value,
 * with a getter and, apart from the display mode, a setter for each. Setters use apply(), which
 * updates the in-memory values at once and writes to disk later, so a getter called right after a
 * setter already sees the new value. HomeActivity relies on this when it calls refresh straight
 * after storing a choice. The display mode has no setter here: other code writes DISPLAY_MODE_KEY
 * directly.
 */
package com.teldavo.readably.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The navigation list's state: display mode (0 favorites, 1 unread, other all), the selected tag or
 * subscription (empty when none), the selected row and the expanded tags.
 */
public final class NavigationPreferences {
    /**
     * Public so other code can write the display mode under this key; the test does so.
     */
    public static final String DISPLAY_MODE_KEY = "DISPLAY_MODE_PREF_KEY";
    private static final String SELECTED_TAG_KEY = "SELECTED_TAG_PREF_KEY";
    private static final String SELECTED_SUBSCRIPTION_KEY = "SELECTED_SUBSCRIPTION_ID_PREF_KEY";
    private static final String SELECTED_POSITION_KEY = "SELECTED_POSITION_PREF_KEY";
    private static final String EXPANDED_TAGS_KEY = "EXPANDED_TAGS_PREF_KEY";
    private final SharedPreferences preferences;

    public NavigationPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getDisplayMode() {
        // Defaults to 1, so until a mode is stored the list shows the unread view.
        return preferences.getInt(DISPLAY_MODE_KEY, 1);
    }

    public String getSelectedTag() {
        return preferences.getString(SELECTED_TAG_KEY, "");
    }

    public void setSelectedTag(String tag) {
        preferences.edit().putString(SELECTED_TAG_KEY, tag).apply();
    }

    public String getSelectedSubscriptionId() {
        return preferences.getString(SELECTED_SUBSCRIPTION_KEY, "");
    }

    public void setSelectedSubscriptionId(String subscriptionId) {
        preferences.edit().putString(SELECTED_SUBSCRIPTION_KEY, subscriptionId).apply();
    }

    public int getSelectedPosition() {
        return preferences.getInt(SELECTED_POSITION_KEY, 0);
    }

    public void setSelectedPosition(int position) {
        preferences.edit().putInt(SELECTED_POSITION_KEY, position).apply();
    }

    public Set<String> getExpandedTags() {
        // Returns a copy, because the set that SharedPreferences hands out must not be modified;
        // TagViewHolder edits the copy and passes it back to setExpandedTags.
        return new HashSet<>(preferences.getStringSet(EXPANDED_TAGS_KEY, Collections.emptySet()));
    }

    public void setExpandedTags(Set<String> tags) {
        preferences.edit().putStringSet(EXPANDED_TAGS_KEY, tags).apply();
    }
}
