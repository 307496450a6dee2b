/*
 * Tablet version of the feed item detail screen, hosted by MainTabletActivity and filled the same
 * way from the argument bundle. The location bar opens PlacesDetailsTabletFragment. The pals bar
 * is a RelativeLayout whose tap opens one of two tablet pals fragments, chosen by the stored pals
 * id. The options menu always shows the share item and turns on the action bar's home-as-up
 * button. Up sets the title from MainTabletActivity's static tileItemDetailClickedFrom and then
 * calls popBackFragmentStack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

public class ItemDetailsTabletFragment extends Fragment {

    /**
     * Set by the cast in onCreateView; the listeners and menu callbacks use it, so they need
     * onCreateView to have run.
     */
    private MainTabletActivity mainActivity;
    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;
    /**
     * Empty when no pals id is saved under ValdavioPalsBundlePalsId, which routes the pals bar to
     * the not-logged-in screen.
     */
    private String strPalsId;

    public ItemDetailsTabletFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_details_tablet, container, false);
        // Throws ClassCastException unless the host activity is MainTabletActivity.
        mainActivity = (MainTabletActivity) getActivity();
        // Needed for the framework to deliver onCreateOptionsMenu and onOptionsItemSelected to
        // this fragment.
        setHasOptionsMenu(true);

        spUserID            = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID        = spUserID.edit();
        strPalsId    = spUserID.getString("ValdavioPalsBundlePalsId", "");

        Bundle bundle = getArguments();
        TextView topBarTitle = (TextView) view.findViewById(R.id.title_item_details_top_bar);
        topBarTitle.setText(bundle.getString("BUNDLE_TITLE"));

        RelativeLayout topBarColour = (RelativeLayout) view.findViewById(R.id.color_item_details_top_bar);
        // Color.parseColor needs six or eight hex digits after "#", so BUNDLE_COLOR must be bare
        // hex; a missing key gives "#null" and throws IllegalArgumentException.
        topBarColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));

        RelativeLayout bottomBarDatetimeColour = (RelativeLayout) view.findViewById(R.id.datetime_color_feed_detail_bottom_bar);
        // The 88 prefix becomes the alpha byte: 00AA55 turns into #8800AA55, the same colour at
        // about half opacity; an eight-digit colour would make ten digits and fail.
        bottomBarDatetimeColour.setBackgroundColor(Color.parseColor("#88" + bundle.getString("BUNDLE_COLOR"))); // Lighter colour

        TextView bottomBarDatetime = (TextView) view.findViewById(R.id.datetime_feed_detail_bottom_bar);
        bottomBarDatetime.setText(bundle.getString("BUNDLE_FULL_DATE"));

        RelativeLayout bottomBarLocationColour          = (RelativeLayout) view.findViewById(R.id.location_color_feed_detail_bottom_bar);
        bottomBarLocationColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));
        TextView bottomBarLocation  = (TextView) view.findViewById(R.id.location_feed_detail_bottom_bar);
        bottomBarLocation.setText(bundle.getString("BUNDLE_BUSINESS_TITLE"));

        Log.e("ITEM DETAILS", "BUNDLE_IS_HTML : " + bundle.getString("BUNDLE_IS_HTML"));

        // A missing BUNDLE_IS_HTML makes getString return null and equals throw
        // NullPointerException; only "y" hides the two lower bars.
        if(bundle.getString("BUNDLE_IS_HTML").equals("y"))
        {
            bottomBarDatetimeColour.setVisibility(View.GONE);
            bottomBarLocationColour.setVisibility(View.GONE);

        }

        // Final for capture by the listener below; defaults to 0 if the key is absent.
        final int businessID = bundle.getInt("BUNDLE_BUSINESS_ID");

        mainActivity.setActionBarTitle(bundle.getString("BUNDLE_FEED_TYPE"));
        // Attached regardless of visibility; when the bar is GONE it cannot be tapped.
        bottomBarLocationColour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new PlacesDetailsTabletFragment();
                String fragmentTag = Integer.toString(Constants.PLACES_DETAILS_FRAGMENT);

                Bundle bundle = new Bundle();
                // The places screen receives -1 as BUNDLE_PLACES_ID and the item's business id as
                // BUNDLE_PLACES_BU_ID.
                bundle.putInt("BUNDLE_PLACES_ID", -1);
                bundle.putInt("BUNDLE_PLACES_BU_ID", businessID);

                fragment.setArguments(bundle);

                // Swaps the container's fragment and adds the change to the back stack, so back
                // returns here.
                mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
            }
        });

        final WebView webview = (WebView) view.findViewById(R.id.webview_item_details);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_details);

        String content = bundle.getString("BUNDLE_DESCRIPTION");

        // The description goes into the body as raw markup, and the style rule scales every image
        // to the page width with automatic height.
        final StringBuilder myData = new StringBuilder();
        myData.append(
                "<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/><style>img{width:100% !important; height:auto !important;}</style></head><body style=\"width:auto;font-size:15px;\">");
        myData.append(content);
        myData.append("</Body></Html>");

        System.out.println(myData.toString());

        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setLoadWithOverviewMode(true);
        // Scripts in the description execute and may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Hides the progress bar once the WebView finishes the page; until then it stays visible.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        try {
            // Spaces come out of URLEncoder as + while loadData decodes only percent escapes, so +
            // is put back to a space. For "x y+z": encoded "x+y%2Bz", after replace "x y%2Bz",
            // shown as "x y+z".
            String encodedHtml = URLEncoder.encode(myData.toString(), "utf-8");
            encodedHtml = encodedHtml.replaceAll("\\+", " ");
            webview.loadData(encodedHtml, "text/html; charset=utf-8", "utf-8");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on the Java platform, so this is not reached; if it
            // were, the WebView would stay empty with the progress bar showing.
            e.printStackTrace();
        }

        // Cast to RelativeLayout here, so fragment_item_details_tablet must declare this id as a
        // RelativeLayout.
        RelativeLayout bottomBarValdavioPals = (RelativeLayout) view.findViewById(R.id.promotion_detail_single_bottom_bar_pals);
        Log.e("strValdavioPals", "strValdavioPals : " +bundle.getString("BUNDLE_IS_VALDAVIO_PALS"));

        // BUNDLE_IS_VALDAVIO_PALS must be present or equals throws; only "y" makes the bar
        // visible.
        boolean isValdavioPals = bundle.getString("BUNDLE_IS_VALDAVIO_PALS").equals("y");

        if (isValdavioPals) {
            bottomBarValdavioPals.setVisibility(View.VISIBLE);
            // Non-empty id routes to the logged-in tablet content fragment, and empty routes to
            // the other pals fragment; the id is read once per view creation.
            if (strPalsId != null && !strPalsId.equals("")) // Pals has login
            {
                bottomBarValdavioPals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new ValdavioPalsLoginContentFromPromotionTabletFragment();
                        String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PROMOTION_FRAGMENT);
                        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
                    }
                });
            } else {
                bottomBarValdavioPals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new ValdavioPalsFromPromotionTabletFragment();
                        String fragmentTag = Integer.toString(Constants.PALS_FROM_PROMOTION_FRAGMENT);
                        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
                    }
                });
            }
        } else {
            bottomBarValdavioPals.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items placed by the activity or other fragments before adding the share menu.
        menu.clear();

        // Unlike the phone screen, the share item is added with no check on a navigation drawer.
        inflater.inflate(R.menu.menu_share, menu);

        // Shows the up arrow in the action bar, whose taps arrive as android.R.id.home below.
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True unless the default branch hands the item to the superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Bundle bundle = getArguments();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("BUNDLE_TITLE"));
                // Shares the raw description, HTML tags included, then three newlines and
                // BUNDLE_SHARE_URL; absent keys become the text "null".
                sendIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("BUNDLE_DESCRIPTION") + "\n\n\n" + bundle.getString("BUNDLE_SHARE_URL"));

                // The chooser is titled with the feed type and forces the app picker each time.
                startActivity(Intent.createChooser(sendIntent, "Share Valdavio's " + bundle.getString("BUNDLE_FEED_TYPE")));
                break;
            case android.R.id.home:
                // tileItemDetailClickedFrom must be non-null or equals throws; only the two listed
                // values change the title before the pop.
                if (MainTabletActivity.tileItemDetailClickedFrom.equals("tileItemDetailClickedFromNews"))
                {
                    mainActivity.setActionBarTitle("News");
                }
                else if (MainTabletActivity.tileItemDetailClickedFrom.equals("tileItemDetailClickedFromPromo"))
                {
                    mainActivity.setActionBarTitle("What's Happening");
                }
                mainActivity.popBackFragmentStack();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
