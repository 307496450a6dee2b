/*
 * Shows one pushed feed item full-screen when the user opens a notification. On first creation
 * only, onCreate loads the cached lists and refreshes the feeds when a network is up. It then
 * copies the item's fields from the launching intent's extras into a new argument bundle under
 * BUNDLE_* keys and adds NotificationItemDetailsFragment. The fragment reads only that argument
 * bundle to fill its bars, render the description in a WebView and build the share intent. Back
 * and the up button both go through popBackFragmentStack, which starts the main screen rather than
 * popping a stack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotificationActivity extends ActionBarActivity {

	/**
	 * Extras of the launching intent; assigned only on first creation, so it stays null after the
	 * activity is recreated from saved state.
	 */
	Bundle notificationBundle;
	/**
	 * Suffix appended to every extra key in the geofence case; it stays zero otherwise.
	 */
	int idOfEachNotification;

	/**
	 * Handed to the main screen on leaving. It starts true and is recomputed only on first
	 * creation, so a recreated activity reports true.
	 */
	boolean hasInternetConnection = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// Skipped on recreation because the fragment manager restores the fragment it already
		// holds; adding it again would stack a second copy.
		if (savedInstanceState == null) {

			// Cached lists load first so their data exists even when the network check below
			// fails; the voucher list is only loaded from cache and never refreshed here.
			PromotionList.getInstance().loadListFromLocal(NotificationActivity.this);
			NewsList.getInstance().loadListFromLocal(NotificationActivity.this);
			PlacesList.getInstance().loadListFromLocal(NotificationActivity.this);
			SunfairiesVoucherList.getInstance().loadListFromLocal(NotificationActivity.this);

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network means no connection at all, and a connection still being set
			// up counts as online.
			hasInternetConnection = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

			if (hasInternetConnection) {
				PromotionList.getInstance().getFeed(NotificationActivity.this, 0);
				NewsList.getInstance().getFeed(NotificationActivity.this, 0);
				PlacesList.getInstance().getFeed(NotificationActivity.this);
			}

			Fragment fragment = new NotificationItemDetailsFragment();
			String fragmentTag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);

			notificationBundle = getIntent().getExtras();
			Bundle bundle = new Bundle();

			// Only the presence of from_geofence matters, not its value; it decides which key
			// scheme the extras use.
			String is_from_geofence = notificationBundle.getString("from_geofence");

			if (is_from_geofence != null) {
				// Geofence extras carry each item's keys suffixed with its id: with
				// notification_id 3, the title is read from feedTitle3 and the colour from
				// CategoryColor3.
				idOfEachNotification = notificationBundle.getInt("notification_id");
				bundle.putString("BUNDLE_COLOR", notificationBundle.getString("CategoryColor" + idOfEachNotification));
				bundle.putString("BUNDLE_TITLE", notificationBundle.getString("feedTitle" + idOfEachNotification));
				bundle.putString("BUNDLE_FULL_DATE", notificationBundle.getString("FullDate" + idOfEachNotification));
				bundle.putInt("BUNDLE_BUSINESS_ID", notificationBundle.getInt("BusinessUnitID" + idOfEachNotification));
				bundle.putString("BUNDLE_BUSINESS_TITLE", notificationBundle.getString("BusinessUnitTitle" + idOfEachNotification));
				bundle.putString("BUNDLE_DESCRIPTION", notificationBundle.getString("Description" + idOfEachNotification));
				// The share URL travels under the ShareEnabled key, which is the key
				// NotificationHandler writes it to.
				bundle.putString("BUNDLE_SHARE_URL", notificationBundle.getString("ShareEnabled" + idOfEachNotification));
				bundle.putString("BUNDLE_IS_HTML", notificationBundle.getString("IsHtml" + idOfEachNotification));

				String titleFeedType;
				// FeedType must be present because it is upper-cased directly; the test ignores
				// case, so n and N both give News and any other value gives What's Happening.
				if (notificationBundle.getString("FeedType" + idOfEachNotification).toUpperCase().equals("N")) {
					titleFeedType = "News";
				} else {
					titleFeedType = "What's Happening";
				}
				bundle.putString("BUNDLE_FEED_TYPE", titleFeedType);
			} else {
				// Plain push extras, as written by NotificationHandler, use the unsuffixed keys.
				bundle.putString("BUNDLE_COLOR", notificationBundle.getString("CategoryColor"));
				bundle.putString("BUNDLE_TITLE", notificationBundle.getString("feedTitle"));
				bundle.putString("BUNDLE_FULL_DATE", notificationBundle.getString("FullDate"));
				bundle.putInt("BUNDLE_BUSINESS_ID", notificationBundle.getInt("BusinessUnitID"));
				bundle.putString("BUNDLE_BUSINESS_TITLE", notificationBundle.getString("BusinessUnitTitle"));
				bundle.putString("BUNDLE_DESCRIPTION", notificationBundle.getString("Description"));
				bundle.putString("BUNDLE_SHARE_URL", notificationBundle.getString("ShareEnabled"));
				bundle.putString("BUNDLE_IS_HTML", notificationBundle.getString("IsHtml"));

				String titleFeedType;
				if (notificationBundle.getString("FeedType").toUpperCase().equals("N")) {
					titleFeedType = "News";
				} else {
					titleFeedType = "What's Happening";
				}
				bundle.putString("BUNDLE_FEED_TYPE", titleFeedType);
			}

			fragment.setArguments(bundle);

			// The transaction is not added to the back stack; leaving is handled by
			// popBackFragmentStack.
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).add(R.id.notification_container, fragment, fragmentTag).commit();
		}

		// The up arrow is handled in the fragment's onOptionsItemSelected under android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything; the share item comes from the fragment, which
		// calls setHasOptionsMenu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default behaviour, so back always leads to the main screen rather than to
		// whatever lay below in the task.
		popBackFragmentStack();
	}

	/**
	 * Picks the tablet or phone main activity by the isTablet resource flag and passes on the
	 * connectivity result. It then finishes, so this screen is not left in the task.
	 */
	public void popBackFragmentStack() {
		Intent backTo = new Intent(this, getResources().getBoolean(R.bool.isTablet) ? MainTabletActivity.class : MainActivity.class);
		backTo.putExtra("BUNDLE_HAS_INTERNET_CONNECTION", hasInternetConnection);
		startActivity(backTo);
		finish();
	}

	/**
	 * Must be hosted by NotificationActivity: the activity is cast on view creation and used for
	 * the action bar title and for up navigation.
	 */
	public static class NotificationItemDetailsFragment extends Fragment {

		private NotificationActivity notificationActivity;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_item_details, container, false);
			notificationActivity = (NotificationActivity) getActivity();

			setHasOptionsMenu(true);

			Bundle bundle = getArguments();

			TextView topBarTitle = (TextView) view.findViewById(R.id.title_item_details_top_bar);
			topBarTitle.setText(bundle.getString("BUNDLE_TITLE"));

			RelativeLayout topBarColour = (RelativeLayout) view.findViewById(R.id.color_item_details_top_bar);
			// BUNDLE_COLOR holds hex digits without the hash; a malformed value makes parseColor
			// throw.
			topBarColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));

			RelativeLayout bottomBarDatetimeColour = (RelativeLayout) view.findViewById(R.id.datetime_color_feed_detail_bottom_bar);
			// Prefixing 88 adds an alpha byte when the colour has six digits: FF5722 becomes
			// #88FF5722, the same hue at roughly half opacity.
			bottomBarDatetimeColour.setBackgroundColor(Color.parseColor("#88" + bundle.getString("BUNDLE_COLOR")));
			TextView bottomBarDatetime = (TextView) view.findViewById(R.id.datetime_feed_detail_bottom_bar);
			bottomBarDatetime.setText(bundle.getString("BUNDLE_FULL_DATE"));

			RelativeLayout bottomBarLocationColour = (RelativeLayout) view.findViewById(R.id.location_color_feed_detail_bottom_bar);
			bottomBarLocationColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));
			TextView bottomBarLocation = (TextView) view.findViewById(R.id.location_feed_detail_bottom_bar);
			bottomBarLocation.setText(bundle.getString("BUNDLE_BUSINESS_TITLE"));

			// Compared exactly with lowercase y, so Y does not hide the bars; a missing IsHtml
			// value throws here.
			if (bundle.getString("BUNDLE_IS_HTML").equals("y")) {
				bottomBarDatetimeColour.setVisibility(View.GONE);
				bottomBarLocationColour.setVisibility(View.GONE);
			}

			final int businessID = bundle.getInt("BUNDLE_BUSINESS_ID");

			notificationActivity.getSupportActionBar().setTitle(bundle.getString("BUNDLE_FEED_TYPE"));

			bottomBarLocationColour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent main = new Intent(v.getContext(), getResources().getBoolean(R.bool.isTablet) ? MainTabletActivity.class : MainActivity.class);
					// -1 tells PlacesDetailsFragment to find the place by the business unit ID
					// instead of taking an index.
					main.putExtra("BUNDLE_PLACES_ID", -1);
					main.putExtra("BUNDLE_PLACES_BU_ID", businessID);
					main.putExtra("fromNotification", "yes");
					// CLEAR_TOP with SINGLE_TOP reuses a main activity instance already in the
					// task and delivers this intent to it, instead of starting another copy on
					// top.
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(main);
				}
			});

			WebView webview = (WebView) view.findViewById(R.id.webview_item_details);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_details);

			String content = bundle.getString("BUNDLE_DESCRIPTION");
			StringBuilder contentBuilder = new StringBuilder();
			// The wrapper stretches embedded images to the screen width and sets the base font
			// size; the description is inserted as raw HTML.
			contentBuilder.append("<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/><style>img{width:100% !important; height:auto !important;}</style></head><body style=\"width:auto;font-size:15px;\">");
			contentBuilder.append(content);
			contentBuilder.append("</Body></Html>");

			System.out.println(contentBuilder.toString());

			WebSettings settings = webview.getSettings();
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(true);
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			settings.setLoadWithOverviewMode(true);
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setJavaScriptCanOpenWindowsAutomatically(true);

			// The progress bar stays visible until the generated page finishes loading.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webview, String url) {
					super.onPageFinished(webview, url);
					progressBar.setVisibility(View.GONE);
				}
			});

			try {
				// loadData expects percent-encoded text, but URLEncoder writes spaces as +, which
				// would show as literal plus signs. Turning them back into spaces keeps real plus
				// signs intact, because those were already encoded as %2B: a b+c encodes to
				// a+b%2Bc and is loaded as a b%2Bc.
				webview.loadData(URLEncoder.encode(contentBuilder.toString(), "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return view;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Adds the share action to the activity's menu; this only takes effect because
			// onCreateView called setHasOptionsMenu(true).
			inflater.inflate(R.menu.menu_share, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// The up button uses the same exit path as back.
				notificationActivity.popBackFragmentStack();
				return true;
			case R.id.action_share:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				Bundle bundle = getArguments();
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("BUNDLE_TITLE"));
				// The body is the raw description, then three newlines, then the share URL.
				sendIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("BUNDLE_DESCRIPTION") + "\n\n\n" + bundle.getString("BUNDLE_SHARE_URL"));
				startActivity(Intent.createChooser(sendIntent, "Share Valdavio's " + bundle.getString("BUNDLE_FEED_TYPE")));
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}

		}
	}

}
