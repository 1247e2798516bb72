/*
 * Binds the header and tag rows and handles their taps. A tap on the row reports the header as
 * "all" or the tag by its title. A tap on the expander splices the tag's subscriptions into or out
 * of the adapter's item list directly, notifies the adapter of that range, and saves the expanded
 * tags in the adapter's NavigationPreferences.
 */
package com.teldavo.readably.ui.controllers;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldavo.readably.R;

import java.util.Set;

/**
 * The header row or a tag row: title and count; a tag's expander shows or hides its subscriptions.
 */
public class TagViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView countView;
    private final TextView expanderView;
    private final NavigationAdapter adapter;
    private NavigationItem item;

    public TagViewHolder(View itemView, NavigationAdapter adapter, NavigationListener listener) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.title);
        countView = itemView.findViewById(R.id.count);
        expanderView = itemView.findViewById(R.id.expander);
        itemView.setOnClickListener(view -> {
            if (item.isHeader) {
                listener.onAllSelected();
            } else {
                listener.onTagSelected(item.title);
            }
            adapter.notifyItemChanged(getAdapterPosition());
        });
        expanderView.setOnClickListener(view -> toggleExpanded());
    }

    public void bind(NavigationItem item, boolean selected) {
        this.item = item;
        titleView.setText(item.title);
        countView.setText(SubscriptionViewHolder.countLabel(item.unreadCount));
        // INVISIBLE keeps the expander's space on the header row.
        expanderView.setVisibility(item.isHeader ? View.INVISIBLE : View.VISIBLE);
        expanderView.setText(item.expanded ? "-" : "+");
        itemView.setActivated(selected);
    }

    public void bindWithPayload(NavigationItem item, boolean selected, Bundle payload) {
        // Animates first, because animateCount reads the old count from the label that bind
        // overwrites.
        SubscriptionViewHolder.animateCount(countView, payload);
        bind(item, selected);
    }

    private void toggleExpanded() {
        // Read before the list changes; the children sit right after this position.
        int position = getAdapterPosition();
        int childCount = item.subscriptions.size();
        Set<String> expandedTags = adapter.navPreferences.getExpandedTags();
        item.expanded = !item.expanded;
        if (item.expanded) {
            expandedTags.add(item.title);
            adapter.items.addAll(position + 1, item.subscriptions);
            adapter.notifyItemRangeInserted(position + 1, childCount);
        } else {
            expandedTags.remove(item.title);
            // Removes exactly the childCount rows after the tag, the ones the expand branch
            // inserted. Example: Tech at position 1 with two subscriptions inserts at 2 and 3, and
            // collapsing clears subList(2, 4).
            adapter.items.subList(position + 1, position + 1 + childCount).clear();
            adapter.notifyItemRangeRemoved(position + 1, childCount);
        }
        adapter.navPreferences.setExpandedTags(expandedTags);
        // Rebinds the rows that moved, so the selected one records its new position.
        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
    }
}
