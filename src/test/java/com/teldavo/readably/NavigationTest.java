/*
 * Robolectric tests that start HomeActivity over the data from TestData.seed. They check the rows
 * as shown: titles, count labels, activated rows, expanded tags, and the choices stored in
 * NavigationPreferences. Display and sort modes are changed by writing preferences and then
 * pausing and resuming the activity, whose onResume rebuilds the list.
 */
package com.teldavo.readably;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.teldavo.readably.persistence.preferences.NavigationPreferences;
import com.teldavo.readably.persistence.preferences.SortPreferences;
import com.teldavo.readably.ui.base.HomeActivity;
import com.teldavo.readably.ui.controllers.NavigationAdapter;
import com.teldavo.readably.ui.controllers.NavigationDiffCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private ActivityController<HomeActivity> controller;
    private NavigationPreferences navPreferences;

    private static RecyclerView list(HomeActivity activity) {
        // setContentView made the RecyclerView the content frame's only child, so child 0 is the
        // list.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static List<View> rowViews(HomeActivity activity) {
        // Letting the main looper run for 500 ms outlasts the 400 ms count animation, so labels
        // show their final values before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = list(activity);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> rows(HomeActivity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(activity)) {
            String count = ((TextView) row.findViewById(R.id.count)).getText().toString();
            // A row reads as its title, plus a space and the count when the label is not empty:
            // "Tech 3", or "World" for a count of 0.
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + (count.isEmpty() ? "" : " " + count));
        }
        return rows;
    }

    private View row(String title) {
        for (View row : rowViews(controller.get())) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private List<String> selectedRows() {
        List<String> selected = new ArrayList<>();
        for (View row : rowViews(controller.get())) {
            if (row.isActivated()) {
                selected.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return selected;
    }

    @Before
    public void start() {
        // Seeds before the activity is built, because setup runs onResume, whose refresh reads the
        // database.
        TestData.seed();
        navPreferences = new NavigationPreferences(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void startShowsHeaderTagsAndUntaggedSubscriptionsWithIcons() {
        // With the default display mode 1 the header reads Unread, and sort mode 0 puts the Tech
        // tag before the untagged Gamma.
        assertEquals(List.of("Unread 6", "Tech 3", "Gamma 3"), rows(controller.get()));
        assertEquals(List.of("Unread"), selectedRows());
        // Glide keeps its request as the icon view's tag, so this shows that bind started loading
        // Gamma's icon.
        assertTrue(row("Gamma").findViewById(R.id.icon).getTag() instanceof Request);
    }

    @Test
    public void displayAndSortingModesChangeTheRows() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt(NavigationPreferences.DISPLAY_MODE_KEY, 0).commit();
        assertEquals(List.of("Favorites 2", "Tech 1", "World 1"), rows(controller.pause().resume().get()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt(NavigationPreferences.DISPLAY_MODE_KEY, 2).putInt(SortPreferences.SORTING_MODE_KEY, 1).commit();
        // Mode 2 shows every item and sort mode 1 puts the untagged Gamma first; World has no
        // count label because its count is 0.
        assertEquals(List.of("All 6", "Gamma 3", "Tech 3", "World"), rows(controller.pause().resume().get()));
    }

    @Test
    public void tappingARowStoresTheChoiceAndSelectsOnlyThatRow() {
        row("Tech").performClick();
        assertEquals("Tech", navPreferences.getSelectedTag());
        assertEquals(List.of("Tech"), selectedRows());
        row("Gamma").performClick();
        assertEquals("s3", navPreferences.getSelectedSubscriptionId());
        assertEquals("", navPreferences.getSelectedTag());
        assertEquals(List.of("Gamma"), selectedRows());
        // Expands Tech so that its child row Alpha is on screen to tap.
        row("Tech").findViewById(R.id.expander).performClick();
        row("Alpha").performClick();
        assertEquals("s1", navPreferences.getSelectedSubscriptionId());
        assertEquals(List.of("Alpha"), selectedRows());
        // The header tap clears both stored choices and leaves only the header activated.
        row("Unread").performClick();
        assertEquals("", navPreferences.getSelectedSubscriptionId());
        assertEquals(List.of("Unread"), selectedRows());
    }

    @Test
    public void expanderShowsAndHidesTheTagsSubscriptions() {
        row("Tech").findViewById(R.id.expander).performClick();
        assertEquals(List.of("Unread 6", "Tech 3", "Alpha 2", "Beta 1", "Gamma 3"), rows(controller.get()));
        assertEquals(Set.of("Tech"), navPreferences.getExpandedTags());
        row("Tech").findViewById(R.id.expander).performClick();
        assertEquals(List.of("Unread 6", "Tech 3", "Gamma 3"), rows(controller.get()));
        assertEquals(Set.of(), navPreferences.getExpandedTags());
    }

    @Test
    public void resumeAnimatesChangedCountsToTheirNewValues() {
        row("Tech").findViewById(R.id.expander).performClick();
        // Adds two unread items to s1 and one to s3 while the activity is running; the refresh on
        // resume must pick them up.
        TestData.addItems("s1", 2, false, false);
        TestData.addItems("s3", 1, false, false);
        // Expected counts: Unread 6 + 3 = 9, Tech 3 + 2 = 5, Alpha 2 + 2 = 4, Gamma 3 + 1 = 4,
        // Beta unchanged. Alpha and Beta still show, so the expansion survives the rebuild.
        assertEquals(List.of("Unread 9", "Tech 5", "Alpha 4", "Beta 1", "Gamma 4"), rows(controller.pause().resume().get()));
    }

    @Test
    public void anUpdateThatArrivesDuringLayoutIsShownAfterIt() {
        RecyclerView list = list(controller.get());
        NavigationAdapter adapter = (NavigationAdapter) list.getAdapter();
        // Keeps the first two rows, so the diff removes every later row.
        List<Object> newItems = new ArrayList<>(adapter.items.subList(0, 2));
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new NavigationDiffCallback(adapter.items, newItems));
        // getItemOffsets runs while the RecyclerView lays out its children, so the update below
        // arrives in the middle of a layout pass.
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Stops the update from being applied again on later layout calls once
                // adapter.items is newItems.
                if (adapter.items != newItems) {
                    adapter.updateItems(newItems, diff);
                }
            }
        });
        // After the looper idles, only the two kept rows show, so the update made during layout
        // was not lost.
        assertEquals(List.of("Unread 6", "Tech 3"), rows(controller.get()));
    }
}
