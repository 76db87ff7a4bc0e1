package com.wellero.vas.apicomponent.spacex.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class SpaceXUtils {
    /** Appends the SpaceX token to the web view's user agent, so pages know the native API is there. */
    public static void setUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " SpaceX");
    }
}
