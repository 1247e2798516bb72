/*
 * Binds a subscription row and holds the count helpers shared with the tag and untagged rows. bind
 * stores the subscription, so a tap reports whichever subscription the reused holder shows at that
 * moment. countLabel turns a count into its label, and animateCount reads that label back to
 * animate towards a new count.
 */
package com.teldavo.readably.ui.controllers;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.teldavo.readably.R;
import com.teldavo.readably.ui.models.Subscription;

import timber.log.Timber;

/**
 * A subscription row under an expanded tag: icon, title and count; a tap selects it.
 */
public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    /**
     * Package-private so UntaggedSubscriptionViewHolder can animate it.
     */
    final TextView unreadCountView;
    private final ImageView iconView;
    private Subscription subscription;

    public SubscriptionViewHolder(View itemView, NavigationAdapter adapter, NavigationListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        unreadCountView = itemView.findViewById(R.id.count);
        iconView = itemView.findViewById(R.id.icon);
        itemView.setOnClickListener(view -> {
            listener.onSubscriptionSelected(subscription);
            // Rebinds this row after the listener has handled the choice.
            adapter.notifyItemChanged(getAdapterPosition());
        });
    }

    public void bind(Subscription subscription, RequestBuilder<Drawable> imageLoader, boolean selected) {
        this.subscription = subscription;
        titleView.setText(subscription.title);
        unreadCountView.setText(countLabel(subscription.count));
        // The Glide request is tied to iconView, so a reused holder's earlier load is replaced by
        // this one.
        imageLoader.load(subscription.iconUrl).into(iconView);
        itemView.setActivated(selected);
    }

    /** An empty label stands for 0, as NavigationAdapter reads it back. */
    static String countLabel(int count) {
        return count == 0 ? "" : String.valueOf(count);
    }

    /** Animates countView from its label to the payload's new count, as NavigationAdapter does. */
    static void animateCount(TextView countView, Bundle payload) {
        // The label holds either nothing or digits, as countLabel and the animator write it, so an
        // empty label reads as 0.
        int oldValue = countView.getText().toString().isEmpty() ? 0 : Integer.valueOf(countView.getText().toString());
        int newValue = payload.getInt("CHILD_NEW_UNREAD_COUNT_KEY", -1);
        // A missing key gives -1, and a new count of 0 is not animated either; in both cases the
        // label is left to bind. Example: label 3 and payload 5 step the label 3, 4, 5 over 400
        // ms.
        if (newValue > 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(animation -> countView.setText(String.valueOf(animation.getAnimatedValue())));
            valueAnimator.start();
        }
    }

    public static void onUpdateDeferred() {
        Timber.w("navigation update deferred: the list is computing its layout");
    }
}
