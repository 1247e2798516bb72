/*
 * Builds the flat item list for the navigation adapter from the database and the current display
 * and sort preferences. buildNavigationItems fetches tags, counts for each subscription and
 * untagged subscriptions, and stores the counts on each Subscription and Tag. In unread and
 * favorites modes it drops entries whose count is zero. assembleItems then puts a header first,
 * orders tags and untagged subscriptions, and inlines the subscriptions of expanded tags. Every
 * subscription costs one DAO count query, all run synchronously on the calling thread.
 */
package com.teldavo.readably.ui.controllers;

import android.content.Context;

import com.teldavo.readably.R;
import com.teldavo.readably.persistence.preferences.NavigationPreferences;
import com.teldavo.readably.persistence.preferences.SortPreferences;
import com.teldavo.readably.persistence.room.db.ReadablyDAO;
import com.teldavo.readably.ui.models.Subscription;
import com.teldavo.readably.ui.models.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NavigationBuilder {
    private ReadablyDAO dao;
    private NavigationPreferences navPreferences;
    private SortPreferences sortPreferences;
    private Context context;

    public NavigationBuilder(ReadablyDAO dao, NavigationPreferences navPrefs, SortPreferences sortPrefs, Context context) {
        this.dao = dao;
        this.navPreferences = navPrefs;
        this.sortPreferences = sortPrefs;
        this.context = context;
    }

    private static int compareByTitle(NavigationItem ni1, NavigationItem ni2) {
        // This compares with String.compareTo, so the order is case-sensitive: uppercase titles
        // sort before lowercase ones.
        return ni1.title.compareTo(ni2.title);
    }

    private static int compareSubscriptionsByCount(Subscription sb1, Subscription sb2) {
        // The arguments are swapped, so larger counts come first. For counts 2 and 5,
        // Integer.compare(5, 2) is positive, so 5 sorts ahead of 2.
        return Integer.compare(sb2.count, sb1.count);
    }

    /**
     * Returns the header first, then tags and untagged subscriptions in the order set by
     * tagsFirst or the sort mode, each expanded tag followed by its subscriptions.
     */
    private List<Object> assembleItems(List<NavigationItem> navTags, List<NavigationItem> navUntaggedSubs, int allUnreadCount, boolean tagsFirst, String navMode) {
        List<Object> navItems = new ArrayList<>();
        List<NavigationItem> allItems = new ArrayList<>();
        // The header's title is the display-mode label that the adapter matches against, and its
        // count is the overall total. It has no subscription or list, so it is never an untagged
        // subscription.
        NavigationItem header = new NavigationItem(navMode, allUnreadCount, true, false, null, null);
        navItems.add(header);
        if (tagsFirst) {
            allItems.addAll(navTags);
            allItems.addAll(navUntaggedSubs);
        } else {
            allItems.addAll(navUntaggedSubs);
            allItems.addAll(navTags);
        }
        // sorting mode 3 orders by count, 2 by title
        if (sortPreferences.getSortingMode() == 3) {
            // Collections.sort is stable, so under mode 3 the tagsFirst order decides only between
            // items with equal counts. Other modes keep the order from the concatenation above.
            Collections.sort(allItems, NavigationBuilder::compareByCountDescending);
        } else if (sortPreferences.getSortingMode() == 2) {
            Collections.sort(allItems, NavigationBuilder::compareByTitle);
        }
        for (NavigationItem navItem : allItems) {
            navItems.add(navItem);
            // An expanded tag is followed directly by its Subscription objects, which the adapter
            // shows as plain subscription rows.
            if (!navItem.isHeader && !navItem.isUntaggedSubscription() && navItem.isExpandedTag()) {
                navItems.addAll(navItem.subscriptions);
            }
        }
        return navItems;
    }

    private static int compareByCountDescending(NavigationItem ni1, NavigationItem ni2) {
        return Integer.compare(ni2.unreadCount, ni1.unreadCount);
    }

    private static int compareByCountAscending(NavigationItem ni1, NavigationItem ni2) {
        // This is ascending, the reverse of compareByCountDescending. It is applied to tags before
        // they are merged.
        return Integer.compare(ni1.unreadCount, ni2.unreadCount);
    }

    public final List<Object> buildNavigationItems() {
        List<Tag> tags = dao.getNavigationTags();
        List<NavigationItem> navTags = new ArrayList<>();
        List<NavigationItem> untaggedSubs = new ArrayList<>();
        // display mode 0 shows favorites, 1 unread items, anything else all
        int allUnreadCount = navPreferences.getDisplayMode() == 0 ?
            dao.getAllSubscriptionsFavCount() :
            dao.getAllSubscriptionsUnreadCount();
        String navMode;
        if (navPreferences.getDisplayMode() == 1) {
            navMode = context.getString(R.string.unread);
        } else if (navPreferences.getDisplayMode() == 0) {
            navMode = context.getString(R.string.favorites);
        } else {
            navMode = context.getString(R.string.all);
        }
        for (Tag tag : tags) {
            List<Subscription> subs = dao.getNavSubsForTag(tag.name);
            List<Subscription> tagSubs = new ArrayList<>();
            int tagCount = 0;
            for (Subscription sub : subs) {
                int count;
                // Only mode 0 uses favorite counts. Unread mode and the all mode both count unread
                // items. The count is stored on the Subscription for its row to use.
                if (navPreferences.getDisplayMode() == 0) {
                    count = dao.getFavCountForSubscription(sub.id);
                } else {
                    count = dao.getUnreadCountForSubscription(sub.id);
                }
                sub.count = count;
                // In unread and favorites modes, subscriptions with a zero count are left out of
                // both the tag's list and its total. For example, counts 3, 0 and 2 give a
                // tagCount of 5 with two subscriptions. Other modes keep every subscription.
                if (navPreferences.getDisplayMode() == 1 || navPreferences.getDisplayMode() == 0) {
                    if (count != 0) {
                        tagCount += count;
                        tagSubs.add(sub);
                    }
                } else {
                    tagCount += count;
                    tagSubs.add(sub);
                }
            }
            if (sortPreferences.getSortingMode() == 3) {
                // Under mode 3 the subscriptions inside each tag are ordered by count, highest
                // first.
                Collections.sort(tagSubs, NavigationBuilder::compareSubscriptionsByCount);
            }
            if (navPreferences.getDisplayMode() == 1 || navPreferences.getDisplayMode() == 0) {
                // A tag whose total is zero is left out in unread and favorites modes.
                if (tagCount != 0) {
                    tag.count = tagCount;
                    // A tag starts expanded when its name is in the stored set of expanded tags.
                    navTags.add(new NavigationItem(tag.name, tagCount, false, navPreferences.getExpandedTags().contains(tag.name), null, tagSubs));
                }
            } else {
                tag.count = tagCount;
                navTags.add(new NavigationItem(tag.name, tagCount, false, navPreferences.getExpandedTags().contains(tag.name), null, tagSubs));
            }
        }
        if (sortPreferences.getSortingMode() == 3) {
            // Under mode 3 assembleItems sorts the merged list by count again, highest first. The
            // stable sort keeps this ascending order only among tags with equal counts.
            Collections.sort(navTags, NavigationBuilder::compareByCountAscending);
        }
        List<Subscription> navUntaggedSubs = dao.getUntaggedNavigationSubscriptions();
        for (Subscription sub : navUntaggedSubs) {
            int count;
            if (navPreferences.getDisplayMode() == 0) {
                count = dao.getFavCountForSubscription(sub.id);
                sub.count = count;
            } else {
                count = dao.getUnreadCountForSubscription(sub.id);
                sub.count = count;
            }
            if (navPreferences.getDisplayMode() == 1 || navPreferences.getDisplayMode() == 0) {
                if (sub.count != 0) {
                    // Untagged entries set subscription and leave the list null, so
                    // isUntaggedSubscription is true. Their expanded flag is looked up by
                    // subscription title in the expanded-tags set.
                    untaggedSubs.add(new NavigationItem(sub.title, sub.count, false, navPreferences.getExpandedTags().contains(sub.title), sub, null));
                }
            } else {
                untaggedSubs.add(new NavigationItem(sub.title, sub.count, false, navPreferences.getExpandedTags().contains(sub.title), sub, null));
            }
        }
        // sorting mode 1 puts untagged subscriptions before tags
        return sortPreferences.getSortingMode() == 1 ?
            assembleItems(navTags, untaggedSubs, allUnreadCount, false, navMode) :
            assembleItems(navTags, untaggedSubs, allUnreadCount, true, navMode);
    }
}
