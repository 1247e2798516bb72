/*
 * Receives the navigation choices: a subscription, a tag name, or the all entry.
 */
package com.teldavo.readably.ui.controllers;

import com.teldavo.readably.ui.models.Subscription;

public interface NavigationListener {
    void onSubscriptionSelected(Subscription subscription);
    void onTagSelected(String tag);
    void onAllSelected();
}
