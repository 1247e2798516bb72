package com.teldavo.readably;

import android.arch.persistence.db.SupportSQLiteDatabase;

import com.teldavo.readably.utils.ReadablyApp;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts subscriptions, tags and feed items into the app's database with SQL. In unread mode the
 * list shows: Unread 6, Tech 3 (Alpha 2, Beta 1), Gamma 3; World's only subscription, Delta, has
 * nothing unread. Beta and Delta have one favorite each.
 */
public final class TestData {
    /**
     * Static helpers only; never instantiated.
     */
    private TestData() {
    }

    /**
     * Writes go straight to the app's own Room database, so the DAO and builders under test read
     * these rows.
     */
    public static SupportSQLiteDatabase database() {
        return ((ReadablyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getWritableDatabase();
    }

    public static void seed() {
        SupportSQLiteDatabase db = database();
        for (String[] sub : new String[][]{{"s1", "Alpha"}, {"s2", "Beta"}, {"s3", "Gamma"}, {"s4", "Delta"}}) {
            db.execSQL("INSERT INTO subscriptions (id, title, iconUrl) VALUES (?, ?, ?)", new Object[]{sub[0], sub[1], null});
        }
        // Gamma gets no tag row, so it is listed at top level beside the tags.
        for (String[] tag : new String[][]{{"s1", "Tech"}, {"s2", "Tech"}, {"s4", "World"}}) {
            db.execSQL("INSERT INTO subscription_tags (subscriptionId, tag) VALUES (?, ?)", tag);
        }
        // Unread counts: Alpha 2 + Beta 1 + Gamma 3 = 6. The read favorites on Beta and Delta give
        // Favorites 2.
        addItems("s1", 2, false, false);
        addItems("s2", 1, false, false);
        addItems("s2", 1, true, true);
        addItems("s3", 3, false, false);
        addItems("s4", 1, true, true);
    }

    public static void addItems(String subscriptionId, int count, boolean read, boolean favorite) {
        for (int i = 0; i < count; i++) {
            // Every row gets published 0, so no test can rely on date order among these items.
            database().execSQL("INSERT INTO feed_items (id, subscriptionId, published, read, favorite) VALUES (?, ?, 0, ?, ?)",
                new Object[]{subscriptionId + "-" + System.nanoTime(), subscriptionId, read ? 1 : 0, favorite ? 1 : 0});
        }
    }
}
