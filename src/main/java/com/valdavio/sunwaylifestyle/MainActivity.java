/*
 * Hosts one drawer and one container. Every screen comes from newFragment, which the tablet host
 * overrides. A screen enters the container either as a root chosen from the drawer, which clears
 * the back stack, or as a sub-screen pushed on top, as a notification's place details are.
 * Sub-screens call back into this activity to set the title, turn the drawer indicator off and pop
 * the stack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;

/**
 * The phone host: the drawer and the container every screen is placed in.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Which list opened the item details, so Up can give back that list's title.
     */
    public static String tileItemDetailClickedFrom = "";
    /**
     * True when the voucher list was opened from the Sunfairies overview, not after a catch.
     */
    public static boolean goVoucherListFragmentFromMain;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Must come before selectItem, which needs the drawer layout and drawer view that setUp
        // stores.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // On the app's first creation the geofence receiver registers the main geofence.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is committed right after the broadcast, so later creations skip both.
        if (!preferences.getBoolean("FirstRunSent", false)) {
            sendBroadcast(new Intent("com.valdavio.sunwaylifestyle.FIRST_RUN"));
            preferences.edit().putBoolean("FirstRunSent", true).commit();
        }

        // Runs only on a fresh start; after recreation the fragment manager restores the container
        // and back stack itself.
        if (savedInstanceState == null) {
            mNavigationDrawerFragment.selectItem(Constants.PROMOTION_FRAGMENT);
            // Runs after the root screen is committed, so the details land above it and popping
            // returns to Promotion.
            openPlacesDetailsFromNotification(getIntent());
        } else if (PlacesList.getInstance().getListCount() == 0) {
            // Made again in a new process: the places that the restored screens read come back as
            // the splash loads them.
            PlacesList.getInstance().loadListFromLocal(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent sent to the running activity takes the same path as the first one.
        openPlacesDetailsFromNotification(intent);
    }

    /**
     * The location bar of a notification's details opens that business unit's place details.
     */
    private void openPlacesDetailsFromNotification(Intent intent) {
        // Any value but "yes", including no extra at all, leaves the current screen as it is.
        if (!"yes".equals(intent.getStringExtra("fromNotification"))) {
            return;
        }
        Bundle bundle = new Bundle();
        // A missing ID becomes -1 in the bundle.
        bundle.putInt("BUNDLE_PLACES_ID", intent.getIntExtra("BUNDLE_PLACES_ID", -1));
        bundle.putInt("BUNDLE_PLACES_BU_ID", intent.getIntExtra("BUNDLE_PLACES_BU_ID", -1));
        Fragment fragment = newFragment(Constants.PLACES_DETAILS_FRAGMENT);
        fragment.setArguments(bundle);
        // Tagged with the fragment ID as text, like the drawer's screens, and added to the back
        // stack so Up or Back pops it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, Integer.toString(Constants.PLACES_DETAILS_FRAGMENT))
                .addToBackStack(null).commit();
        // Once the root screen beneath has set up the action bar, Up leads back to it.
        getSupportFragmentManager().executePendingTransactions();
        // Turned off so the home button shows Up and reaches the details screen rather than
        // opening the drawer.
        mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        int fragmentId = position;
        // With a non-empty stored ValdavioPalsBundlePalsId, the drawer's Pals entry opens
        // PALS_LOGIN_CONTENT_FRAGMENT instead.
        if (position == Constants.PALS_FRAGMENT && !PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ValdavioPalsBundlePalsId", "").equals("")) {
            fragmentId = Constants.PALS_LOGIN_CONTENT_FRAGMENT;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clears the whole back stack, so each drawer screen starts as a root. It is not added to
        // the stack, so Back from it leaves the activity.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.container, newFragment(fragmentId), Integer.toString(fragmentId))
                .commit();
    }

    /**
     * The screen for a fragment ID of Constants; the tablet host gives its own screens.
     */
    protected Fragment newFragment(int fragmentId) {
        // Any ID not listed gives the Sunfairies overview.
        switch (fragmentId) {
            case Constants.PROMOTION_FRAGMENT:
                return new PromotionFragment();
            case Constants.NEWS_FRAGMENT:
                return new NewsFragment();
            case Constants.PLACES_FRAGMENT:
                return new PlacesFragment();
            case Constants.MAP_FRAGMENT:
                return new MapListFragment();
            case Constants.PALS_FRAGMENT:
                return new ValdavioPalsFragment();
            case Constants.PALS_LOGIN_CONTENT_FRAGMENT:
                return new ValdavioPalsLoginContentFragment();
            case Constants.INFO_FRAGMENT:
                return new InfoFragment();
            case Constants.PLACES_DETAILS_FRAGMENT:
                return new PlacesDetailsFragment();
            default:
                return new SunfairiesOverviewFragment();
        }
    }

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Up from a sub-screen: back to the screen below it.
     */
    public void popBackFragmentStack() {
        // Pops asynchronously, and does nothing when the stack is empty.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Only answers; without a connection nothing is shown.
     */
    public boolean hasInternetConnection() {
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network gives false; a connection still being made counts as true.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * On the Info page, Back first goes back through the pages opened in it.
     */
    @Override
    public void onBackPressed() {
        // Both the phone and tablet Info screens are checked, because the tablet host inherits
        // this method.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof InfoFragment && ((InfoFragment) current).canWebViewGoBack()) {
            ((InfoFragment) current).webViewGoBack();
        } else if (current instanceof InfoTabletFragment && ((InfoTabletFragment) current).canWebViewGoBack()) {
            ((InfoTabletFragment) current).webViewGoBack();
        } else {
            super.onBackPressed();
        }
    }
}
