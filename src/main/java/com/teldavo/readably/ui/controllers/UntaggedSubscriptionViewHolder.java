/*
 * Binds an untagged subscription row at the top level. With a change payload it first animates the
 * count from the current label, then bind sets the final values, in the same order as
 * TagViewHolder.
 */
package com.teldavo.readably.ui.controllers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.teldavo.readably.ui.models.Subscription;

/**
 * A subscription without a tag, at the list's top level.
 */
public class UntaggedSubscriptionViewHolder extends SubscriptionViewHolder {
    public UntaggedSubscriptionViewHolder(View itemView, NavigationAdapter adapter, NavigationListener listener) {
        super(itemView, adapter, listener);
    }

    public void bindWithPayload(Subscription subscription, RequestBuilder<Drawable> imageLoader, boolean selected, Bundle payload) {
        animateCount(unreadCountView, payload);
        bind(subscription, imageLoader, selected);
    }
}
