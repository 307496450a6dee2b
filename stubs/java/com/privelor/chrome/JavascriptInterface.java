// Stand-in for the web view library's JavascriptInterface annotation, marking the bridge methods.
// The inner android.webkit.WebView is handed the app's bridge object as it is, so on a device (API 17+)
// its methods would also need android.webkit.JavascriptInterface; Robolectric runs no JavaScript.
package com.privelor.chrome;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
