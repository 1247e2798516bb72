/*
 * Declares the Room database over the subscription, tag and feed item tables; Room generates the
 * implementation, and readablyDao gives access to its queries. Schema version 1, with no exported
 * schema file.
 */
package com.teldavo.readably.persistence.room.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.teldavo.readably.persistence.room.entities.FeedItemEntity;
import com.teldavo.readably.persistence.room.entities.SubscriptionEntity;
import com.teldavo.readably.persistence.room.entities.SubscriptionTagEntity;

@Database(entities = {SubscriptionEntity.class, SubscriptionTagEntity.class, FeedItemEntity.class}, version = 1, exportSchema = false)
public abstract class ReadablyDatabase extends RoomDatabase {
    public abstract ReadablyDAO readablyDao();
}
