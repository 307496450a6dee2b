/*
 * Displays the location name passed in the fragment arguments, and pops the activity's fragment
 * back stack when the up button is pressed.
 */
package com.valdavio.sunwaylifestyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapSelectedLocation extends Fragment {

	private MainActivity mainActivity;
	TextView tvLocationName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.selected_item, container, false);
		mainActivity = ((MainActivity) getActivity());
		setHasOptionsMenu(true);
		Bundle bundle = this.getArguments();

		tvLocationName = (TextView) rootView.findViewById(R.id.tvLocationName);
		// The arguments must be set before the view is created. Without them getArguments returns
		// null and this call throws.
		tvLocationName.setText(bundle.getString("SELECTED_LOCATION_NAME"));

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// The break leads to return true, which marks the up press as handled so it is not
			// passed on.
			mainActivity.popBackFragmentStack();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

}
