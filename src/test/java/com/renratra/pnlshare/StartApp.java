/*
 * Starts whatever activity the manifest marks as the launcher, waits for its first page and
 * pictures, and then prints the action bar title and the article names. It sets no proxy and
 * starts no portal, so whoever runs it must provide them.
 */
package com.renratra.pnlshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part of the start (see README): not a test, so the default run leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so MainActivity is not named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        ListView list = activity.findViewById(R.id.mlistview);
        // These helpers assume the launcher layout has swipeRefresh and mlistview.
        PortalTestBase.idleUntil(() -> !refresh.isRefreshing());
        PortalTestBase.idleUntil(() -> PortalTestBase.picturesShown(list));

        // The cast fails if the launcher activity is not an AppCompatActivity.
        System.out.println(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        PortalTestBase.names(list).forEach(System.out::println);
    }
}
