/*
 * Hosts the navigation list as a bare RecyclerView and keeps it in step with the database.
 * onCreate wires the DAO, preferences, NavigationBuilder and NavigationAdapter together. Each
 * onResume and each selection callback calls refresh, which rebuilds the rows, diffs them against
 * the adapter's current rows and hands over only the changes. Selections are stored in
 * NavigationPreferences before refresh runs, so the rebuilt list and the restored selection
 * reflect the new choice.
 */
package com.teldavo.readably.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.teldavo.readably.persistence.preferences.NavigationPreferences;
import com.teldavo.readably.persistence.preferences.SortPreferences;
import com.teldavo.readably.persistence.room.db.ReadablyDAO;
import com.teldavo.readably.ui.controllers.NavigationAdapter;
import com.teldavo.readably.ui.controllers.NavigationBuilder;
import com.teldavo.readably.ui.controllers.NavigationDiffCallback;
import com.teldavo.readably.ui.controllers.NavigationListener;
import com.teldavo.readably.ui.models.Subscription;
import com.teldavo.readably.utils.ReadablyApp;
import com.teldavo.readably.utils.UtilityExtensionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: shows the navigation list and receives its selections.
 */
public class HomeActivity extends AppCompatActivity implements NavigationListener {
    private static final int ICON_SIZE = 64;
    private NavigationPreferences navPreferences;
    private NavigationBuilder navigationBuilder;
    private NavigationAdapter navigationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of any view being created.
        UtilityExtensionsKt.applyTheme(true, this);
        super.onCreate(savedInstanceState);
        // ReadablyApp's database allows main-thread queries, which lets refresh build the rows
        // synchronously on the UI thread.
        ReadablyDAO dao = ((ReadablyApp) getApplication()).getDatabase().readablyDao();
        navPreferences = new NavigationPreferences(this);
        navigationBuilder = new NavigationBuilder(dao, navPreferences, SortPreferences.getInstance(this), this);
        RecyclerView navigationList = new RecyclerView(this);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        RequestManager requestManager = Glide.with(this);
        RequestBuilder<Drawable> glide = requestManager.asDrawable();
        // Starts with an empty list; the first onResume fills it, and the diff against the empty
        // list is then all insertions.
        navigationAdapter = new NavigationAdapter(this, navigationList, navPreferences, new ArrayList<>(), glide);
        navigationList.setAdapter(navigationAdapter);
        // Uses the adapter as Glide's preload model provider to fetch icons for up to 10 rows
        // beyond the visible ones, at 64 by 64 pixels.
        navigationList.addOnScrollListener(new RecyclerViewPreloader<String>(requestManager, navigationAdapter,
            new FixedPreloadSizeProvider<>(ICON_SIZE, ICON_SIZE), 10));
        setContentView(navigationList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen rebuilds the list, so counts changed while it was away show
        // up.
        refresh();
    }

    /** Rebuilds the list from the database and hands the rows that changed to the adapter. */
    private void refresh() {
        List<Object> newItems = navigationBuilder.buildNavigationItems();
        // The diff must be computed while navigationAdapter.items still holds the old rows, before
        // updateItems replaces them.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new NavigationDiffCallback(navigationAdapter.items, newItems));
        navigationAdapter.updateItems(newItems, diffResult);
        navigationAdapter.restoreSelection();
    }

    @Override
    public void onSubscriptionSelected(Subscription subscription) {
        navPreferences.setSelectedSubscriptionId(subscription.id);
        // Clears the tag so that only one of tag and subscription is selected; onTagSelected and
        // onAllSelected keep the same rule.
        navPreferences.setSelectedTag("");
        refresh();
    }

    @Override
    public void onTagSelected(String tag) {
        navPreferences.setSelectedTag(tag);
        navPreferences.setSelectedSubscriptionId("");
        refresh();
    }

    @Override
    public void onAllSelected() {
        navPreferences.setSelectedTag("");
        navPreferences.setSelectedSubscriptionId("");
        refresh();
    }
}
