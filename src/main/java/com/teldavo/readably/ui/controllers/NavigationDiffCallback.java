/*
 * Lets DiffUtil compare the navigation rows before and after a refresh. areItemsTheSame decides
 * which rows are the same entry, areContentsTheSame whether such a row changed, and
 * getChangePayload gives a changed row's new count so the view holders can animate towards it.
 */
package com.teldavo.readably.ui.controllers;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import com.teldavo.readably.ui.models.Subscription;

import java.util.List;

/**
 * Diffs two navigation lists: rows match by subscription id, header, or tag title; a changed row's
 * payload carries its new count under CHILD_NEW_UNREAD_COUNT_KEY.
 */
public final class NavigationDiffCallback extends DiffUtil.Callback {
    private final List<Object> oldItems;
    private final List<Object> newItems;

    public NavigationDiffCallback(List<Object> oldItems, List<Object> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object oldItem = oldItems.get(oldPosition);
        Object newItem = newItems.get(newPosition);
        // Plain Subscription rows match by id; a Subscription never matches a NavigationItem.
        if (oldItem instanceof Subscription && newItem instanceof Subscription) {
            return ((Subscription) oldItem).id.equals(((Subscription) newItem).id);
        }
        if (!(oldItem instanceof NavigationItem) || !(newItem instanceof NavigationItem)) {
            return false;
        }
        NavigationItem oldNavItem = (NavigationItem) oldItem;
        NavigationItem newNavItem = (NavigationItem) newItem;
        // The header matches only the header, whatever its title, so switching from Unread to
        // Favorites updates that row in place.
        if (oldNavItem.isHeader || newNavItem.isHeader) {
            return oldNavItem.isHeader == newNavItem.isHeader;
        }
        if (oldNavItem.isUntaggedSubscription() != newNavItem.isUntaggedSubscription()) {
            return false;
        }
        // Tag titles compare ignoring case, so "tech" and "Tech" count as the same tag row.
        return oldNavItem.isUntaggedSubscription() ?
            oldNavItem.subscription.id.equals(newNavItem.subscription.id) :
            oldNavItem.title.equalsIgnoreCase(newNavItem.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }

    @Override
    public Object getChangePayload(int oldPosition, int newPosition) {
        // DiffUtil asks for a payload only for pairs that areItemsTheSame accepted, so anything
        // that is not a Subscription here is a NavigationItem. Example: Tech going from 3 to 5
        // unread yields a Bundle holding 5.
        Object newItem = newItems.get(newPosition);
        Bundle payload = new Bundle();
        // The key string must match the one SubscriptionViewHolder.animateCount reads.
        payload.putInt("CHILD_NEW_UNREAD_COUNT_KEY", newItem instanceof Subscription ?
            ((Subscription) newItem).count : ((NavigationItem) newItem).unreadCount);
        return payload;
    }
}
