// Stand-in for the web view library's WebChromeClient: the platform's default one.
package com.privelor.chrome;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
