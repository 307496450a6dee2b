/*
 * Reads a voucher title and image URL from the launching intent, shows the title, and renders the
 * image in a WebView by wrapping it in a small HTML page; the back button closes the activity.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SunfairiesImageMessageActivity extends Activity {

    protected String imageURL, titleText;
    private Intent in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunfairies_image_message);

        in = getIntent();
        // Both extras must be sent under these exact keys; a missing extra yields null.
        imageURL = in.getStringExtra("sunfairies_voucher_Image");
        titleText = in.getStringExtra("sunfairies_voucher_Title");

        TextView title = (TextView) findViewById(R.id.tv_title);
        Log.e("VoucherTitle", String.valueOf(titleText));
        title.setText(titleText);

        Button back = (Button) findViewById( R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {

              finish();
               }
        });

        // the URL is placed inside an HTML attribute, so escape it
        final String src = imageURL == null ? null : TextUtils.htmlEncode(imageURL);
        final StringBuilder content = new StringBuilder();
        // The style rule stretches every image to the page width and scales its height to keep
        // proportions.
        content.append("<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/><style>img{width:100% !important; height:auto !important;}</style></head><body style=\"width:auto;font-size:15px;\">");
        content.append("<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0,user-scaleble=no'/><style>img{width:100% !important; height:auto !important;}</style></head><body style=\"width:auto;font-size:15px;\"><div style=\"font-family:'HELVETICA';\"><p>\r\n\t<img alt=\"\" src=\""); content.append(src); content.append("\" /></p>\r\n</div></body></html>");
        System.out.println(content.toString());

	    WebView wv_content = (WebView) findViewById(R.id.content_webview);

		WebSettings settings = wv_content.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(true);
		// Wide viewport plus overview mode lets the page open zoomed out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true); // displays the zoom controls
	    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
	    settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        wv_content.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        try
        {
            // loadData treats the data as percent-encoded; URLEncoder turns spaces into +, which
            // would stay literal, so they are put back as spaces, while a real + was already
            // encoded as %2B and is unaffected.
            wv_content.loadData(URLEncoder.encode(content.toString(), "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
        }catch(UnsupportedEncodingException e1){
            // Only reached if the utf-8 charset name were rejected; the raw HTML is then passed
            // with the charset in the MIME type.
            wv_content.loadData(content.toString(), "text/html; charset=utf-8", "utf-8");
        }

    }

}
