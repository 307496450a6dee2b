/*
 * Shows the without-sunfairy layout inside the phone MainActivity, enabling the drawer indicator
 * and the up button. While resumed, it gives the shared action bar a banner background, a
 * transparent icon and an empty title. onPause puts back a solid color background and the app
 * icon, so the two callbacks must stay paired for the screens that follow.
 */
package com.valdavio.sunwaylifestyle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WithoutSunfairy extends Fragment {
    private View view;
    private MainActivity mainActivity;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_without_sunfairy, container, false);
        
        // The cast throws a ClassCastException unless the host activity is MainActivity.
        mainActivity = (MainActivity) getActivity();
        // Show Home button/ Back button
        setHasOptionsMenu(true);
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        init();
        
        return view;
    }
    
    public void onResume() {
        super.onResume();
        ActionBar actionbar = mainActivity.getSupportActionBar();

        actionbar.setBackgroundDrawable(null);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.valdavio_pals_banner));
        actionbar.setIcon(android.R.color.transparent);

        // set title in action bar
        mainActivity.setActionBarTitle("");
    }
    
    public void onPause() {
        super.onPause();
        ActionBar actionbar = mainActivity.getSupportActionBar();
        actionbar.setBackgroundDrawable(null);
        // Puts back the solid background and icon that the other screens expect once this fragment
        // leaves the foreground.
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D32626")));
        actionbar.setIcon(R.drawable.ic_action_valdavio_icon);

        // set title in action bar
        mainActivity.setActionBarTitle("");
    }
    
    private void init() {
    }
}
