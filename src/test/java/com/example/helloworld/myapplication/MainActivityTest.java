/*
 * Robolectric tests of MainActivity's start screen: one ViewPager page per category holding its
 * newest books, the next and previous buttons, opening books, and the menu. The static helpers
 * page, text and waitUntil are shared with LibrarySiteTest and Main2ActivityTest. start resets
 * MainActivity.currentPage2 before it builds the activity, because that static keeps its value
 * from one test to the next in the same JVM.
 */
package com.example.helloworld.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    ViewPager pager;

    @Before
    public void start() {
        MainActivity.currentPage2 = -1; // as in a new process
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.container);
    }

    /**
     * Finds a page through the tag that FragmentPagerAdapter gives its fragments,
     * "android:switcher:<pager id>:<position>". A page not yet created is not found, so callers
     * move the pager and idle the looper first.
     */
    static View page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper between checks so
     * that results posted from background threads are delivered. The final assert fails the test
     * if the condition never held.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startShowsOnePageEachCategoryOnTheLast() throws Exception {
        // Right after start, RafedLibJson in the files folder is expected to hold an empty book
        // list.
        assertEquals("{\"books\":[]}",
                new String(Files.readAllBytes(new File(activity.getFilesDir(), "RafedLibJson").toPath()), "UTF-8"));
        // Seven categories have books, so there are seven pages, and the pager opens on the last
        // one, index 6.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        View last = page(activity, 6);
        assertEquals("\u0641\u06cc القرآن وعلومه", text(last, R.id.section_label));
        assertEquals("مجمع البيان ", text(last, R.id.textView));
        assertEquals("الطبرسي", text(last, R.id.textView2));
        assertEquals("٢٠٢٤-٠٩-٣٠", text(last, R.id.textView6));
        assertEquals("٥١٢ص", text(last, R.id.txt_page));
        // txt_num counts from the last page: position 6 of 7 shows 1, and position 0 shows 7.
        assertEquals("١", text(last, R.id.txt_num));
        assertEquals("البرهان في علوم القرآن ", text(last, R.id.textView3));
        assertEquals("٢٠٢٤-٠٣-٢١", text(last, R.id.textView7));
        assertEquals("أسباب النزول ", text(last, R.id.textView4));
        assertEquals("تفسير القرآن جلد٢", text(last, R.id.textView5));

        // a category with two books leaves the other slots empty
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = page(activity, 0);
        assertEquals("\u0641\u06cc الأخلاق", text(first, R.id.section_label));
        assertEquals("جامع السعادات ", text(first, R.id.textView3));
        assertEquals("", text(first, R.id.textView4));
        assertEquals("٧", text(first, R.id.txt_num));
    }

    @Test
    public void nextAndPreviousMoveAndHideAtTheEnds() {
        // On the last page next is hidden. previous moves back one page and shows next again, and
        // at page 0 previous is hidden.
        View next = activity.findViewById(R.id.imageButton2);
        View previous = activity.findViewById(R.id.imageButton3);
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(6, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void bookOpensOnlineAndToastsOffline() {
        View last = page(activity, 6);
        // The cover opens the page's first book, b_id 5. The second title, textView3, passes the
        // further-books form, which FullscreenActivity cuts at the last '='.
        last.findViewById(R.id.imageView).performClick();
        assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("bookid"));
        last.findViewById(R.id.textView3).performClick();
        Intent further = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), further.getComponent().getClassName());
        assertEquals("a--->view.php?type=c_fbook&b_id=4", further.getStringExtra("bookid"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, clicking a title must start nothing and show the network-error
        // toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        last.findViewById(R.id.textView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("خطأ في اتصال الشبكة", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoAndMenuOpenAbout() {
        // The logo and the about menu item must both start about.
        activity.findViewById(R.id.ImageAbout).performClick();
        assertEquals(about.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(about.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuStartsCategoriesAndExits() {
        shadowOf(activity).clickMenuItem(R.id.action_category);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        // cl is the array length: the all-books entry plus seven categories. cateid uses -1 for
        // all-books, and catenum holds the counts as strings, with 22 = 5+4+3+3+3+2+2.
        assertEquals(8, intent.getIntExtra("cl", 0));
        assertArrayEquals(new String[]{"\u0627\u0644\u062c\u0645\u06cc\u0639", "القرآن وعلومه", "الحديث", "الفقه",
                "العقائد", "التاريخ", "الأدب", "الأخلاق"}, intent.getStringArrayExtra("catename"));
        assertArrayEquals(new String[]{"-1", "1", "2", "3", "4", "5", "6", "7"}, intent.getStringArrayExtra("cateid"));
        assertArrayEquals(new String[]{"22", "5", "4", "3", "3", "3", "2", "2"}, intent.getStringArrayExtra("catenum"));

        // The exit item is expected to call System.exit(0). This SecurityManager lets every other
        // check pass but turns an exit into an exception, so the test JVM keeps running and the
        // status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            fail("exit did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps exit from being blocked in later tests.
            System.setSecurityManager(null);
        }
        // The exception ends the menu handler at the exit call, so finishing must already have
        // been requested before it.
        assertTrue(activity.isFinishing());
    }
}
