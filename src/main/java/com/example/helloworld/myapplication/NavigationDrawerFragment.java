/*
 * A fragment that supplies the drawer's list and reports each chosen row to its host activity,
 * which must implement NavigationDrawerCallbacks because onAttach casts to it. A click on a row
 * goes to selectItem, which records the position in the static field, closes the drawer once setUp
 * has run, and then calls back the host. The host must call setUp after the fragment's view exists
 * to connect the DrawerLayout and the action-bar toggle. Until then isDrawerOpen answers false,
 * and onOptionsItemSelected depends on the toggle that setUp creates.
 */
package com.example.helloworld.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer of Main2Activity: lists Main2Activity.catenameandcount, "all" first. The chosen row
 * is kept in mCurrentSelectedPositionsend, which picks the category that the list loads.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Static, so it outlives any one fragment and other classes can read it. onCreateView also
     * uses it to decide which row starts checked when the list is rebuilt.
     */
    public static int mCurrentSelectedPositionsend = 0;

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with ClassCastException.
        // selectItem calls back through this reference.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after onAttach, so mCallbacks is set, but before setUp, so no drawer is closed.
        // Each creation of the fragment resets the selection to row 0 and tells the host.
        selectItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter reads Main2Activity.catenameandcount as it stands when the view is built.
        // The activated_1 row layout highlights the single checked row.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, Main2Activity.catenameandcount));
        // Restores the highlight for the stored position when the view is recreated.
        listView.setItemChecked(mCurrentSelectedPositionsend, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * fragmentId must name the view that holds this fragment inside the drawer, because
     * isDrawerOpen and selectItem test or close that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toggle's icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        mCurrentSelectedPositionsend = position;
        // Still null before setUp, as when onCreate selects row 0.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
