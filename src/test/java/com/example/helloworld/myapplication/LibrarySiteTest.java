/*
 * Robolectric tests of the paths that go over the network: MainActivity's refresh button,
 * ImageLoader's cover cache and the URL that FullscreenActivity loads. Each test runs against
 * LibrarySite, serving from the stubs folder. startSite starts a fresh server and stopSite stops
 * it, and some tests stop it early to cut the network. waitUntil, borrowed from MainActivityTest,
 * polls while idling the main looper, because downloads finish on background threads and post
 * their results back.
 */
package com.example.helloworld.myapplication;

import static com.example.helloworld.myapplication.MainActivityTest.page;
import static com.example.helloworld.myapplication.MainActivityTest.text;
import static com.example.helloworld.myapplication.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.helloworld.myapplication.com.rafed.imagecache.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;

import stubs.LibrarySite;

/** The jobs that reach the library site, with its stand-in in stubs/ running. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySiteTest {

    HttpServer site;

    @Before
    public void startSite() throws Exception {
        // Static state in MainActivity survives from one test to the next in the same JVM, so it
        // is reset before each activity is built.
        MainActivity.currentPage2 = -1;
        // The path is relative, so the tests must run from the folder that contains stubs. The
        // server binds port 80.
        site = LibrarySite.start(Paths.get("stubs"));
    }

    @After
    public void stopSite() {
        // Frees port 80 for the next test's server.
        site.stop(0);
    }

    @Test
    public void refreshStoresNewerBooksAndRebuildsOnTheSamePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        // Leaves the last page so the test can check that refresh keeps the current index instead
        // of moving.
        pager.setCurrentItem(3);
        activity.findViewById(R.id.fab).performClick();
        // The refresh runs off the main thread. The test takes UpdateLink turning to the newest
        // served date as the sign that it has finished.
        waitUntil(() -> "2025-04-01".equals(MainActivity.UpdateLink));

        assertEquals(3, pager.getCurrentItem());
        // Seven pages before the refresh (see MainActivityTest) are expected to become eight,
        // because one more category now has books.
        assertEquals(8, pager.getAdapter().getCount());
        // The stored per-category book counts must include the newly fetched books.
        Cursor cursor = MainActivity.db.rawQuery(
                "SELECT c_name, books FROM category WHERE c_id IN (6, 9) ORDER BY c_id", null);
        cursor.moveToFirst();
        assertEquals("الأدب 3", cursor.getString(0) + " " + cursor.getInt(1));
        cursor.moveToNext();
        assertEquals("الفلسفة 2", cursor.getString(0) + " " + cursor.getInt(1));

        // every page shows its cover, so none read a book slot it does not have
        for (int position = 7; position >= 0; position--) {
            // Walking down from the last page creates each page's fragment in turn, and with it a
            // cover load.
            pager.setCurrentItem(position);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView cover = page(activity, position).findViewById(R.id.imageView);
            waitUntil(() -> cover.getDrawable() != null);
        }
        // Position 0 is expected to hold the newly added category. It has two books, so the fourth
        // title slot stays empty.
        View added = page(activity, 0);
        assertEquals("\u0641\u06cc الفلسفة", text(added, R.id.section_label));
        assertEquals("الأسفار الأربعة جلد١", text(added, R.id.textView));
        assertEquals("الإشارات والتنبيهات ", text(added, R.id.textView3));
        assertEquals("", text(added, R.id.textView4));
    }

    @Test
    public void refreshWithoutTheSiteToastsAndKeepsThePages() throws Exception {
        // With the server down the refresh cannot connect, so the only expected effect is the
        // toast.
        site.stop(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        waitUntil(() -> "خطأ في اتصال الشبكة".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager pager = activity.findViewById(R.id.container);
        // The page count and position must match a plain start: 7 pages, on index 6.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        assertEquals("مجمع البيان ", text(page(activity, 6), R.id.textView));
    }

    @Test
    public void coverIsDownloadedOnceThenCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView missing = new ImageView(context);
        // No book lists the folder "none", so the server answers 404. ImageLoader's download then
        // throws, and this view is expected to stay empty.
        new ImageLoader(context).DisplayImage("http://books.example/Books/none/images/cover.jpg", missing);
        String url = "http://books.example/Books/kafi1/images/cover.jpg";
        ImageView view = new ImageView(context);
        new ImageLoader(context).DisplayImage(url, view);
        waitUntil(() -> view.getDrawable() != null);
        // Gives the failed download time to end, and the idle runs anything it posted, before the
        // empty view and the cache are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(missing.getDrawable());
        // Only the successful cover may be cached, under the URL's hashCode; leftover .tmp files
        // are not counted.
        assertEquals(1, context.getCacheDir().list((dir, name) -> !name.endsWith(".tmp")).length);

        // With the server gone, the next view can only get its bitmap from the cache. DisplayImage
        // sets that bitmap synchronously, so no waiting is needed.
        site.stop(0);
        ImageView again = new ImageView(context);
        new ImageLoader(context).DisplayImage(url, again);
        assertNotNull(again.getDrawable());
    }

    @Test
    public void bookScreenLoadsTheBookPageForBothForms() {
        // Both forms must give b_id 12, because FullscreenActivity keeps only what follows the
        // last '='.
        for (String bookid : new String[]{"12", "a--->view.php?type=c_fbook&b_id=12"}) {
            FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class,
                    new Intent().putExtra("bookid", bookid)).setup().get();
            // FullscreenActivity sets its WebView as the whole content, so the WebView is the
            // first child of android.R.id.content.
            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("http://books.library.example/view.php?type=c_fbook&b_id=12", shadowOf(web).getLastLoadedUrl());
        }
    }
}
