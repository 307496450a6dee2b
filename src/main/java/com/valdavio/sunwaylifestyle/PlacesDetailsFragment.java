/*
 * Shows one business unit of a place: its title, the place colour, an HTML description and an
 * image gallery, all read from the PlacesList singleton. The arguments give either a place index
 * and unit position, or -1 plus a business unit ID, which onCreateView first turns into those two
 * positions. Links tapped in the description go to the dialer, mail, maps or store apps, or load
 * in the same WebView. Tapping a gallery image opens it in a dialog.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlacesDetailsFragment extends Fragment {

	/**
	 * Set from getActivity() on view creation, so the fragment must be hosted by MainActivity or
	 * the cast throws.
	 */
	private MainActivity mainActivity;
	private Bundle bundle;
	private int placesID;
	/**
	 * Holds a business unit ID when placesID is -1; in every other case, and after the lookup
	 * below, it holds the unit's position within its place.
	 */
	private int businessUnitID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_places_details, container, false);
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);

		bundle = getArguments();
		placesID = bundle.getInt("BUNDLE_PLACES_ID");
		businessUnitID = bundle.getInt("BUNDLE_PLACES_BU_ID");

		// Resolve a business unit ID to its place index and position within that place
		if (placesID == -1) {
			// The labelled break leaves both loops at the first match: if ID 42 sits at
			// businessUnits.get(2).id.get(5), placesID becomes 2 and businessUnitID becomes 5. If
			// no unit matches, placesID stays -1 and the first get below throws.
			search:
			for (int i = 0; i < PlacesList.getInstance().businessUnits.size(); i++) {
				for (int j = 0; j < PlacesList.getInstance().businessUnits.get(i).id.size(); j++) {
					// The stored Integer is unboxed for the comparison, so equal values match by
					// value.
					if (businessUnitID == PlacesList.getInstance().businessUnits.get(i).id.get(j)) {
						placesID = i;
						businessUnitID = j;
						// The action bar title is set only on this lookup path.
						mainActivity.setActionBarTitle(PlacesList.getInstance().headerText.get(i));
						break search;
					}
				}
			}
		}

		TextView topBarTitle = (TextView) view.findViewById(R.id.title_places_details_top_bar);
		topBarTitle.setText(PlacesList.getInstance().businessUnits.get(placesID).title.get(businessUnitID));

		RelativeLayout topBarColour = (RelativeLayout) view.findViewById(R.id.color_places_details_top_bar);
		topBarColour.setBackgroundColor(Color.parseColor("#" + PlacesList.getInstance().colorCode.get(placesID)));

		final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollview_places_details);

		final WebView webview = (WebView) view.findViewById(R.id.webview_places_details);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_places_details);

		String content = PlacesList.getInstance().businessUnits.get(placesID).description.get(businessUnitID);
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append("<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/><style>img{width:100% !important; height:auto !important;}</style></head><body style=\"width:auto;font-size:15px;\">");
		contentBuilder.append(content);
		contentBuilder.append("</Body></Html>");

		System.out.println(contentBuilder.toString());

		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(true);
		settings.setDefaultTextEncodingName("utf-8");

		// shouldOverrideUrlLoading always returns true after routing the link itself, so no tapped
		// link is left to the WebView's default handling.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webview, url);
				progressBar.setVisibility(View.INVISIBLE);
				// The gallery becomes visible only once the description has finished loading.
				horizontalScrollView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http://maps.google.com/maps")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Targets the maps app by explicit class name; if that activity is not
					// installed, startActivity throws.
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					startActivity(intent);
				} else if (url.startsWith("https://play.google.com/store/apps/details?")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}

				else {
					// Any other link, including plain web pages, replaces the description in this
					// same WebView.
					webview.loadUrl(url);
				}

				return true;
			}
		});

		try {
			// Encoded the same way as on the notification detail screen: URLEncoder output with +
			// turned back into spaces, since real plus signs are already %2B.
			webview.loadData(URLEncoder.encode(contentBuilder.toString(), "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Gallery
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_places_details);

		// galleries is indexed by unit position, so this is the gallery of the selected unit; an
		// empty url list adds no images.
		final int numOfGalleries = PlacesList.getInstance().businessUnits.get(placesID).galleries.get(businessUnitID).url.size();

		for (int i = 0; i < numOfGalleries; i++) {
			ImageView imageView = new ImageView(mainActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Converts 8 dp to pixels: at density 2.0 this gives a 16 px margin on every side.
			int marginInPixel = (int) (8 * mainActivity.getResources().getDisplayMetrics().density);
			lp.setMargins(marginInPixel, marginInPixel, marginInPixel, marginInPixel);
			imageView.setLayoutParams(lp);

			final String imageUrl = PlacesList.getInstance().businessUnits.get(placesID).galleries.get(businessUnitID).url.get(i);
			// Ion loads the image asynchronously; the view is added empty and filled in when the
			// download completes.
			Ion.with(imageView).load(imageUrl);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// imageUrl is a new final variable on each pass of the loop, so each listener
					// opens its own image.
					showImageDialog(imageUrl);
				}
			});
			linearLayout.addView(imageView);
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation is delegated to MainActivity.
			mainActivity.popBackFragmentStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showImageDialog(String image_url) {
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(mainActivity);
		// Inflated without a parent, since the dialog supplies its own container.
		View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_image, null);
		ImageView image = (ImageView) view.findViewById(R.id.dialog_image);
		Ion.with(image).load(image_url);
		imageDialog.setView(view);
		imageDialog.setCancelable(true);
		imageDialog.create();
		imageDialog.show();
	}
}
