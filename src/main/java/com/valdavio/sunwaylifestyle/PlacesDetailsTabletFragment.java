/*
 * Shows the tablet detail screen for one business unit of a place, using the lists held by the
 * PlacesList singleton. It reads two indexes from the fragment arguments. It fills a coloured
 * title bar, renders the unit's HTML description in a WebView and adds one tappable image per
 * gallery URL. When the place index is -1, a search over every unit's ids first turns the passed
 * business unit id into a pair of list indexes. Link taps in the WebView go to dial, mail, maps or
 * store intents, or load in place, and the home button asks the activity to pop the fragment back
 * stack.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class PlacesDetailsTabletFragment extends Fragment {

	private MainTabletActivity mainActivity;
	private Bundle bundle;
	/**
	 * Both values end up as list indexes: placesID into businessUnits, colorCode and headerText,
	 * and businessUnitID into that unit's title, description and galleries lists.
	 */
	private int placesID;
	private int businessUnitID;
	
	public PlacesDetailsTabletFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_places_details, container,
				false);
		
		// Initialise mainActivity
		mainActivity=((MainTabletActivity) getActivity()); 
		
		setHasOptionsMenu(true);

		// Initialise bundle arguments
    	bundle = this.getArguments();
    	// Bundle.getInt returns 0 for a missing key, so a missing argument quietly selects the
    	// first entry rather than failing.
    	placesID = bundle.getInt
    				("BUNDLE_PLACES_ID");
    	businessUnitID = bundle.getInt
				("BUNDLE_PLACES_BU_ID");
    	
    	//In case button has no set business ID
    	if (placesID == -1){
    		// The label lets the inner match leave both loops at once. For example, if unit 1's id
    		// list holds the wanted id at position 2, then placesID becomes 1 and businessUnitID
    		// becomes 2.
    		search:
    		for (int i =0;i<PlacesList.getInstance().businessUnits.size();i++){    		
    			for (int j =0;j<PlacesList.getInstance().businessUnits.get(i).id.size();j++){
    				if (businessUnitID == 
    						PlacesList.getInstance().businessUnits.get(i).id.get(j)){
    					placesID = i;
    					businessUnitID = j;
    					// The action bar title is only set on this search path. A direct index
    					// pair leaves the title as it was.
    					mainActivity.setActionBarTitle
    					(PlacesList.getInstance().headerText.get(i));
    					break search;
    				}
    			}   		
    		}
    	}
		
		//Initialise title bar
		TextView topBarTitle = (TextView)
				view.findViewById(R.id.title_places_details_top_bar);
		topBarTitle.setText(PlacesList.getInstance().businessUnits.
				get(placesID).title
				.get(businessUnitID));
		
		RelativeLayout topBarColour = (RelativeLayout)
				view.findViewById(R.id.color_places_details_top_bar);
		// colorCode entries are stored without the leading '#', and Color.parseColor throws
		// IllegalArgumentException if the result is not a valid colour string.
		topBarColour.setBackgroundColor(Color.
				parseColor
				("#"+PlacesList.getInstance().colorCode.
						get(placesID)));
		
		// The scroll view holding the gallery is only made visible from onPageFinished, so the
		// images appear together with the rendered text.
		final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)
    			view.findViewById(R.id.horizontal_scrollview_places_details);
		
		//Initialise view
    	final WebView webview = (WebView)
    			view.findViewById(R.id.webview_places_details);
    	final ProgressBar progressBar = (ProgressBar)
    			view.findViewById(R.id.progress_bar_places_details);
        
        StringBuilder stringBuilder = new StringBuilder();
        String content = PlacesList.getInstance().businessUnits.
				get(placesID).description
				.get(businessUnitID);
        
        // Wraps the stored description fragment in a full document. The CSS forces every embedded
        // image to the page width with its aspect ratio kept, and the body font size is fixed at
        // 15px.
        stringBuilder.append("<html><head>" +
        		"<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/>" +
        		"<style>img{width:100% !important; height:auto !important;}</style>" +
        		"</head><body style=\"width:auto;font-size:15px;\">");
        stringBuilder.append(content);
        stringBuilder.append("</Body></Html>");
        System.out.println(stringBuilder.toString());
        
		// Initialise webview
		WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        
        // onPageFinished also runs for pages opened through links, which only re-hides the
        // progress bar and re-shows the gallery.
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url){ 
                super.onPageFinished(webview, url);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                horizontalScrollView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle the dialer
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                    // Handle opening mailto url
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    // Handle maps url
                } else if (url.startsWith("http://maps.google.com/maps")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    // Handle in-app market url
                } else if (url.startsWith("https://play.google.com/store/apps/details?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    
                    //Handle other urls
                } else {
                    webview.loadUrl(url);
                }
                return true;
            }
        });
        try {
			// URLEncoder uses form encoding, which turns spaces into '+'; the replace puts spaces
			// back while everything else stays percent-encoded. For example, "a b&c" becomes
			// "a+b%26c" and then "a b%26c". A literal '+' in the content was already encoded as
			// %2B, so the replace does not touch it.
			webview.loadData(URLEncoder.encode(stringBuilder.toString(), "utf-8").
					replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        //Add Linear Layout image list
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linear_layout_places_details);
        
        // One ImageView is added per URL in this unit's gallery. With an empty list the layout
        // stays empty.
        int numOfGalleries = PlacesList.getInstance().businessUnits.
				get(placesID).
				galleries.
				get(businessUnitID).
				url
				.size();
        
        for (int i = 0; i < numOfGalleries; i++) {
        	ImageView imageView = new ImageView(mainActivity);
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
        			(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	// Converts 8dp to pixels, so a density of 2.0 gives a 16px margin on every side.
        	int margin = ((int) (8 * mainActivity.getResources().getDisplayMetrics().density));
        	lp.setMargins(margin, margin, margin, margin);
        	imageView.setLayoutParams(lp);
        	
        	String imageUrl = PlacesList.getInstance().businessUnits.
    				get(placesID).
    				galleries.
    				get(businessUnitID).
    				url.
    				get(i);
			// Ion fetches and sets the image asynchronously, so the view is added before its
			// bitmap arrives.
			Ion.with(imageView).load(imageUrl);
            
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Each listener captures the URL from its own loop iteration, so a tap opens
                	// that image's full URL.
                	showImageDialog(imageUrl);
                }
            });
			
			linearLayout.addView(imageView);
        }
        
		return view;
		}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		// Enabling home-as-up makes the home button report android.R.id.home, which
		// onOptionsItemSelected handles.
		mainActivity.getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar()
		.setHomeButtonEnabled(true);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // rc stays true when the home item is handled here. Other items are left to the
        // superclass.
        boolean rc = true;

        switch (item.getItemId()) {
          case android.R.id.home:
            // User has pushed the back arrow, return to the previous fragment
            mainActivity.popBackFragmentStack();
            break;
          default:
            rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }
	
	/**
	 * Reloads the same URL into a separate ImageView inside a cancelable dialog, so back or an
	 * outside tap dismisses it.
	 */
	private void showImageDialog(String image_url){
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_image, null);
        
        final ImageView image = (ImageView) dialogView.findViewById(R.id.dialog_image);
		Ion.with(image).load(image_url);
        
        imageDialog.setView(dialogView);
        imageDialog.setCancelable(true);
        imageDialog.create();
        imageDialog.show();
	}
}
