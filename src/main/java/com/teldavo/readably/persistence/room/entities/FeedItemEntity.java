/*
 * One stored article row in feed_items, keyed by id and linked to its subscription by
 * subscriptionId; the DAO counts rows by their read and favorite flags.
 */
package com.teldavo.readably.persistence.room.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "feed_items")
public class FeedItemEntity {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String subscriptionId;
    public String title;
    public String author;
    public String link;
    public String content;
    public String fullContent;
    public String summary;
    public String excerpt;
    public long published;
    public boolean read;
    public boolean favorite;
}
