package com.teldavo.readably.ui.models;

import java.util.Objects;

/**
 * A subscription as the navigation list shows it; count is its unread or favorite count.
 */
public class Subscription {
    public String id;
    public String title;
    public String iconUrl;
    public int count;

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Subscription)) {
            return false;
        }
        Subscription other = (Subscription) object;
        // count takes part, so a changed count alone makes two rows differ in content.
        return Objects.equals(id, other.id) && Objects.equals(title, other.title)
            && Objects.equals(iconUrl, other.iconUrl) && count == other.count;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return Objects.hash(id, title, iconUrl, count);
    }
}
