/*
 * Checks the top-level functions in UtilityExtensionsKt for theming, reader colours, image choice,
 * icon URLs, analytics and list helpers, plus DownloadHandler's message dispatch. Preferences are
 * written to the default shared preferences with commit before each call that reads them. The
 * night mode test resets the global AppCompatDelegate default afterwards. Analytics output is
 * checked through the log, since FirebaseAnalytics writes each event and user property under the
 * tag "Analytics".
 */
package com.teldavo.readably.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.teldavo.readably.persistence.preferences.SortPreferences;
import com.teldavo.readably.persistence.preferences.ThemePreferences;
import com.teldavo.readably.ui.base.HomeActivity;
import com.teldavo.readably.ui.controllers.DownloadHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityExtensionsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * setup runs the activity through creation, so the theme applied at start is in effect. The
     * night bits are masked out of uiMode and compared with UI_MODE_NIGHT_YES.
     */
    private static boolean startsAtNight() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void applyThemeSetsNightModeFromSavedBackgroundOrAutoNightMode() {
        preferences.edit().putString(ThemePreferences.BACKGROUND_COLOR_KEY, "#111111").commit();
        // A saved background of "#111111" starts the activity at night, while "#f5efe0" does not.
        assertTrue(startsAtNight());
        preferences.edit().putString(ThemePreferences.BACKGROUND_COLOR_KEY, "#f5efe0").commit();
        assertFalse(startsAtNight());
        preferences.edit().putBoolean(SortPreferences.AUTO_NIGHT_MODE_KEY, true).commit();
        // Once auto night mode is on, night follows TwilightManager instead of the saved
        // background.
        assertEquals(TwilightManager.getInstance(context).isNight(), startsAtNight());
        try {
            // The default night mode is static, so it is reset in finally to keep it from leaking
            // into later tests.
            UtilityExtensionsKt.applyTheme(false, Robolectric.buildActivity(HomeActivity.class).get());
            assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void readerColoursFollowTheBackground() {
        preferences.edit().putString(ThemePreferences.BACKGROUND_COLOR_KEY, "#55565f").commit();
        // Without auto night mode, the saved background is returned whatever the boolean says.
        assertEquals("#55565f", UtilityExtensionsKt.getBackgroundColor(context, true));
        preferences.edit().putBoolean(SortPreferences.AUTO_NIGHT_MODE_KEY, true)
            .putString(SortPreferences.NIGHT_BACKGROUND_KEY, "Black").putString(SortPreferences.LIGHT_BACKGROUND_KEY, "Sepia").commit();
        // With auto night mode, the boolean picks the night or the light background name: "Black"
        // gives "#111111" and "Sepia" gives "#f5efe0".
        assertEquals("#111111", UtilityExtensionsKt.getBackgroundColor(context, true));
        assertEquals("#f5efe0", UtilityExtensionsKt.getBackgroundColor(context, false));
        preferences.edit().putString(SortPreferences.LIGHT_BACKGROUND_KEY, "Unknown").commit();
        // An unrecognised light background name falls back to the saved background colour.
        assertEquals("#55565f", UtilityExtensionsKt.getBackgroundColor(context, false));
        // Text and link colours are picked from the background colour passed in, and a background
        // outside the known ones gets the fallback shown.
        assertEquals("#eeeeee", UtilityExtensionsKt.getBackgroundTextColor("#55565f", context));
        assertEquals("#212121", UtilityExtensionsKt.getBackgroundTextColor("#123456", context));
        assertEquals("#8a4b08", UtilityExtensionsKt.getBackgroundLinkColor("#f5efe0", context));
        assertEquals("#1a5fb4", UtilityExtensionsKt.getBackgroundLinkColor("#123456", context));
    }

    @Test
    public void bestImageIsTheCandidateClosestToTheScreen() {
        // With density 2 and width 700, the x descriptors pick 2x. The w descriptors pick 640w,
        // which differs from 700 by 60, against 380 for 320w and 580 for 1280w.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        metrics.widthPixels = 700;
        assertEquals("https://i.example/b.jpg", UtilityExtensionsKt.getBestImage(
            "https://i.example/a.jpg 1x, https://i.example/b.jpg 2x, https://i.example/c.jpg 3x", metrics));
        assertEquals("https://i.example/m.jpg", UtilityExtensionsKt.getBestImage(
            "https://i.example/s.jpg 320w, https://i.example/m.jpg 640w, https://i.example/l.jpg 1280w", metrics));
        // A single URL without a descriptor comes back unchanged, and an empty string comes back
        // empty.
        assertEquals("https://i.example/a.jpg", UtilityExtensionsKt.getBestImage("https://i.example/a.jpg", metrics));
        assertEquals("", UtilityExtensionsKt.getBestImage("", metrics));
    }

    @Test
    public void iconUrlForTwitterOtherAndInvalidLinks() {
        // A twitter.com link maps to an avatar URL built from its path. Other hosts go to an image
        // service URL carrying the host and a six-digit hex fallback colour that the regex allows
        // to vary. A string that is not a URL gives null.
        assertEquals("https://avatars.io/twitter/someone/medium", UtilityExtensionsKt.getIconUrl("https://twitter.com/someone"));
        assertTrue(UtilityExtensionsKt.getIconUrl("https://blog.example.org/feed").matches(
            "http://imageservice\\.example/icon\\?url=blog\\.example\\.org&size=80\\.\\.128\\.\\.200&fallback_icon_color=[0-9a-f]{6}"));
        assertNull(UtilityExtensionsKt.getIconUrl("not a url"));
    }

    @Test
    public void eventsAndUserPropertiesReachTheAppsAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("item", "42");
        UtilityExtensionsKt.trackEvent("open_article", bundle);
        UtilityExtensionsKt.setUserProperty("theme", "dark");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            logged.add(item.msg);
        }
        // The event line includes the Bundle's toString, so the expected text depends on that
        // format.
        assertEquals(List.of("event open_article Bundle[{item=42}]", "user property theme = dark"), logged);
    }

    @Test
    public void downloadHandlerDeliversProgressAndCompletionOnItsLooper() {
        List<String> events = new ArrayList<>();
        Handler handler = new DownloadHandler(Looper.getMainLooper(), new DownloadHandler.DownloadListener() {
            public void onDownloadProgress(long downloadedBytes) {
                events.add("progress " + downloadedBytes);
            }

            public void onItemDownloaded(String itemId, String imagePath, String videoPath, long bytes, boolean isLeadImage) {
                events.add(itemId + " " + imagePath + " " + videoPath + " " + bytes + " " + isLeadImage);
            }
        });
        Bundle data = new Bundle();
        data.putString("FEED_ITEM_ID", "item1");
        data.putLong("DOWNLOADED_BYTES", 2048);
        // Message 1111 produces a progress callback with DOWNLOADED_BYTES. Message 1110 with a
        // Pair produces onItemDownloaded with FEED_ITEM_ID, the pair's two paths, the bytes and
        // false.
        Message progress = handler.obtainMessage(1111);
        progress.setData(data);
        Message done = handler.obtainMessage(1110, new Pair<>("img.jpg", "video.mp4"));
        done.setData(data);
        // A 1110 message without a Pair, and a message with what 7, produce no callback, as the
        // final list shows.
        Message noPaths = handler.obtainMessage(1110);
        noPaths.setData(data);
        handler.sendMessage(progress);
        handler.sendMessage(done);
        handler.sendMessage(noPaths);
        handler.sendEmptyMessage(7);
        // sendMessage only queues, so nothing runs before the main looper is idled.
        assertTrue(events.isEmpty());
        // Idling runs the queued messages in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("progress 2048", "item1 img.jpg video.mp4 2048 false"), events);
    }

    @Test
    public void chunkedZipAndThemePreferenceKeys() {
        // chunked leaves the remainder in a shorter last list. zip of [1] and [2, 3] gives [1, 2,
        // 3], so elements of the longer list that have no partner are kept.
        assertEquals(List.of(List.of(1, 2), List.of(3)), UtilityExtensionsKt.chunked(List.of(1, 2, 3), 2));
        assertEquals(List.of(1, 2, 3), UtilityExtensionsKt.zip(List.of(1), List.of(2, 3)));
        assertTrue(UtilityExtensionsKt.isThemePreferenceKey(ThemePreferences.BACKGROUND_COLOR_KEY));
        assertFalse(UtilityExtensionsKt.isThemePreferenceKey(SortPreferences.SORTING_MODE_KEY));
    }
}
