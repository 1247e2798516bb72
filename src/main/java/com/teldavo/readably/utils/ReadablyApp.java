/*
 * Sets up process-wide state when the app starts: a static instance, the analytics client, the
 * Room database that HomeActivity reads through getDatabase, and a copy of the article template
 * from the assets into internal storage.
 */
package com.teldavo.readably.utils;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.teldavo.readably.persistence.room.db.ReadablyDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import timber.log.Timber;

public class ReadablyApp extends Application {
    private static final String ARTICLE_TEMPLATE = "templates/html/article_template.html";
    private static ReadablyApp instance;
    private FirebaseAnalytics analytics;
    private ReadablyDatabase database;

    public static ReadablyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
        // allowMainThreadQueries lets the UI call the DAO synchronously; without it Room throws on
        // main-thread queries.
        database = Room.databaseBuilder(this, ReadablyDatabase.class, "readably.db").allowMainThreadQueries().build();
        // ArticleParser reads the article template from files/templates/html.
        File template = new File(getFilesDir(), ARTICLE_TEMPLATE);
        template.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(ARTICLE_TEMPLATE)) {
            // REPLACE_EXISTING overwrites the copy on each start, so the file matches the packaged
            // asset; a failed copy is logged and start-up continues.
            Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Timber.e(e, "could not copy the article template");
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public ReadablyDatabase getDatabase() {
        return database;
    }
}
