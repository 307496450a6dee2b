/*
 * Shows the drawer's list, built in code with a label and an icon per row. A tap becomes a
 * selectItem call, which checks the row, closes the drawer and reports the position to the host
 * activity. setUp wires an ActionBarDrawerToggle to the host's DrawerLayout. It must run before
 * selectItem, setDrawerIndicatorEnabled, onConfigurationChanged or onOptionsItemSelected, which
 * all use the layout or the toggle.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The drawer with the app's sections. Positions are the fragment IDs in Constants; a tap reports
 * the position to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Row i uses ICONS[i] and reports position i, so this array and the labels must keep the same
     * length and order.
     */
    private static final int[] ICONS = { R.drawable.ic_nav_drawer_promotion, R.drawable.ic_nav_drawer_news,
            R.drawable.ic_nav_drawer_places, R.drawable.ic_nav_drawer_map, R.drawable.ic_nav_drawer_pals,
            R.drawable.ic_nav_drawer_info, R.drawable.ic_nav_drawer_sunfairies };

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the toggle see the home button before the content fragments do.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The row order here is the position reported, so it must follow the Constants fragment
        // IDs. The Pals label is title_section7 and the Info label is title_section5.
        String[] labels = { getString(R.string.title_section1), getString(R.string.title_section2),
                getString(R.string.title_section3), getString(R.string.title_section4),
                getString(R.string.title_section7), getString(R.string.title_section5), Constants.faerieTitle };
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice with the activated row layout keeps the chosen section highlighted.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.BLACK);
                row.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
                row.setCompoundDrawablePadding(16);
                return row;
            }
        });
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This is the drawer's own view, the one selectItem passes to closeDrawer.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu so fragments can redo their action bar setup for the
                // new drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so syncState runs after the layout has restored whether the drawer is open, and
        // the indicator matches that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public void selectItem(int position) {
        // Marked checked before the callback, so the row stays highlighted even when the host
        // calls this rather than a tap.
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        // False before setUp has stored the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * On, the home button opens the drawer; off, it shows the up arrow and reaches the screen.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerToggle.setDrawerIndicatorEnabled(enable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the toggle can refresh its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the indicator on, the toggle takes the home press and opens or closes the drawer.
        // Otherwise it returns false and the press goes on to other handlers.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
