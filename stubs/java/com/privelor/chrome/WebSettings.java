// Stand-in for the web view library's settings: hands on to the inner android.webkit.WebView's.
package com.privelor.chrome;

public class WebSettings {
    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    /** Plug-ins no longer exist in android.webkit: nothing to set. */
    public void setPluginsEnabled(boolean flag) {
    }
}
