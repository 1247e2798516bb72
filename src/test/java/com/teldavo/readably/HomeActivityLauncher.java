package com.teldavo.readably;

import com.teldavo.readably.ui.base.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, on a few sample subscriptions and prints the rows
 * of HomeActivity's list. Not part of the test run: mvn test -Dtest=HomeActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityLauncher {
    @Test
    public void launch() {
        // Seeds the rows before the activity starts, so its first resume already finds them.
        TestData.seed();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // rows idles the main looper first, so the printed counts are settled.
        for (String row : NavigationTest.rows(activity)) {
            System.out.println(row);
        }
    }
}
