/*
 * Inflates the fragment_info layout and enables the options menu so the toolbar home button,
 * handled in onOptionsItemSelected, pops the back stack through the hosting MainActivity.
 */
package com.valdavio.sunwaylifestyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class SunfairiesCatchedVoucherFragment extends Fragment {
	private View view;
	private MainActivity mainActivity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_info, container, false);
		// The cast requires the host to be MainActivity, otherwise it throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		return view;
	}

	private void init() {

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			mainActivity.popBackFragmentStack();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
