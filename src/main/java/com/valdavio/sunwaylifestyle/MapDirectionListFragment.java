/*
 * Loads the direction-table rows whose route ID matches the direction_id argument and shows them
 * in a ListView built in code. Each row is a TextView with the step's description and an icon read
 * from the assets. Up pops this screen off the back stack.
 */
package com.valdavio.sunwaylifestyle;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.sunwaylifestyle.newmap.NewSrcConstants;
import com.valdavio.sunwaylifestyle.newmap.NewSrcDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The steps of a route, in order, each with its icon from the assets' images folder.
 */
public class MapDirectionListFragment extends Fragment {

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle("Direction List");
		// Turned off so the home button shows Up and the press reaches onOptionsItemSelected here
		// rather than opening the drawer.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		HashMap<String, Object> conditions = new HashMap<String, Object>();
		// Needs arguments that hold direction_id. A route with no rows gives an empty list.
		conditions.put(NewSrcConstants.COLUMN_ROUTE_ID, getArguments().getString("direction_id"));
		final ArrayList<HashMap<String, Object>> steps = new NewSrcDBHelper(mainActivity)
				.retrieveDataFromTable(NewSrcConstants.TABLE_DIRECTION_LIST, conditions);

		ListView listView = new ListView(mainActivity);
		listView.setAdapter(new ArrayAdapter<HashMap<String, Object>>(mainActivity, R.layout.list_item, steps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// R.layout.list_item must be a single TextView, both for this cast and for
				// ArrayAdapter.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText((String) steps.get(position).get(NewSrcConstants.COLUMN_PATH_DESCRIPTION));
				Drawable icon = null;
				try {
					// The icon is decoded again each time a row is bound. A missing file leaves
					// the row without an icon.
					icon = Drawable.createFromStream(mainActivity.getAssets().open(
							"images/" + steps.get(position).get(NewSrcConstants.COLUMN_PATH_ICON)), null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				return row;
			}
		});
		return listView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mainActivity.popBackFragmentStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
