/*
 * Shows the newest books of each category as swipeable pages and refreshes the local SQLite
 * catalogue from the library site. onCreate copies a bundled JSON resource to private storage on
 * first launch, opens the database through DataBaseHelper and calls sqliteread, which fills the
 * static booksarr, page, bookstate and category arrays and then builds the ViewPager. Each
 * PlaceholderFragment reads those static arrays by its position, so sqliteread must finish before
 * the pager asks for pages. The floating button starts NetCheck, whose download hands JSON to
 * jsonsave; jsonsave writes books and category counts to the database and calls sqliteread again,
 * keeping the current page.
 */
package com.example.helloworld.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.helloworld.myapplication.com.rafed.imagecache.ImageLoader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Static so the nested fragment and task classes can reach the database without a reference to
     * the activity.
     */
    public static DataBaseHelper mydatabasehelper;
    public static SQLiteDatabase db;
    public static Typeface typeFace;
    /**
     * Static so PageListener, a static class, can show or hide the next and previous buttons.
     */
    public static ImageButton imgbtn1, imgbtn2;
    /**
     * Index of the last filled page slot while sqliteread runs; afterwards it holds the page count
     * that the adapter returns.
     */
    public static int countlist = -1;
    /**
     * One row per page slot; columns 0 to 6 describe the newest book of a category and each group
     * of three from 7 to 15 describes one further book.
     */
    public static String[][] booksarr=new String[25][22];
    public static String[] page=new String[25];
    /**
     * Number of books filled into each slot, from 0 to 4; the fragment shows one book row per unit
     * and nothing when it is 0.
     */
    public static int[] bookstate=new int[25];
    /**
     * Index 0 holds the all-books entry and indexes 1 onward hold the listed categories; these are
     * passed to Main2Activity.
     */
    public static String [] catename=new String[25], cateid=new String[25], catenum=new String[25];
    /**
     * Newest b_date in the books table, sent as the date parameter of the update request.
     */
    public static String UpdateLink;

    public static Boolean booksLoaded= false;
    /**
     * Page to reopen after a rebuild; -1 means none has been chosen yet, and sqliteread then opens
     * the last page.
     */
    public static int currentPage2=-1;
    public static int totalPages;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        typeFace=Typeface.createFromAsset(this.getAssets(), "fonts/amiri.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The FIRSTRUN flag is written only after FirstRun returns, so a crash while copying
        // repeats the copy on the next launch.
        final SharedPreferences pre = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pre.edit();

        boolean FirstRun = pre.getBoolean("FIRSTRUN", true);


        if (FirstRun){
            FirstRun();
            editor.putBoolean("FIRSTRUN", false);
            editor.commit();
        }

        imgbtn1 = (ImageButton) findViewById(R.id.imageButton2);
        imgbtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                nextPage();
            }
        });

       imgbtn2 = (ImageButton) findViewById(R.id.imageButton3);
       imgbtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                previousPage();
            }
        });

        ImageView imgvabout = (ImageView) findViewById(R.id.ImageAbout);
       imgvabout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent myIntent = new Intent(MainActivity.this, about.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

       // The database must be created and opened before sqliteread, which queries it immediately.
       mydatabasehelper = new DataBaseHelper(this);
        try {
            mydatabasehelper.createDataBase();
        } catch (IOException ioe) {
            // A failure to create the database stops the app, since every page is built from it.
            throw new Error("Unable to create database");
        }
        try {
            mydatabasehelper.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();

        }
        db = mydatabasehelper.getReadableDatabase();
        // Builds the pages and the pager; the button listeners set above only make sense once the
        // pager has an adapter.
        sqliteread();

        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(getResources().getColor(R.color.backcolor));

    }


    /**
     * Copies the raw json resource into the private file RafedLibJson; lines are joined without
     * line breaks, which leaves JSON content unchanged.
     */
    public void FirstRun(){

        InputStream inputStream = getResources().openRawResource(R.raw.json);
        String tContents = "";
        StringBuffer stringBuffer = new StringBuffer();

        try {
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
                String inputString;

                while ((inputString = inputReader.readLine()) != null) {
                    stringBuffer.append(inputString);
                }
                inputReader.close();
            } catch (IOException e) {
                e.printStackTrace();

            }

            tContents = stringBuffer.toString();
            try {
            // A read error above is only printed, so whatever was read so far, possibly nothing,
            // is still written.
            String filename = "RafedLibJson";
            FileOutputStream outputStream;

            try {
                outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                outputStream.write(tContents.getBytes());
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Only the settings item returns true here; the about and category branches start their
     * activity and then return whatever the superclass returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean retour;

        if (id == R.id.action_settings) {
            // Finishes the activity and then ends the whole process.
            finish();
            System.exit(0);
            retour = true;
        } else {
            if (id == R.id.action_about) {
                Intent myIntent = new Intent(MainActivity.this, about.class);
                MainActivity.this.startActivity(myIntent);

            } else if (id == R.id.action_category){

                Intent myIntent = new Intent(MainActivity.this, Main2Activity.class);
                myIntent.putExtra("catename", catename);
                myIntent.putExtra("cateid", cateid);
                myIntent.putExtra("catenum", catenum);
                // cl is the array length, one more than the number of listed categories because
                // index 0 is the all-books entry.
                myIntent.putExtra("cl", catenum.length);
                MainActivity.this.startActivity(myIntent);
            }
            retour = super.onOptionsItemSelected(item);
        }

        return retour;
    }




    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private ImageLoader imgLoader;

        public PlaceholderFragment() {
        }
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is kept in the arguments bundle so the framework can restore it
            // when it recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Fills the page from the static arrays for slot section number minus 1; when sqliteread
         * has not yet run, or the slot holds no books, the inflated layout is returned empty.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            final int numsec;

            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            TextView myTextView = (TextView) rootView.findViewById(R.id.txt_page);
            myTextView.setTypeface(typeFace);
            TextView myTextView1 = (TextView) rootView.findViewById(R.id.txt_num);
            myTextView1.setTypeface(typeFace);

            TextView myTextView2 = (TextView) rootView.findViewById(R.id.textView);
            myTextView2.setTypeface(typeFace);

            TextView myTextView3 = (TextView) rootView.findViewById(R.id.textView2);
            myTextView3.setTypeface(typeFace);

            TextView myTextView12 = (TextView) rootView.findViewById(R.id.textView3);
            myTextView12.setTypeface(typeFace);

            TextView myTextView22 = (TextView) rootView.findViewById(R.id.textView4);
            myTextView22.setTypeface(typeFace);

            TextView myTextView13 = (TextView) rootView.findViewById(R.id.textView5);
            myTextView13.setTypeface(typeFace);
            TextView myTextView23 = (TextView) rootView.findViewById(R.id.textView6);
            myTextView23.setTypeface(typeFace);
            TextView myTextView14 = (TextView) rootView.findViewById(R.id.textView7);
            myTextView14.setTypeface(typeFace);
            TextView myTextView24 = (TextView) rootView.findViewById(R.id.textView8);
            myTextView24.setTypeface(typeFace);
            TextView myTextView15 = (TextView) rootView.findViewById(R.id.textView9);
            myTextView15.setTypeface(typeFace);

            TextView myTextView5 = (TextView) rootView.findViewById(R.id.section_label);
            myTextView5.setTypeface(typeFace);
            // Any exception while filling, such as a null field reaching numberarabic, is printed
            // and leaves the remaining views untouched.
            if (booksLoaded) {
                try {

                    numsec = getArguments().getInt(ARG_SECTION_NUMBER) - 1;

                    // Each further level needs one more book in the slot: 1 shows the newest book,
                    // 2 adds the row from columns 7 to 9, 3 adds columns 10 to 12 and 4 adds
                    // columns 13 to 15.
                    if (bookstate[numsec]>0) {
                        textView.setText(booksarr[numsec][0]);
                        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Column 1 holds the newest book's id.
                                Clicked(numsec, 1);
                            }
                        });

                        textView = (TextView) rootView.findViewById(R.id.textView);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Clicked(numsec, 1);
                            }
                        });

                        textView.setText(numberarabic(booksarr[numsec][4]));

                        textView = (TextView) rootView.findViewById(R.id.txt_num);
                        // Pages are numbered from the end: with 3 pages, slot 0 shows 3 and slot 2
                        // shows 1.
                        textView.setText(numberarabic(String.valueOf(countlist - numsec)));
                        textView = (TextView) rootView.findViewById(R.id.txt_page);
                        // Shows the page count in Arabic-Indic digits with a fixed character
                        // appended.
                        textView.setText(numberarabic(page[numsec]) + "\u0635");
                        textView = (TextView) rootView.findViewById(R.id.textView2);
                        textView.setText(booksarr[numsec][5]);
                        textView = (TextView) rootView.findViewById(R.id.textView6);
                        textView.setText(numberarabic(booksarr[numsec][6]));
                        if (bookstate[numsec] > 1) {
                            textView = (TextView) rootView.findViewById(R.id.textView3);
                            textView.setText(numberarabic(booksarr[numsec][8]));
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Column 7 holds the view.php link built for the second book,
                                    // not a bare id, and that string is what FullscreenActivity
                                    // receives.
                                    Clicked(numsec, 7);
                                }
                            });

                            textView = (TextView) rootView.findViewById(R.id.textView7);
                            textView.setText(numberarabic(booksarr[numsec][9]));

                            if (bookstate[numsec] > 2) {
                                textView = (TextView) rootView.findViewById(R.id.textView4);
                                textView.setText(numberarabic(booksarr[numsec][11]));
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Clicked(numsec, 10);
                                    }
                                });

                                textView = (TextView) rootView.findViewById(R.id.textView8);
                                textView.setText(numberarabic(booksarr[numsec][12]));
                                if (bookstate[numsec] > 3) {
                                    textView = (TextView) rootView.findViewById(R.id.textView5);
                                    textView.setText(numberarabic(booksarr[numsec][14]));
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Clicked(numsec, 13);
                                        }
                                    });

                                    textView = (TextView) rootView.findViewById(R.id.textView9);
                                    textView.setText(numberarabic(booksarr[numsec][15]));
                                }}}
                        // Column 2 holds the cover URL built from the book's folder in sqliteread.
                        imgLoader = new ImageLoader(getActivity());
                        String image_url=booksarr[numsec][2];
                        imgLoader.DisplayImage(image_url, imageView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return rootView;
        }

        /**
         * Replaces each character for which Character.isDigit is true with the Arabic-Indic digit
         * of the same value and keeps all others, so "12 " becomes "١٢ "; a null argument throws.
         */
        public String numberarabic(String str){
            char[] arabicDigits = {'\u0660', '\u0661', '\u0662',
                    '\u0663', '\u0664', '\u0665',
                    '\u0666', '\u0667', '\u0668',
                    '\u0669'};

            StringBuilder sb = new StringBuilder();


            for (int i = 0; i < str.length(); ++i) {
                if (Character.isDigit(str.charAt(i))) {
                    sb.append(arabicDigits[Character.digit(str.charAt(i), 10)]);
                } else {
                    sb.append(str.charAt(i));
                }
            }

            return sb.toString();
        }


        /**
         * Opens FullscreenActivity with booksarr[numsec][i] as bookid only when a network is
         * connected; otherwise shows a short error toast.
         */
        public void Clicked(int numsec, int i){
            if (CheckNetwork.isInternetAvailable(getActivity())){

                Intent myIntent = new Intent(getActivity(), FullscreenActivity.class);

                myIntent.putExtra("bookid", booksarr[numsec][i]);
                startActivity(myIntent);
            }
            else Toast.makeText(getActivity(), "خطأ في اتصال الشبكة", Toast.LENGTH_SHORT).show();

        }

        public static class CheckNetwork {

            private static final String TAG = CheckNetwork.class.getSimpleName();

            /**
             * Returns true only when an active network exists and reports itself connected; this
             * does not test that any server is reachable.
             */
            public static boolean isInternetAvailable(Context context) {
                NetworkInfo info = ((ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                if (info == null) {
                    Log.d(TAG, "no internet connection");
                    return false;
                } else {
                    if(info.isConnected()) {
                        Log.d(TAG, " internet connection available...");
                        return true;
                    } else {
                        Log.d(TAG, " internet connection");
                        return false;
                    }

                }
            }
        }


    }

    /**
     * Runs the update: onPreExecute starts the JSON download, shows a progress dialog, and the
     * background step checks that the library site answers, dismissing the dialog when done.
     */
    public class NetCheck extends AsyncTask<String,String,Boolean> {
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute(){
            // The download starts before, and regardless of, the connectivity result; its outcome
            // reaches jsonsave independently of this task.
            new ReadJSONFeedTask().execute("http://books.library.example/out.php?type=latest&date="+MainActivity.UpdateLink);
            super.onPreExecute();
            nDialog = new ProgressDialog(MainActivity.this);
            nDialog.setTitle("تحديث");
            nDialog.setMessage("انتظر..");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
        }
        /**
         * Returns true only for an HTTP 200 from the site; no network, another status, or an I/O
         * error all give false.
         */
        @Override
        protected Boolean doInBackground(String... args){
        /*
         * Gets current device state and checks for working internet connection by contacting the library site.
         */

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL("http://www.library.example");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect step is limited to 3000 ms.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    if (urlc.getResponseCode() == 200) {
                        urlc.disconnect();
                        return true;
                    } else {
                        urlc.disconnect();
                        return false;
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean connected){

            // The dialog is dismissed in both branches; only a failed check adds the toast.
            if(connected){
                nDialog.dismiss();
            }
            else{
                nDialog.dismiss();
                Toast.makeText(getApplicationContext(), "خطأ في اتصال الشبكة", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Downloads the feed off the UI thread and then passes the text to jsonsave on the UI
         * thread, where the database and pager are touched.
         */
        private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {

            protected String doInBackground(String... urls) {
                return readJSONFeed(urls[0]);
            }
            protected void onPostExecute(String result) {
                jsonsave(result);
            }

        }

        /**
         * Parses the feed, upserts each book, bumps or creates its category, then rebuilds the
         * pages while keeping the current page.
         */
        public void jsonsave(String result){
            try{
                // Wrapping in brackets lets the text be parsed as an array whose first element is
                // the feed object; an empty download gives "[]", which throws at getJSONObject(0)
                // and skips all inserts, though the pages are still rebuilt.
                result="["+result+"]";

                JSONObject mainObject = new JSONArray(result).getJSONObject(0);
                JSONArray mainArray = mainObject.getJSONArray("books");
                for(int i = 0; i < mainArray.length(); i++) {
                    JSONObject b = mainArray.getJSONObject(i);
                    try {
                        String sqlb="INSERT or replace INTO books VALUES(?,?,?,?,?,?,?,?,?,?,?)";
                        // The eleven values are positional, so the column order of the books table
                        // fixes what sqliteread reads: 0 id, 1 name, 4 folder, 5 pages, 6 part, 8
                        // date, 9 author name.
                        db.execSQL(sqlb, new Object[]{b.getString("b_id"),
                                b.getString("b_name"), b.getString("b_nickname"),
                                b.getString("b_cat"), b.getString("b_folder"), b.getString("b_pages"),
                                b.getString("b_part"), b.getString("b_rel"), b.getString("b_date"),
                                b.getString("authName"), b.getString("authNickname")});



                        // An error in one book is caught inside the loop, so the remaining books
                        // are still processed.
                        String books="";
                        try{
                            Cursor mcursor = db.rawQuery("SELECT books FROM category where c_id=?", new String[]{b.getString("b_cat")});
                            mcursor.moveToFirst();
                            // When the category row is missing, moveToFirst fails and getString
                            // throws, which sends control to the catch that creates the category.
                            books=String.valueOf(Integer.parseInt(mcursor.getString(0))+1);
                            mcursor.close();
                            sqlb="update category set books=? where c_id=?";
                            db.execSQL(sqlb, new Object[]{Integer.valueOf(books), b.getString("b_cat")});
                        }
                        catch(Exception e){

                            // A new category takes c_order from the current highest value and gets
                            // 0 and 1 in its fixed columns; c_name comes from the book object.
                            Cursor mcursor = db.rawQuery("SELECT c_order FROM category ORDER BY c_order desc limit 1", null);
                            mcursor.moveToFirst();
                            sqlb="INSERT or replace INTO category VALUES(?,?,'0','0',?,'1','1')";
                            db.execSQL(sqlb, new Object[]{b.getString("b_cat"),
                                    b.getString("c_name"), mcursor.getString(0)});
                            mcursor.close();

                        }

                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Saving the position first lets sqliteread reopen the same page instead of the last
            // one.
            currentPage2=mViewPager.getCurrentItem();
            sqliteread();
        }

        /**
         * Returns the body with lines joined and no line breaks; on any status other than 200 or
         * on an exception it returns what was read so far, usually an empty string.
         */
        public String readJSONFeed(String URL) {
            StringBuilder stringBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(URL);
            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                } else {
                    Log.e("JSON", "Failed to download file");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }

       }



    /**
     * Rebuilds every page slot and category array from the database and installs a new pager
     * adapter; it relies on db being open and is called from onCreate and after each update.
     */
    public void sqliteread(){


        Cursor mcursorb = null;
        int categoryCount;

        // Categories are taken in descending c_order here, so the category with the lowest c_order
        // ends up in the last slot, which is the page opened first.
        Cursor mcursor = db.rawQuery("SELECT * FROM category WHERE books>0 ORDER BY c_order desc", null);
        countlist = -1;
        categoryCount=mcursor.getCount();
        // Sized one larger than the category count to hold the all-books entry at index 0.
        catename= new String[categoryCount+1];
        cateid= new String[categoryCount+1];
        catenum= new String[categoryCount+1];
        for(int numcount=0; numcount<categoryCount; numcount++ ){
            try {
                mcursor.moveToPosition(numcount);
                 // At most the four newest books of the category, the first for the large display
                 // and three for the list below it.
                 mcursorb = db.rawQuery("SELECT * FROM books where b_cat=? ORDER BY b_date desc limit 4", new String[]{mcursor.getString(0)});
                mcursorb.moveToFirst();
                // Trace: if the previous category filled no book, its slot is taken again, so with
                // categories A (2 books), B (0 books) and C (1 book) the slots end as A in 0 and C
                // in 1.
                countlist++;
                // reuse the slot when the previous category got no books
                if (countlist > 0 && bookstate[countlist - 1] == 0) countlist = countlist - 1;
                bookstate[countlist] = 0;

                // newest book of the category: title, id, cover, pages, name, author, date
                booksarr[countlist][0]="\u0641\u06cc "+ mcursor.getString(1);
                // When the category has no books, this getString throws before bookstate grows,
                // leaving the slot at 0 so the next category reuses it.
                booksarr[countlist][1]=mcursorb.getString(0);
                booksarr[countlist][2]="http://books.library.example/Books/"+mcursorb.getString(4)+"/images/cover.jpg";
                booksarr[countlist][3]=" page"+mcursorb.getString(5);
                page[countlist]=mcursorb.getString(5);
                booksarr[countlist][4]=mcursorb.getString(1) +" ";
                if(!mcursorb.getString(6).equals("0"))booksarr[countlist][4]+="جلد"+mcursorb.getString(6);
                booksarr[countlist][5]=mcursorb.getString(9);
                booksarr[countlist][6]=mcursorb.getString(8);
                // The newest book counts as one.
                bookstate[countlist]++;

                // up to three further books: link, name, date
                for(int j=0; j<3 ; j++) {
                    // Past the last row moveToNext leaves the cursor out of range and getString
                    // throws; the catch ends the loop, so bookstate equals the number of books
                    // filled, for example 2 for a category with two books.
                    mcursorb.moveToNext();
                    booksarr[countlist][j*3+7]="a--->view.php?type=c_fbook&b_id="+mcursorb.getString(0);
                    booksarr[countlist][j*3+8]=mcursorb.getString(1) +" ";
                    if(!mcursorb.getString(6).equals("0"))booksarr[countlist][j*3+8]+="جلد"+mcursorb.getString(6);
                    booksarr[countlist][j*3+9]=mcursorb.getString(8);
                    bookstate[countlist]++;
                }
              } catch (Exception e) {
            }
            // Closes the last books cursor opened, including after an exception.
            if (mcursorb != null) mcursorb.close();

            // The refresh listener is attached inside the category loop, so it is only set when at
            // least one category is listed.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NetCheck().execute();
            }
        });
        }
        mcursor.close();
        mcursor = db.rawQuery("SELECT * FROM category WHERE books>0 ORDER BY c_order", null);
        // Fills category indexes 1 onward in ascending c_order, the reverse of the page order;
        // column 6 of each category row goes to catenum.
        for(int numcount=1; numcount<categoryCount+1; numcount++ ) {
            try {
                mcursor.moveToPosition(numcount-1);
                mcursorb = db.rawQuery("SELECT * FROM books where b_cat=? ORDER BY b_date desc limit 4", new String[]{mcursor.getString(0)});
                mcursorb.moveToFirst();
                mcursorb.close();
                catename[numcount]=mcursor.getString(1);
                cateid[numcount]=mcursor.getString(0);
                catenum[numcount]=mcursor.getString(6);
            }
            catch(Exception e){

            }}

        mcursor.close();
        mcursor = db.rawQuery("SELECT count(*) FROM books", null);
        mcursor.moveToFirst();
        // The all-books entry uses id -1 and the total number of rows in books as its count.
        catename[0]="\u0627\u0644\u062c\u0645\u06cc\u0639";
        cateid[0]="-1";
        catenum[0]=mcursor.getString(0);

        mcursor.close();
        // moveToNext on a fresh cursor moves to the first row, the newest date, which becomes
        // UpdateLink.
        mcursor = db.rawQuery("SELECT b_date FROM books ORDER BY b_date desc limit 1", null);
        mcursor.moveToNext();

                booksLoaded = true;
                // Turns the last filled index into a count: slots 0 to 2 filled give 3 pages.
                countlist++;

        UpdateLink=mcursor.getString(0);
        mcursor.close();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Read after setAdapter so PageListener compares positions with the new page count.
        totalPages = mViewPager.getAdapter().getCount();
        PageListener pageListener = new PageListener();
        mViewPager.setOnPageChangeListener(pageListener);
            // Without a saved page, countlist is one past the last index; ViewPager clamps it, so
            // the last page opens.
            if (currentPage2==-1)currentPage2 = countlist;
        mViewPager.setCurrentItem(currentPage2, true);

    }

    /**
     * ViewPager clamps out-of-range indexes, so calling this on the last page leaves the page
     * unchanged.
     */
    private void nextPage(){
        int currentPage = mViewPager.getCurrentItem();
        int nextPage = currentPage + 1;
        mViewPager.setCurrentItem(nextPage, true);

    }

    /**
     * Index -1 on the first page is clamped to 0 by ViewPager.
     */
    private void previousPage(){
        int currentPage = mViewPager.getCurrentItem();
        int previousPage = currentPage - 1;
        mViewPager.setCurrentItem(previousPage, true);

    }


    /**
     * Static class that reads only the static totalPages and button fields, so it holds no
     * reference to the activity.
     */
    private static class PageListener
            extends ViewPager.SimpleOnPageChangeListener {

        /**
         * Hides the next button on the last page and the previous button on the first; with a
         * single page both are hidden.
         */
        public void onPageSelected(int position) {
            if ((position + 1) == totalPages) {
                imgbtn1.setVisibility(View.GONE);
            } else {
                imgbtn1.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                imgbtn2.setVisibility(View.GONE);
            } else {
                imgbtn2.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Return a PlaceholderFragment for the given page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Valid only after sqliteread, which leaves countlist as the number of filled slots.
            return (countlist);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }








}
