/*
 * Holds one navigation row: the header, a tag with its list of subscriptions, or a single untagged
 * subscription. The kind follows from isHeader and from which of subscription and subscriptions is
 * non-null.
 */
package com.teldavo.readably.ui.controllers;

import com.teldavo.readably.ui.models.Subscription;

import java.util.List;
import java.util.Locale;

public final class NavigationItem {
    String title;
    int unreadCount;
    List<Subscription> subscriptions;
    Subscription subscription;
    boolean isHeader, expanded;

    public NavigationItem(String title, int unreadCount, boolean isHeader, boolean expanded, Subscription subscription, List<Subscription> subscriptions) {
        this.title = title;
        this.unreadCount = unreadCount;
        this.isHeader = isHeader;
        this.expanded = expanded;
        this.subscription = subscription;
        this.subscriptions = subscriptions;
    }

    public final boolean isUntaggedSubscription() {
        // The header has both fields null, so like a tag it is not an untagged subscription.
        return this.subscription != null && this.subscriptions == null;
    }

    public final boolean isExpandedTag() {
        return ! this.isUntaggedSubscription() && this.expanded;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NavigationItem)) {
            return false;
        } else {
            NavigationItem item = (NavigationItem) object;
            // A header never equals another header.
            if (item.isHeader && this.isHeader) {
                return false;
            } else if (this.isUntaggedSubscription() != item.isUntaggedSubscription()) {
                return false;
            } else if (this.isUntaggedSubscription() && item.isUntaggedSubscription()) {
                // Two untagged entries are compared only through their Subscription's equals, so
                // title and count are ignored.
                return this.subscription.equals(item.subscription);
            } else {
                // Tags and headers match on title, ignoring case, and on count. For example,
                // "News" with 5 equals "news" with 5, but a change in count makes them unequal.
                return item.title.equalsIgnoreCase(this.title) && item.unreadCount == this.unreadCount;
            }
        }
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the number format fixed. isUntaggedSub here only checks that
        // subscription is non-null.
        return String.format(Locale.ENGLISH, "{title: %s, unreadCount: %d, isUntaggedSub: %b}", this.title, this.unreadCount, this.subscription != null);
    }
}
