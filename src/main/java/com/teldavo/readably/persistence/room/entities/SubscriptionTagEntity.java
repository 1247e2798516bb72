package com.teldavo.readably.persistence.room.entities;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * One tag that a subscription carries; a subscription without any is untagged.
 */
@Entity(tableName = "subscription_tags", primaryKeys = {"subscriptionId", "tag"})
public class SubscriptionTagEntity {
    // Both key parts must be non-null. The composite key means a subscription carries each tag at
    // most once.
    @NonNull
    public String subscriptionId = "";
    @NonNull
    public String tag = "";
}
