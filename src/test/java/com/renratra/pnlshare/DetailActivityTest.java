/*
 * Checks the path from the main list to an article page and the page's own behaviour.
 * openSecondArticle is the shared setup: it loads the main list from the portal, taps a row,
 * checks the Intent that was recorded, and then builds DetailActivity from that Intent. The first
 * test covers the action bar, the progress dialog, the URL the WebView loads and link handling.
 * The second test covers which menu items finish the activity.
 */
package com.renratra.pnlshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends PortalTestBase {

    /** Taps the second row of the loaded list and starts what it asks for. */
    static DetailActivity openSecondArticle() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.mlistview)).getChildAt(1).findViewById(R.id.ly).performClick();
        // Robolectric records the Intent instead of launching it, so the activity has to be built
        // by hand from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("ID"));
        // setup() runs the whole create-to-resume sequence, so the page load has already started
        // when this returns.
        return Robolectric.buildActivity(DetailActivity.class, started).setup().get();
    }

    @Test
    public void tappedRowOpensItsArticlePage() throws Exception {
        DetailActivity detail = openSecondArticle();
        ActionBar bar = detail.getSupportActionBar();
        assertEquals("详细信息", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Picks the most recent dialog shown; the cast fails if that dialog is not a
        // ProgressDialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("页面加载中，请稍后..", shadowOf(dialog).getMessage());

        WebView web = detail.findViewById(R.id.webViewRewardContent);
        // The URL joins the ID extra 102 with uid=21; Robolectric's WebView only records it and
        // fetches nothing.
        assertEquals("http://wx.portal.example/article/detail?id=102&uid=21", shadowOf(web).getLastLoadedUrl());
        String link = "http://wx.portal.example/article/detail?id=105&uid=21";
        // True means the app's client handled the link itself, and the next assert shows it loaded
        // the link into the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Called by hand because the shadow never fires page callbacks; closing the dialog is the
        // expected reaction.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upArrowFinishesOtherItemsDoNot() throws Exception {
        DetailActivity detail = openSecondArticle();
        // clickMenuItem returns what onOptionsItemSelected returned, so false means any item other
        // than home is ignored.
        assertFalse(shadowOf(detail).clickMenuItem(android.R.id.copy));
        assertFalse(detail.isFinishing());
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
    }
}
