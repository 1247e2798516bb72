/*
 * One row of the subscriptions table: an id, a title and an icon URL, which the DAO reads into
 * Subscription models.
 */
package com.teldavo.readably.persistence.room.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "subscriptions")
public class SubscriptionEntity {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String title;
    public String iconUrl;
}
