/*
 * Builds a detail screen for one feed item from the fragment's argument bundle and the hosting
 * MainActivity. onCreateView fills the title and colour bars. It wires the location bar to open a
 * places detail screen for the item's business, wraps the item's description in an HTML page for
 * the WebView, and picks the pals bar's tap target by whether a pals id is stored in default
 * shared preferences. The options menu offers a share action built from the same arguments. It
 * also offers an up action that sets the action bar title from MainActivity's static
 * tileItemDetailClickedFrom and then calls popBackFragmentStack.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows one feed item from its argument bundle: a title, colour bars, an HTML body in a WebView
 * and an optional Valdavio Pals bar. Every argument key read below is expected to be present.
 */
public class ItemDetailsFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView and used later by the click listeners and menu
     * callbacks, so those depend on onCreateView having run first.
     */
    private MainActivity mainActivity;

    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;
    /**
     * Read from default shared preferences with an empty default; an empty value selects the
     * not-logged-in pals target below.
     */
    private String strPalsId;

    public ItemDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_details, container, false);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);

        spUserID            = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID        = spUserID.edit();
        strPalsId    = spUserID.getString("ValdavioPalsBundlePalsId", "");

        Bundle bundle = getArguments();
        TextView topBarTitle = (TextView) view.findViewById(R.id.title_item_details_top_bar);
        topBarTitle.setText(bundle.getString("BUNDLE_TITLE"));

        RelativeLayout topBarColour = (RelativeLayout) view.findViewById(R.id.color_item_details_top_bar);
        // BUNDLE_COLOR is used as bare hex digits after "#"; Color.parseColor accepts only six or
        // eight digits and throws IllegalArgumentException otherwise, and a missing key gives
        // "#null", which also throws.
        topBarColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));

        RelativeLayout bottomBarDatetimeColour = (RelativeLayout) view.findViewById(R.id.datetime_color_feed_detail_bottom_bar);
        // Prefixing 88 sets the alpha byte, so a six-digit colour such as FF0000 becomes
        // #88FF0000, the same red at about half opacity; an eight-digit BUNDLE_COLOR would yield
        // ten digits and fail to parse.
        bottomBarDatetimeColour.setBackgroundColor(Color.parseColor("#88" + bundle.getString("BUNDLE_COLOR"))); // Lighter colour

        TextView bottomBarDatetime = (TextView) view.findViewById(R.id.datetime_feed_detail_bottom_bar);
        bottomBarDatetime.setText(bundle.getString("BUNDLE_FULL_DATE"));

        RelativeLayout bottomBarLocationColour          = (RelativeLayout) view.findViewById(R.id.location_color_feed_detail_bottom_bar);
        bottomBarLocationColour.setBackgroundColor(Color.parseColor("#" + bundle.getString("BUNDLE_COLOR")));
        TextView bottomBarLocation  = (TextView) view.findViewById(R.id.location_feed_detail_bottom_bar);
        bottomBarLocation.setText(bundle.getString("BUNDLE_BUSINESS_TITLE"));

        Log.e("ITEM DETAILS", "BUNDLE_IS_HTML : " + bundle.getString("BUNDLE_IS_HTML"));
        // getString returns null for a missing key, so BUNDLE_IS_HTML must be present or equals
        // throws NullPointerException; only the exact value "y" hides the date and location bars,
        // and any other value keeps them.
        if(bundle.getString("BUNDLE_IS_HTML").equals("y"))
        {
            bottomBarDatetimeColour.setVisibility(View.GONE);
            bottomBarLocationColour.setVisibility(View.GONE);
        }

        // Final so the anonymous click listener can capture it; getInt returns 0 when the key is
        // absent.
        final int businessID = bundle.getInt("BUNDLE_BUSINESS_ID");

        mainActivity.setActionBarTitle(bundle.getString("BUNDLE_FEED_TYPE"));

        // The listener is attached even when the bar was hidden above, but a view set to GONE
        // receives no clicks.
        bottomBarLocationColour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new PlacesDetailsFragment();
                String fragmentTag = Integer.toString(Constants.PLACES_DETAILS_FRAGMENT);

                Bundle bundle = new Bundle();
                // The new fragment gets -1 as BUNDLE_PLACES_ID and this item's business id as
                // BUNDLE_PLACES_BU_ID.
                bundle.putInt("BUNDLE_PLACES_ID", -1);
                bundle.putInt("BUNDLE_PLACES_BU_ID", businessID);

                fragment.setArguments(bundle);

                // Replaces whatever is in R.id.container and records the transaction on the back
                // stack, so back returns to this item.
                mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();

            }
        });

        final WebView webview = (WebView) view.findViewById(R.id.webview_item_details);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_details);

        String content = bundle.getString("BUNDLE_DESCRIPTION");

        // The description is inserted into the body unescaped, so it renders as HTML; the style
        // rule stretches every image to the page width and keeps its aspect ratio through the
        // automatic height.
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
        // Scripts inside the description run, and may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The progress bar stays visible until the WebView reports that the page finished loading.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        try {
            // URLEncoder turns spaces into + and reserved characters into %XX escapes, and
            // loadData without base64 decodes percent escapes but not +, so the + signs are turned
            // back into spaces. Example: "a b+c" encodes to "a+b%2Bc", becomes "a b%2Bc", and the
            // WebView shows "a b+c"; a literal + survives because it was encoded as %2B.
            String encodedHtml = URLEncoder.encode(myData.toString(), "utf-8");
            encodedHtml = encodedHtml.replaceAll("\\+", " ");
            webview.loadData(encodedHtml, "text/html; charset=utf-8", "utf-8");

        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch does not run in practice; if it
            // did, nothing would load and the progress bar would stay.
            e.printStackTrace();
        }

        // Cast to LinearLayout, so the view with this id in fragment_item_details must be a
        // LinearLayout or the cast throws.
        LinearLayout bottomBarValdavioPals = (LinearLayout) view.findViewById(R.id.promotion_detail_single_bottom_bar_pals);
        Log.e("strValdavioPals", "strValdavioPals : " +bundle.getString("BUNDLE_IS_VALDAVIO_PALS"));

        // Same rule as BUNDLE_IS_HTML: the key must be present, and only "y" shows the bar.
        boolean isValdavioPals = bundle.getString("BUNDLE_IS_VALDAVIO_PALS").equals("y");

        if (isValdavioPals) {
            bottomBarValdavioPals.setVisibility(View.VISIBLE);
            // A non-empty stored pals id sends taps to the logged-in content screen, and an empty
            // one sends them to the other pals screen. The preference is read only in
            // onCreateView, so a later change takes effect only when the view is recreated.
            if (strPalsId != null && !strPalsId.equals("")) // Pals has login
            {
                bottomBarValdavioPals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new ValdavioPalsLoginContentFromPromotionFragment();
                        String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PROMOTION_FRAGMENT);
                        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
                    }
                });
            } else {
                bottomBarValdavioPals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new ValdavioPalsFromPromotionFragment();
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
        // Drops items added earlier by the activity or other fragments, so only what this fragment
        // inflates remains.
        menu.clear();
        // The share item is added only while the navigation drawer is closed; with the drawer open
        // the menu stays empty.
        if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.menu_share, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two handled items; only the default branch asks the superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Bundle bundle = getArguments();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("BUNDLE_TITLE"));
                // The body is the description as stored, HTML markup included, followed by three
                // newlines and the share URL; a missing key appears as the text "null".
                sendIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("BUNDLE_DESCRIPTION") + "\n\n\n" + bundle.getString("BUNDLE_SHARE_URL"));

                // createChooser always shows the app picker, titled with the feed type.
                startActivity(Intent.createChooser(sendIntent, "Share Valdavio's " + bundle.getString("BUNDLE_FEED_TYPE")));
                break;
            case android.R.id.home:
                // The static field records which list opened this screen and must be non-null or
                // equals throws; values other than the two checked leave the title unchanged
                // before the pop.
                if (MainActivity.tileItemDetailClickedFrom.equals("tileItemDetailClickedFromNews"))
                {
                    mainActivity.setActionBarTitle("News");
                }
                else if (MainActivity.tileItemDetailClickedFrom.equals("tileItemDetailClickedFromPromo"))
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
