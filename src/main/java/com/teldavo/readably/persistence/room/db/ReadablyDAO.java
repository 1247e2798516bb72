/*
 * Room queries that feed the navigation list: tag names, a tag's subscriptions, untagged
 * subscriptions, and unread or favorite counts overall and per subscription. The list queries fix
 * count at 0 so their rows map onto Tag and Subscription; the numbers come from the COUNT queries.
 */
package com.teldavo.readably.persistence.room.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.teldavo.readably.ui.models.Subscription;
import com.teldavo.readably.ui.models.Tag;

import java.util.List;

@Dao
public interface ReadablyDAO {
    /**
     * DISTINCT is needed because subscription_tags holds one row per subscription and tag, so a
     * tag on three subscriptions would otherwise appear three times.
     */
    @Query("SELECT DISTINCT tag AS name, 0 AS count FROM subscription_tags ORDER BY tag")
    List<Tag> getNavigationTags();

    @Query("SELECT s.id, s.title, s.iconUrl, 0 AS count FROM subscriptions s JOIN subscription_tags t ON t.subscriptionId = s.id WHERE t.tag = :tag ORDER BY s.title")
    List<Subscription> getNavSubsForTag(String tag);

    @Query("SELECT id, title, iconUrl, 0 AS count FROM subscriptions WHERE id NOT IN (SELECT subscriptionId FROM subscription_tags) ORDER BY title")
    List<Subscription> getUntaggedNavigationSubscriptions();

    /**
     * Room stores boolean fields as 0 or 1, so read = 0 selects unread items and favorite = 1
     * selects favorites.
     */
    @Query("SELECT COUNT(*) FROM feed_items WHERE read = 0")
    int getAllSubscriptionsUnreadCount();

    @Query("SELECT COUNT(*) FROM feed_items WHERE favorite = 1")
    int getAllSubscriptionsFavCount();

    @Query("SELECT COUNT(*) FROM feed_items WHERE subscriptionId = :subscriptionId AND read = 0")
    int getUnreadCountForSubscription(String subscriptionId);

    @Query("SELECT COUNT(*) FROM feed_items WHERE subscriptionId = :subscriptionId AND favorite = 1")
    int getFavCountForSubscription(String subscriptionId);
}
