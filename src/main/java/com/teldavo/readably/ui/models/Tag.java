package com.teldavo.readably.ui.models;

/**
 * A tag as the navigation list shows it; count is the total of its subscriptions.
 */
public class Tag {
    public String name;
    /**
     * 0 as the DAO returns it.
     */
    public int count;
}
