/*
 * Robolectric tests of Main2Activity: the drawer list, the book grid that loads more as you
 * scroll, the sort toggle, and opening a book. start builds the activity from the intent that
 * MainActivity's category menu item sends, so the extras are the ones used in the app. It then
 * takes the drawer's ListView, the root view of NavigationDrawerFragment. grid() idles the main
 * looper before each lookup so that any posted updates to the grid have run first.
 */
package com.example.helloworld.myapplication;

import static com.example.helloworld.myapplication.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    Main2Activity activity;
    ListView drawer;

    // started the way MainActivity's menu starts it
    @Before
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_category);
        activity = Robolectric.buildActivity(Main2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The fragment's root view is the ListView built in its onCreateView.
        drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    GridView grid() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list);
    }

    View row(int position) {
        // Builds a detached row from the adapter without a recycled view, so any position can be
        // checked whatever is on screen.
        return grid().getAdapter().getView(position, null, grid());
    }

    @Test
    public void allBooksPageTwentyAtATime() {
        // Eight rows: the all-books entry first, then the seven categories, each label carrying
        // its count.
        assertEquals(8, drawer.getCount());
        assertEquals("\u0627\u0644\u062c\u0645\u06cc\u0639 (٢٢)", drawer.getItemAtPosition(0));
        assertEquals("القرآن وعلومه (٥)", drawer.getItemAtPosition(1));
        assertEquals("الأخلاق (٢)", drawer.getItemAtPosition(7));

        // The all-books grid first shows 20 of the 22 books. Selecting the last loaded row, 19, is
        // expected to load the remaining 2.
        assertEquals(20, grid().getCount());
        View first = row(0);
        assertEquals("أسباب النزول ", text(first, R.id.textView1));
        assertEquals("\u0641\u06cc القرآن وعلومه", text(first, R.id.section_label));
        assertEquals("١", text(first, R.id.txt_number));
        grid().setSelection(19);
        assertEquals(22, grid().getCount());
    }

    @Test
    public void categoryShowsItsBooksAndSortToggles() {
        // Row 1 is the first category. The click goes through selectItem and the host's callback.
        shadowOf(drawer).performItemClick(1);
        assertEquals(5, grid().getCount());
        View row = row(2);
        assertEquals("تفسير القرآن جلد١", text(row, R.id.textView1));
        assertEquals("الطبري", text(row, R.id.textView2));
        assertEquals("٢٠٢٣-٠١-١٠", text(row, R.id.textView3));
        assertEquals("٤٢٠ص", text(row, R.id.txt_page));
        assertEquals("٣", text(row, R.id.txt_number));
        // Inside a single category the category label is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.section_label).getVisibility());

        FloatingActionButton sort = activity.findViewById(R.id.fab2);
        // The first click switches to the order shown by arabicIcon and puts a different book
        // first; a second click restores the first order and timeIcon.
        sort.performClick();
        assertSame(Main2Activity.arabicIcon, sort.getDrawable());
        assertEquals("مجمع البيان ", text(row(0), R.id.textView1));
        // Rebuilding the options menu is expected to set the action bar title to the chosen
        // category.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("القرآن وعلومه", activity.getSupportActionBar().getTitle());
        sort.performClick();
        assertSame(Main2Activity.timeIcon, sort.getDrawable());
        assertEquals("أسباب النزول ", text(row(0), R.id.textView1));
    }

    @Test
    public void bookOpensOnlineAndToastsOffline() {
        shadowOf(grid()).performItemClick(0);
        // The first row of the all-books grid carries b_id 3, passed as a string.
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("bookid"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same click must start nothing and show the network-error
        // toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(grid()).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("خطأ في اتصال الشبكة", ShadowToast.getTextOfLatestToast());
    }
}
