/*
 * Tablet variant of the information screen, hosted by MainTabletActivity. onCreateView configures
 * the action bar and drawer indicator, installs a WebViewClient that handles every tapped link
 * itself, and uses Ion to fetch the page HTML, tagged with the app's version name, before loading
 * it as data. Up presses go to onOptionsItemSelected, which steps back through WebView history
 * with webViewGoBack. When that history is used up, the action bar's home-as-up and home button
 * are switched off, whereas the phone fragment turns the drawer indicator back on.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InfoTabletFragment extends Fragment {
	
	/* Web view Variable */ 

	private WebView webView;
	/**
	 * Host activity, cast in onCreateView, so this fragment needs a MainTabletActivity; the
	 * callbacks and back handling use it after creation.
	 */
	private MainTabletActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_info_tablet, container, false);
		mainActivity = (MainTabletActivity) getActivity();
		
		// Opt-in: Menu
	    setHasOptionsMenu(true);
		
		mainActivity.setActionBarTitle(getString(R.string.title_section5));

		webView = (WebView) v.findViewById(R.id.webview_info);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_info);
		
		mainActivity.hasInternetConnection();
		
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true); 
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		
		// Every tap returns true, so the WebView never navigates on its own. tel: and mailto:
		// links go out as intents, and other URLs are fetched with Ion and loaded as data.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
			        Intent intent = new Intent(Intent.ACTION_DIAL,
			                Uri.parse(url));
			        startActivity(intent);
			    } else if(url.startsWith("mailto:")) {
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					
					// Fetches the tapped URL as a string. Ion drives the progress bar during the
					// download, and the code hides it only on success.
					Ion.with(getActivity(), url)
					.progressBar(progressBar)
					.asString()
					.setCallback(new FutureCallback<String>() {
						
						

					

						@Override
					    public void onCompleted(Exception e, String string) {
							// On an error nothing is loaded and the progress bar is not hidden, so
							// the current page stays on screen.
							if(e == null){
								try {
									// loadData expects percent-encoded text, but URLEncoder turns
									// spaces into '+', so those are changed back to spaces, while
									// a literal '+' is already %2B. For example "x y+z" becomes
									// "x+y%2Bz" and then "x y%2Bz".
									webView.loadData(URLEncoder.encode(string, "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								progressBar.setVisibility(View.GONE);
								// With a linked page shown, the drawer indicator is switched off
								// so the home button acts as Up, which onOptionsItemSelected turns
								// into WebView back navigation.
								mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false); 
								mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
								
					    	}
					    }
				    
					
				});
					

				}
				return true;
				
			}
			
			
			
		});
		
		
		// Remains null if the package lookup throws; it is sent as the version query parameter
		// either way.
		String version = null;
		try {
			PackageInfo pInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Ion.with(getActivity(), "http://info-service.example/device/aboutus")
		.progressBar(progressBar)
		.addQuery("device", "android")
		.addQuery("version", version)
		.asString()
		.setCallback(new FutureCallback<String>() {

		    @Override
		    public void onCompleted(Exception e, String string) {
		        if(e == null){
		        	try {
		        		
		        	    webView.loadData(URLEncoder.encode(string, "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
		        	} catch (UnsupportedEncodingException e1) {
		        	    e1.printStackTrace();
		        	}
		        	progressBar.setVisibility(View.GONE);
		        }
		    }

		        });
		
		
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		// Reports the same screen name string as the phone fragment, so analytics records both
		// screens under one name.
		t.setScreenName("com.valdavio.sunwaylifestyle.InfoFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		return v;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	    case android.R.id.home:
			// Up steps back through WebView history first; with no history left, the press goes to
			// the default handling.
			if(canWebViewGoBack()){
				webViewGoBack();
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
	        break;
	    default :
	    	handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	public boolean canWebViewGoBack(){
		return webView.canGoBack();
	}
	
	public void webViewGoBack(){
		webView.goBack();
		// Back at the first page, the action bar's Up affordance and home button are switched off
		// while the home icon stays shown; the drawer indicator is left as it was.
		if(!webView.canGoBack()){
			ActionBar actionBar = mainActivity.getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
	}
}
