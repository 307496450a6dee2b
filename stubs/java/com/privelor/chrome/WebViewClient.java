// Stand-in for the web view library's WebViewClient: told when the web view has loaded a page.
package com.privelor.chrome;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
