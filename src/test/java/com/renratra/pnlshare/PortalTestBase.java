/*
 * Shared base for the tests. It starts PortalStub once per test class and, before each test,
 * points http.proxyHost and http.proxyPort at it, so the app's HTTP requests reach it whatever
 * host they name. idleUntil is the only way the tests wait; it runs the paused main looper while
 * background threads finish their requests. names and picturesShown read the list state, and
 * startMain returns an activity whose first load has ended. StartApp calls these helpers without
 * extending this class.
 */
package com.renratra.pnlshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renratra.pnlshare.bean.ArticleBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

/** Runs the stub portal in-process and points the JVM's proxy at it. */
public abstract class PortalTestBase {

    static HttpServer portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 lets the system choose a free port; useProxy reads it back.
        portal = PortalStub.start(0);
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop(0);
    }

    @Before
    public void useProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set again before each test, so a test that pointed the proxy elsewhere does not carry
        // that over.
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
    }

    /** Runs the main looper until done holds, for at most about ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so a true one returns at once; 500 steps of 20 ms give
        // about ten seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The sleep lets network threads progress, and idleFor then runs what they posted to
            // the main looper and moves its clock forward.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last check; a still-false condition fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Whether every row on screen shows its picture. */
    static boolean picturesShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView picture = list.getChildAt(i).findViewById(R.id.news);
            // Rows without a news view, such as the footer, count as done.
            if (picture != null && picture.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** The names of the articles in the list, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Skips the footer positions; this assumes there are no headers and that every other item
        // is an ArticleBean.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((ArticleBean) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** MainActivity started, with its first page loaded. */
    static MainActivity startMain() throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // The first load shows the spinner; false means that load ended, whether it succeeded or
        // failed.
        idleUntil(() -> !refresh.isRefreshing());
        return activity;
    }
}
