/*
 * Drives MainActivity against the portal through the JVM proxy. It checks the first page of five
 * rows with pictures, paging at the bottom of the list (5, 10, then 13 rows), pull-to-refresh
 * going back to page 1, an empty page that toasts, and failures that toast while later loads still
 * work. pull, volleyThreads and scrollToBottom stand in for gestures and state that Robolectric
 * cannot produce directly. Responses arrive on Volley threads, so every wait goes through
 * idleUntil. All tests share one portal and the JVM's system properties, so each test has to leave
 * them as it found them.
 */
package com.renratra.pnlshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.NetworkDispatcher;
import com.renratra.pnlshare.widget.listview.superListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PortalTestBase {

    /**
     * Page 1 in order; the portal serves PAGE_SIZE 5 articles a page.
     */
    static final List<String> PAGE_1 = Arrays.asList("港口新航线正式开通", "城市图书馆延长开放时间",
            "春季招聘会下周举行", "地铁三号线完成试运行", "本地茶叶出口量创新高");

    @Test
    public void startShowsFirstPageWithPictures() throws Exception {
        MainActivity activity = startMain();
        superListView list = activity.findViewById(R.id.mlistview);

        assertEquals("乐宝咨询", activity.getSupportActionBar().getTitle());
        assertEquals(PAGE_1, names(list));
        assertEquals(PAGE_1.get(1), ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Pictures arrive after the rows, so the test waits for them.
        idleUntil(() -> picturesShown(list));
        assertEquals(View.GONE, activity.findViewById(R.id.txtTip).getVisibility());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void scrollToBottomLoadsNextPages() throws Exception {
        // A baseline, because threads from earlier tests may still be alive.
        long threads = volleyThreads();
        MainActivity activity = startMain();
        superListView list = activity.findViewById(R.id.mlistview);
        // With a footer added, the last position's view is the footer itself, so its visibility
        // can be watched while the next page loads.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);

        scrollToBottom(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        idleUntil(() -> names(list).size() == 10);
        assertEquals(PAGE_1, names(list).subList(0, 5));
        assertEquals("老街改造方案公开征求意见", names(list).get(5));
        assertEquals(View.GONE, footer.getVisibility());

        scrollToBottom(list);
        // Page 3 runs from index 10 up to 13, the end of the article file, so only three rows are
        // added.
        idleUntil(() -> names(list).size() == 13);
        assertEquals("跨江大桥进入合龙阶段", names(list).get(12));
        // A Volley RequestQueue starts four NetworkDispatcher threads by default, so exactly four
        // more means pages and pictures shared a queue.
        assertEquals(threads + 4, volleyThreads()); // one request queue
        // Destroying the activity must stop that queue; otherwise the thread count never drops
        // back.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        idleUntil(() -> volleyThreads() == threads);
    }

    @Test
    public void pullToRefreshReplacesListWithFirstPage() throws Exception {
        MainActivity activity = startMain();
        superListView list = activity.findViewById(R.id.mlistview);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // Page 2 is loaded first, so the refresh has to shrink the list back to five rows.
        scrollToBottom(list);
        idleUntil(() -> names(list).size() == 10);

        pull(refresh);
        // pull only calls the listener, so true here means the activity's onRefresh sets the
        // spinner itself.
        assertTrue(refresh.isRefreshing());
        idleUntil(() -> !refresh.isRefreshing());
        assertEquals(PAGE_1, names(list));
    }

    @Test
    public void emptyPageToastsAndKeepsRows() throws Exception {
        MainActivity activity = startMain();
        superListView list = activity.findViewById(R.id.mlistview);
        // Loads pages 2 and 3; the next request is page 4, where from and to are both 13, so
        // "data" is empty.
        for (int rows : new int[] {10, 13}) {
            scrollToBottom(list);
            idleUntil(() -> names(list).size() == rows);
        }
        scrollToBottom(list);
        // Nothing changes in the list, so the toast is the only thing to wait for.
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("没有历史数据", ShadowToast.getTextOfLatestToast());
        assertEquals(13, names(list).size());
    }

    @Test
    public void failedRequestsToastAndTheListGoesOn() throws Exception {
        // Saved so the portal can be restored after the failures.
        String portalPort = System.getProperty("http.proxyPort");
        // A port that was just freed has no listener, so every request through the proxy is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        MainActivity activity = startMain();
        superListView list = activity.findViewById(R.id.mlistview);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // The first-page load at start fails, and the toast shows the exception.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ConnectException: Connection refused"));

        byte[] errorPage = "<html>502 Bad Gateway</html>".getBytes();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with HTML instead of JSON, so this time the reply itself fails and gives the
        // second toast.
        gateway.createContext("/", x -> { x.sendResponseHeaders(200, errorPage.length); x.getResponseBody().write(errorPage); x.close(); });
        gateway.start();
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        pull(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        gateway.stop(0);
        assertEquals(2, ShadowToast.shownToastCount());

        System.setProperty("http.proxyPort", portalPort);
        pull(refresh);
        // After a failed refresh, the next pull still fills the list.
        idleUntil(() -> names(list).size() == 5 && picturesShown(list));
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        scrollToBottom(list);
        // A failed next-page load toasts a third time.
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        System.setProperty("http.proxyPort", portalPort);
        scrollToBottom(list);
        idleUntil(() -> names(list).size() == 10);
        // Row 5 is the first of page 2, so the failed page was fetched again and not skipped.
        assertEquals("老街改造方案公开征求意见", names(list).get(5));
        idleUntil(() -> picturesShown(list)); // leaves no picture loading for the next test
    }

    /** Calls the listener that the layout calls when a pull ends (in an animation, which Robolectric does not run). */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout; this breaks if that name
        // changes.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Volley's network threads now running. */
    static long volleyThreads() {
        // Counts such threads across the whole JVM, not only those of this activity.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Shows the last row, then ends the scroll as the ListView does. */
    static void scrollToBottom(superListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        // setSelection only asks for the scroll; layout runs on the looper, so the test waits for
        // the last row to show.
        idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The idle state is what the list reacts to when deciding whether to load the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
