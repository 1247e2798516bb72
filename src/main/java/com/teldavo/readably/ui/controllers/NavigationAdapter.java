/*
 * Shows the navigation list in a RecyclerView with three row kinds: plain Subscription rows, tag
 * or header rows, and untagged-subscription rows, the last two held as NavigationItem. Each bind
 * checks whether its row matches the selection stored in NavigationPreferences and records the
 * matching position both here and in the preferences, so restoreSelection can rebind that row
 * later. New lists arrive through updateItems with a precomputed DiffUtil result. Both updateItems
 * and restoreSelection repost themselves while the RecyclerView is computing layout. Icon URLs are
 * also handed to a Glide ListPreloader.
 */
package com.teldavo.readably.ui.controllers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.teldavo.readably.R;
import com.teldavo.readably.persistence.preferences.NavigationPreferences;
import com.teldavo.readably.ui.base.HomeActivity;
import com.teldavo.readably.ui.models.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider  {
    Context context;
    /**
     * Each element is a Subscription or a NavigationItem, because getItemViewType casts anything
     * else to NavigationItem. updateItems replaces the whole list.
     */
    public List<Object> items = new ArrayList<>();
    NavigationPreferences navPreferences;
    /**
     * Position of the last bound row found selected. It starts at 0 until a bind sets it.
     */
    private int selectedPosition;
    private RecyclerView recyclerView;
    private NavigationListener listener;
    private RequestBuilder<Drawable> imageLoader;

    public NavigationAdapter(HomeActivity context, RecyclerView recyclerView, NavigationPreferences navPrefs, List<Object> items, RequestBuilder<Drawable> glide) {
        this.context = context;
        // The HomeActivity is stored as the listener, so it must implement NavigationListener for
        // this assignment to compile.
        this.listener = context;
        this.navPreferences = navPrefs;
        this.items = items;
        this.imageLoader = glide;
        this.recyclerView = recyclerView;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType. 0 is a plain subscription and 1 a tag or
        // header, while 2, or any other value, inflates the untagged layout.
        switch (viewType) {
            case 0:
                View subscriptionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_sub_item_layout, parent, false);
                return new SubscriptionViewHolder(subscriptionView, this, this.listener);
            case 1:
                View tagView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_tag_item_layout, parent, false);
                return new TagViewHolder(tagView, this, this.listener);
            default:
                View untaggedSubscriptionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_untagged_sub_item_layout, parent, false);
                return new UntaggedSubscriptionViewHolder(untaggedSubscriptionView, this, this.listener);
        }
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object imgUrl) {
        // Preload models are the icon URL strings from getPreloadItems, so the cast to String
        // holds for them.
        return imageLoader.load((String) imgUrl);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        boolean selected = false;
        if (holder instanceof SubscriptionViewHolder && item instanceof Subscription) {
            Subscription sub = (Subscription) item;
            // The selected subscription id from preferences must be non-null, because equals is
            // called on it.
            selected = navPreferences.getSelectedSubscriptionId().equals(sub.id);
            ((SubscriptionViewHolder) holder).bind(sub, imageLoader, selected);
        } else if (holder instanceof UntaggedSubscriptionViewHolder && item instanceof NavigationItem) {
            // An untagged row wraps its Subscription in a NavigationItem, so the id comes from the
            // wrapped subscription.
            Subscription sub = ((NavigationItem) item).subscription;
            selected = navPreferences.getSelectedSubscriptionId().equals(sub.id);
            ((UntaggedSubscriptionViewHolder) holder).bind(sub, imageLoader, selected);
        } else if (holder instanceof TagViewHolder && item instanceof NavigationItem) {
            NavigationItem navItem = (NavigationItem) item;
            // With neither a tag nor a subscription chosen, the selected row is the one titled
            // with the current display mode's label. NavigationBuilder gives the header that label
            // as its title.
            if (navPreferences.getSelectedTag().isEmpty() && navPreferences.getSelectedSubscriptionId().isEmpty()) {
                // display mode 1 shows unread items, 0 favorites, anything else all
                if (navPreferences.getDisplayMode() == 1) {
                    selected = context.getString(R.string.unread).equals(navItem.title);
                } else if (navPreferences.getDisplayMode() == 0) {
                    selected = context.getString(R.string.favorites).equals(navItem.title);
                } else {
                    selected = context.getString(R.string.all).equals(navItem.title);
                }
            } else if (!navPreferences.getSelectedTag().isEmpty() && navPreferences.getSelectedTag().equals(navItem.title)) {
                selected = true;
            }
            ((TagViewHolder) holder).bind(navItem, selected);
        }
        // When more than one row matches, the one bound last sets the position.
        if (selected) {
            this.setSelectedPosition(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView calls this overload for every bind. With an empty payload list it still
        // does a full bind, using an empty Bundle so the getInt defaults apply.
        Object item = items.get(position);
        boolean selected = false;
        Bundle payload = new Bundle();
        if (!payloads.isEmpty() && payloads.get(0) instanceof Bundle) {
            payload = (Bundle) payloads.get(0);
        }
        if (holder instanceof SubscriptionViewHolder && item instanceof Subscription) {
            Subscription sub = (Subscription) item;
            selected = navPreferences.getSelectedSubscriptionId().equals(sub.id);
            SubscriptionViewHolder subscriptionViewHolder = (SubscriptionViewHolder) holder;
            // The old count is read back from the text the view shows now, with empty text taken
            // as 0. Text that is not a number throws NumberFormatException.
            int oldValue = subscriptionViewHolder.unreadCountView.getText().toString().isEmpty() ? 0 : Integer.valueOf(subscriptionViewHolder.unreadCountView.getText().toString());
            // The default of -1 and any zero count skip the animation. For example, text "3" with
            // a payload of 7 counts up through 4, 5 and 6 to 7 over 400 ms.
            int newValue = payload.getInt("CHILD_NEW_UNREAD_COUNT_KEY", -1);
            if (newValue > 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> subscriptionViewHolder.unreadCountView.setText(String.valueOf(animation.getAnimatedValue())));
                valueAnimator.start();
            }
            subscriptionViewHolder.bind(sub, imageLoader, selected);
        } else if (holder instanceof UntaggedSubscriptionViewHolder && item instanceof NavigationItem) {
            // Untagged rows pass the payload to the holder, which decides what to animate or
            // refresh.
            Subscription sub = ((NavigationItem) item).subscription;
            selected = navPreferences.getSelectedSubscriptionId().equals(sub.id);
            ((UntaggedSubscriptionViewHolder) holder).bindWithPayload(sub, imageLoader, selected, payload);
        } else if (holder instanceof TagViewHolder && item instanceof NavigationItem) {
            NavigationItem navItem = (NavigationItem) item;
            if (navPreferences.getSelectedTag().isEmpty() && navPreferences.getSelectedSubscriptionId().isEmpty()) {
                if (navPreferences.getDisplayMode() == 1) {
                    selected = context.getString(R.string.unread).equals(navItem.title);
                } else if (navPreferences.getDisplayMode() == 0) {
                    selected = context.getString(R.string.favorites).equals(navItem.title);
                } else {
                    selected = context.getString(R.string.all).equals(navItem.title);
                }
            } else {
                // Unlike the full bind, a NavigationItem that wraps a subscription is matched here
                // by subscription id, not by title.
                if (navItem.isUntaggedSubscription()) {
                    selected = navPreferences.getSelectedSubscriptionId().equals(navItem.subscription.id);
                } else if (!navPreferences.getSelectedTag().isEmpty() && navPreferences.getSelectedTag().equals(navItem.title)) {
                    selected = true;
                }
            }
            ((TagViewHolder) holder).bindWithPayload(navItem, selected, payload);
        }
        if (selected) {
            this.setSelectedPosition(position);
        }
    }

    /**
     * RecyclerView does not allow adapter notifications while it computes layout, so the call is
     * posted to run again afterwards. SubscriptionViewHolder.onUpdateDeferred is called first. The
     * diffResult must have been computed from the current items against newItems.
     */
    public final void updateItems(List<Object> newItems, DiffUtil.DiffResult diffResult) {
        if (recyclerView.isComputingLayout()) {
            SubscriptionViewHolder.onUpdateDeferred();
            recyclerView.post(() -> updateItems(newItems, diffResult));
        } else {
            // The list is swapped before dispatching, because the notifications lead to binds that
            // read items at the new positions.
            this.items = newItems;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (items.get(position) instanceof Subscription) {
            return 0;
        } else if (((NavigationItem) items.get(position)).isUntaggedSubscription()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Rebinding the stored position runs the selection checks in onBindViewHolder again. It uses
     * the same deferral as updateItems.
     */
    public final void restoreSelection() {
        if (recyclerView.isComputingLayout()) {
            SubscriptionViewHolder.onUpdateDeferred();
            recyclerView.post(this::restoreSelection);
        } else {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public final List<String> getPreloadItems(int position) {
        // Only subscriptions, plain or wrapped as untagged, give an icon URL. The header, tags and
        // null entries preload nothing.
        if (items == null) {
            return Collections.emptyList();
        } else {
            Object item = items.get(position);
            if (item == null) {
                return Collections.emptyList();
            } else if (item instanceof Subscription) {
                Subscription sub = (Subscription) item;
                return Collections.singletonList(sub.iconUrl);
            } else {
                if (item instanceof NavigationItem) {
                    NavigationItem navItem = (NavigationItem) item;
                    if (navItem.isUntaggedSubscription()) {
                        return Collections.singletonList(navItem.subscription.iconUrl);
                    }
                }
                return Collections.emptyList();
            }
        }
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // The preference is written only when the position changes, so repeated binds of the same
        // row do not rewrite it.
        if (navPreferences.getSelectedPosition() != position) {
            navPreferences.setSelectedPosition(position);
        }
    }
}
