/*
 * Checks the rows NavigationBuilder builds over TestData's seed, plus an untagged subscription
 * Zeta that has no items. Before each test, only Tech starts expanded. The build helper stores a
 * display mode and a sorting mode in the default shared preferences, builds the list, and renders
 * each row as title and count. Subscription rows under a tag are indented by two spaces. Later
 * tests check sort order and how NavigationItem equality behaves.
 */
package com.teldavo.readably.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.teldavo.readably.TestData;
import com.teldavo.readably.persistence.preferences.NavigationPreferences;
import com.teldavo.readably.persistence.preferences.SortPreferences;
import com.teldavo.readably.ui.models.Subscription;
import com.teldavo.readably.utils.ReadablyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NavigationBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NavigationPreferences navPreferences;

    @Before
    public void seed() {
        TestData.seed();
        // Zeta has no tag and no items, so it shows only in the mode that keeps zero-count rows.
        TestData.database().execSQL("INSERT INTO subscriptions (id, title) VALUES ('s5', 'Zeta')");
        navPreferences = new NavigationPreferences(context);
        // Only Tech's children are listed; Delta under World stays hidden until that tag is
        // expanded.
        navPreferences.setExpandedTags(Set.of("Tech"));
    }

    private List<String> build(int displayMode, int sortingMode) {
        // commit writes the values synchronously, so the builder sees them when it reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(NavigationPreferences.DISPLAY_MODE_KEY, displayMode)
            .putInt(SortPreferences.SORTING_MODE_KEY, sortingMode).commit();
        NavigationBuilder builder = new NavigationBuilder(((ReadablyApp) context).getDatabase().readablyDao(),
            navPreferences, SortPreferences.getInstance(context), context);
        List<String> rows = new ArrayList<>();
        for (Object item : builder.buildNavigationItems()) {
            // Tag rows and untagged subscriptions such as Gamma come back as NavigationItem and
            // are not indented. Only children under an expanded tag are Subscription.
            rows.add(item instanceof Subscription ? "  " + ((Subscription) item).title + " " + ((Subscription) item).count
                : ((NavigationItem) item).title + " " + ((NavigationItem) item).unreadCount);
        }
        return rows;
    }

    @Test
    public void zeroCountsAreDroppedOnlyInUnreadAndFavoritesModes() {
        // Mode 1 counts unread items, so World is dropped because Delta's only item is read, and
        // Zeta is dropped too.
        assertEquals(List.of("Unread 6", "Tech 3", "  Alpha 2", "  Beta 1", "Gamma 3"), build(1, 0));
        // Mode 0 counts favorites: Beta's and Delta's. Tech shows 1 and Alpha is dropped.
        assertEquals(List.of("Favorites 2", "Tech 1", "  Beta 1", "World 1"), build(0, 0));
        // Mode 2 keeps zero rows. "All 6" is the unread total, while the seed holds 8 items.
        assertEquals(List.of("All 6", "Tech 3", "  Alpha 2", "  Beta 1", "World 0", "Gamma 3", "Zeta 0"), build(2, 0));
    }

    @Test
    public void sortingModesOrderRowsAndOnlyExpandedTagsShowChildren() {
        // Three more unread items for Beta give Beta 4, Tech 6 and All 9.
        TestData.addItems("s2", 3, false, false);
        // Sorting mode 1 puts untagged subscriptions before tags, and mode 2 sorts all top-level
        // rows by title. Mode 3 sorts by count descending, children included, so Beta 4 comes
        // before Alpha 2. Mode 0 lists tags first.
        assertEquals(List.of("All 9", "Gamma 3", "Zeta 0", "Tech 6", "  Alpha 2", "  Beta 4", "World 0"), build(2, 1));
        assertEquals(List.of("All 9", "Gamma 3", "Tech 6", "  Alpha 2", "  Beta 4", "World 0", "Zeta 0"), build(2, 2));
        assertEquals(List.of("All 9", "Tech 6", "  Beta 4", "  Alpha 2", "Gamma 3", "World 0", "Zeta 0"), build(2, 3));
        navPreferences.setExpandedTags(Set.of("World"));
        // Expanding only World shows Delta and hides Alpha and Beta.
        assertEquals(List.of("All 9", "Tech 6", "World 0", "  Delta 0", "Gamma 3", "Zeta 0"), build(2, 0));
    }

    @Test
    public void navigationItemEqualsAsTheDiffUsesIt() {
        Subscription gamma = new Subscription();
        gamma.id = "s3";
        gamma.count = 3;
        Subscription gammaChanged = new Subscription();
        gammaChanged.id = "s3";
        gammaChanged.count = 4;
        // An item with neither a subscription nor a tag list is not equal even to one built from
        // identical arguments.
        assertFalse(new NavigationItem("All", 1, true, false, null, null).equals(new NavigationItem("All", 1, true, false, null, null)));
        // With a subscription, title and count are ignored; a subscription with the same id but a
        // different count makes the items unequal.
        assertEquals(new NavigationItem("Gamma", 3, false, false, gamma, null), new NavigationItem("Other", 9, false, false, gamma, null));
        assertNotEquals(new NavigationItem("Gamma", 3, false, false, gamma, null), new NavigationItem("Gamma", 3, false, false, gammaChanged, null));
        // Tag items stay equal despite different title case and fourth argument, but differ when
        // the count differs.
        assertEquals(new NavigationItem("Tech", 3, false, false, null, List.of()), new NavigationItem("TECH", 3, false, true, null, List.of()));
        assertNotEquals(new NavigationItem("Tech", 3, false, false, null, List.of()), new NavigationItem("Tech", 4, false, false, null, List.of()));
        assertNotEquals(new NavigationItem("Gamma", 3, false, false, gamma, null), new NavigationItem("Gamma", 3, false, false, null, List.of()));
    }
}
