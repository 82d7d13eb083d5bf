/*
 * Shows a grid of books from a local SQLite database, either for one category passed in by the
 * launching intent or for all categories, with a navigation drawer to switch category and a
 * floating button that toggles between name order and date order. Picking a drawer entry replaces
 * the content with a new PlaceholderFragment. Its onCreateView queries the books table, copies
 * every row into the static BookId table, and then pages that table into the GridView twenty items
 * at a time as the user scrolls to the end. Static fields carry state between the activity and the
 * fragment: the category arrays, sortIcon as the current order, numcat, numb and shownCount.
 * Tapping a book opens FullscreenActivity with its id when the network check passes, and
 * numberarabic turns every number shown into Arabic-Indic digits.
 */
package com.example.helloworld.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.helloworld.myapplication.com.rafed.imagecache.ImageLoader;

import java.io.IOException;

public class Main2Activity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static int countlist = 1;

    /**
     * Filled in onCreateView with one row per book in query order. Its seven columns are id, cover
     * URL, page count, title with optional volume, columns 9 and 8 of the book row, and the
     * category label.
     */
    public static String[][] BookId;
    /**
     * Replaced in onCreateView by an array of numb counters, each raised to 1 as its BookId row is
     * filled.
     */
    public static int[] bookstate = new int[25];
    static String[] catename;
    static String[] cateid;
    static String[] catenum;
    static String[] catenameandcount;

    /**
     * Number of categories given by the intent extra "cl"; it bounds the loop that builds
     * catenameandcount.
     */
    static int cl;
    static View v;
    static int PageCate = 0;
    /**
     * Number of BookId rows currently handed to the grid adapter; it is 0 before the first
     * DataLoad and never goes above numb.
     */
    static int shownCount = 0;
    /**
     * Category id of the selected drawer entry; "-1" lists every book and makes each row show its
     * category label.
     */
    public static String numcat;
    /**
     * Holds the highest category id while the labels are built, then the number of books the query
     * returned.
     */
    static int numb = 0;
    /**
     * Scroll position saved by DataLoad before the adapter is replaced, so setSelection can
     * restore it.
     */
    static int index = 0;
    static int top = 0;
    public static Typeface typeFace;
    String[] catename1 = new String[25];
    String[] cateid1 = new String[25];
    String[] catenum1 = new String[25];
    int sumbook = 0;
    public static Drawable arabicIcon, timeIcon, sortIcon;


    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // sortIcon starts null, so arabicIcon != sortIcon and the first list is ordered by name.
        arabicIcon = getResources().getDrawable(R.drawable.arabic);
        timeIcon = getResources().getDrawable(R.drawable.time);


        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        cl = intent.getIntExtra("cl",0);
        catename=new String[cl];
        cateid=new String[cl];
        catenum=new String[cl];
        catenameandcount = new String[cl];

        // These arrays replace the ones just allocated and must hold at least cl entries, or the
        // loop below throws.
        catename = intent.getStringArrayExtra("catename");
        cateid = intent.getStringArrayExtra("cateid");
        catenum = intent.getStringArrayExtra("catenum");

        for (int l=0;l<cl;l++) {
            // A name "X" with count "12" becomes "X (" followed by the two Arabic-Indic digits for
            // 12 and ")".
            catenameandcount[l] = catename[l] + " (" + numberarabic(catenum[l]) + ")";
        }


        // The layout must be set before the drawer fragment can be found by its id.
        setContentView(R.layout.activity_main2);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort();
            }
        });


    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Section numbers start at 1, so onSectionAttached maps them back to catename[position].
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    public void onSectionAttached(int number) {
        // number is the 1-based section number from newInstance, so the title becomes the name at
        // that drawer position.
        mTitle=catename[number-1];
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar();
        }
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Toggles between name and date ordering and reloads the list
    public void sort(){
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        // sortIcon alternates between arabicIcon (newest date first) and timeIcon (name ascending);
        // from null the first press picks arabicIcon. onCreateView reads sortIcon for the query.
        if (arabicIcon == sortIcon) {
            sortIcon = timeIcon;
        }
        else{
            sortIcon=arabicIcon;
        }

        fab2.setImageDrawable(sortIcon);

        // Rebuilds the fragment of the selected category so the query runs with the new order.
        this.onNavigationDrawerItemSelected(NavigationDrawerFragment.mCurrentSelectedPositionsend);
    }

    public static class PlaceholderFragment extends Fragment {
        public GridView lv;
        View rootView;
        int lastcontent = 0;


        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The section number travels in the arguments bundle, and onAttach reads it back to
            // set the activity title.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The font is loaded from assets each time a view is created and shared through the
            // static typeFace that every row reads.
            typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amiri.ttf");

            rootView = inflater.inflate(R.layout.fragment_main2, container, false);

            DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());


            try {
                // A createDataBase failure stops the fragment, while an openDataBase failure is
                // only printed and the readable database is still requested below.
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }

            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            SQLiteDatabase mydb;
            mydb = myDbHelper.getReadableDatabase();
            Cursor mcursor2;

            // The drawer's selected position, a static in NavigationDrawerFragment, indexes
            // cateid, so it must stay below cl.
            numcat = cateid[NavigationDrawerFragment.mCurrentSelectedPositionsend];

            lv = (GridView) rootView.findViewById(R.id.list);

            // Four queries cover all books or one category, each sorted by name ascending or by
            // date descending; the category id is bound as a parameter.
            if (numcat.equals("-1")) {
                if (arabicIcon!=sortIcon)
                    mcursor2 = mydb.rawQuery("SELECT * FROM books ORDER BY b_name asc", null);
                else
                    mcursor2 = mydb.rawQuery("SELECT * FROM books ORDER BY b_date desc", null);
            } else {
                if (arabicIcon!=sortIcon)
                    mcursor2 = mydb.rawQuery("SELECT * FROM books where b_cat=? ORDER BY b_name asc", new String[]{numcat});
                else
                    mcursor2 = mydb.rawQuery("SELECT * FROM books where b_cat=? ORDER BY b_date desc", new String[]{numcat});
            }
            Cursor mcursor3 = mydb.rawQuery("SELECT c_id,c_name FROM category ORDER BY c_id desc", null);
            // The category table needs at least one row with a numeric c_id, since the first row's
            // id is parsed without a check.
            mcursor3.moveToFirst();
            // The highest category id sizes the lookup table of category labels
            numb=Integer.parseInt(mcursor3.getString(0));
            String categoryLabels[] = new String[numb+1];
            // With ids 1 to 5, numb is 5 and the array holds 6 slots, leaving slot 0 unused. A
            // position past the last row makes getString throw, and the empty catch skips it.
            for (int numcount = 0; numcount < numb; numcount++) {
                try {
                    mcursor3.moveToPosition(numcount);
                    categoryLabels[Integer.parseInt(mcursor3.getString(0))] = "\u0641\u06cc "+mcursor3.getString(1);
                }catch (Exception err){}
            }


            // Both counters restart so a rebuilt fragment fills BookId from row 0 and pages from
            // the start.
            countlist = 0;
            shownCount = 0;

            numb = mcursor2.getCount();
            BookId = new String[numb][7];
            bookstate=new int[numb];
            // Each cursor row fills the next BookId row in query order. Column 0 is the id, column
            // 4 goes into the cover URL path, column 5 is the page count and column 1 is the
            // title.
            for (int numcount = 0; numcount < numb; numcount++) {
                mcursor2.moveToPosition(numcount);
                if ((countlist>0) && (bookstate[countlist-1]==0)) {
                    countlist=countlist-1;
                }
                BookId[countlist][0] = mcursor2.getString(0);
                Log.e("database", "1");
                BookId[countlist][1] = "http://books.example/Books/" + mcursor2.getString(4) + "/images/cover.jpg";
                BookId[countlist][2] = mcursor2.getString(5);
                BookId[countlist][3] = mcursor2.getString(1) + " ";
                // A volume value of "0" leaves the title as it is; any other value appends a label
                // and the number in Arabic-Indic digits.
                if (mcursor2.getString(6).equals("0")) {

                } else {
                    BookId[countlist][3] = BookId[countlist][3] + "جلد"
                            + numberarabic(mcursor2.getString(6));
                }
                BookId[countlist][4] = mcursor2.getString(9);
                BookId[countlist][5] = mcursor2.getString(8);
                // Column 3 must be a numeric category id no higher than the top id, or the lookup
                // throws; an id the label loop missed yields null.
                BookId[countlist][6] = categoryLabels[Integer.parseInt(mcursor2.getString(3))];
                bookstate[countlist] = bookstate[countlist] + 1;
                countlist = countlist + 1;
            }
            // All data now sits in BookId, so the cursors and the helper are closed before any row
            // is drawn.
            mcursor2.close();
            mcursor3.close();
            myDbHelper.close();

            countlist=countlist+1;
            shownCount = 0;
            // The first call shows up to 20 books and resets the saved scroll position.
            DataLoad();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Both this listener and the one set in DataLoad pass the grid position to
                // Clicked.
                Clicked(position);
            }
        });

        try {
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Load the next page once the end of the list is visible
                    if (totalItemCount > 0) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        // With 20 items and 8 visible from position 12, 12 + 8 equals 20, so the
                        // next page loads. Once all numb items are shown, DataLoad does nothing.
                        if (lastInScreen == totalItemCount) {
                            DataLoad();
                        }
                    }
                }


            });
        } catch (Exception err) {
        }


            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // The activity must be a Main2Activity; its title is set from this fragment's section
            // number.
            super.onAttach(activity);
            ((Main2Activity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        // Grows the shown list by up to 20 items and keeps the scroll position
        public void DataLoad() {
            // On the first page the scroll position is taken with a zero offset, since no earlier
            // page exists.
            if (shownCount == 0) {
                index = lv.getFirstVisiblePosition();
                v = lv.getChildAt(0);
                top = 0;
            }
            // For later pages the first visible item is saved, because setAdapter below sends the
            // grid back to the top.
            if (shownCount > 19) {

                index = lv.getFirstVisiblePosition();
                v = lv.getChildAt(0);
                top = (v == null) ? 0 : v.getTop();
            }
            String items[];

            if (shownCount < numb) {

                // With numb 45, successive calls show 20, 40, then 45 items, and further calls
                // change nothing.
                if ((shownCount + 20) <= numb) {
                    shownCount = shownCount + 20;
                } else {
                    shownCount = numb;
                }
                // The adapter only needs shownCount entries; getView takes content from BookId by
                // position, so these strings are never shown.
                items = new String[shownCount];
                for (int i = 0; i < items.length; i++) {
                    items[i] = "salam";
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        Clicked(position);
                    }
                });
                // A new adapter over all shown items replaces the old one each time, so every row
                // is rebuilt.
                MyAdapter adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1, R.id.textView1, items);
                lv.setAdapter(adapter);
                // Only pages after the first jump back to the item that was first visible before
                // the reload.
                if (shownCount > 19)
                    lv.setSelection(index);

            }
        }

        /**
         * Opens the book only when the connectivity check in MainActivity reports a connection;
         * otherwise it shows a short toast.
         */
        public void Clicked(int numsec) {
            if (MainActivity.PlaceholderFragment.CheckNetwork.isInternetAvailable(getActivity())) {
                Intent myIntent = new Intent(getActivity(), FullscreenActivity.class);
                // numsec is an adapter position below shownCount, so it is a valid BookId row.
                myIntent.putExtra("bookid", BookId[numsec][0]);
                startActivity(myIntent);
            } else {
                Toast.makeText(getActivity(), "خطأ في اتصال الشبكة", Toast.LENGTH_SHORT).show();
            }
        }

        private class MyAdapter extends ArrayAdapter<String> {

            public MyAdapter(Context context, int resource,
                             int textViewResourceId, String[] objects) {

                super(context, resource, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call and convertView is ignored, so each call
                // also starts a new image load.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View row = inflater.inflate(R.layout.list_item, parent, false);
                try {
                    TextView myTextView = (TextView) row.findViewById(R.id.textView1);
                    myTextView.setTypeface(typeFace);
                    myTextView = (TextView) row.findViewById(R.id.textView2);
                    myTextView.setTypeface(typeFace);
                    myTextView = (TextView) row.findViewById(R.id.textView3);
                    myTextView.setTypeface(typeFace);
                    myTextView = (TextView) row.findViewById(R.id.txt_page);
                    myTextView.setTypeface(typeFace);
                    myTextView = (TextView) row.findViewById(R.id.txt_number);
                    myTextView.setTypeface(typeFace);
                    myTextView = (TextView) row.findViewById(R.id.section_label);
                    myTextView.setTypeface(typeFace);

                    TextView tv = (TextView) row.findViewById(R.id.textView1);

                    tv.setText(BookId[position][3]);

                    tv = (TextView) row.findViewById(R.id.section_label);
                    // The category label is shown only when every category is listed; inside a
                    // single category it is removed from the layout.
                    if (numcat.equals("-1")) {
                        tv.setText(BookId[position][6]);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                    tv = (TextView) row.findViewById(R.id.textView2);
                    tv.setText(BookId[position][4]);
                    tv = (TextView) row.findViewById(R.id.textView3);
                    // Both the value from column 8 and the page count are shown in Arabic-Indic
                    // digits, the page count followed by a suffix letter.
                    tv.setText(numberarabic(BookId[position][5]));
                    tv = (TextView) row.findViewById(R.id.txt_page);
                    tv.setText(numberarabic(BookId[position][2]) + "ص");
                    tv = (TextView) row.findViewById(R.id.txt_number);
                    // The row number is 1-based, so position 0 shows as one.
                    tv.setText(numberarabic(String.valueOf(position + 1)));

                    ImageView iv = (ImageView) row.findViewById(R.id.imageView1);
                    // The cover URL built in onCreateView is handed to ImageLoader, which fills
                    // the image view.
                    ImageLoader imgLoader = new ImageLoader(getActivity());
                    imgLoader.DisplayImage(BookId[position][1], iv);


                    // lastcontent records the highest position drawn so far.
                    if (lastcontent < position)
                        lastcontent = position;
                } catch (Exception err) {
                    // A failing row is still returned, partly filled.
                    Toast.makeText(getActivity(), err.getMessage() + "VIEW:" + position, Toast.LENGTH_LONG).show();
                }
                return row;
            }
        }

    }

    // Replaces digits of any script with Arabic-Indic digits
    public static String numberarabic(String str) {
        // Character.isDigit accepts digits of any script, and Character.digit maps each to 0 to 9
        // for the table lookup. For example, "12a" becomes the Arabic-Indic one and two followed
        // by "a". str must not be null.
        StringBuilder result = new StringBuilder();
        char[] charmap = {'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669'};
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                result.append(charmap[Character.digit(str.charAt(i), 10)]);
            } else {
                result.append(str.charAt(i));
            }
        }
        return result.toString();

    }
}
