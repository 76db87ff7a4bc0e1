/*
 * Logs Firebase Analytics events named needInstall or needUpdate, each carrying the same four
 * values about the system WebView: its name, package, installed version and required version, all
 * read from WebViewUtils at send time.
 */
package com.wellero.android.cprm.analytic;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellero.android.cprm.utils.WebViewUtils;

public class TCCAnalytic {

    public static void sendWebViewVersionNeedInstall(Context context) {
        sendEvent(context, "needInstall", initWebViewVersionBundle(context));
    }

    public static void sendWebViewVersionNeedUpdate(Context context) {
        sendEvent(context, "needUpdate", initWebViewVersionBundle(context));
    }

    private static Bundle initWebViewVersionBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("req_app_name", WebViewUtils.getSystemWebViewName());
        bundle.putString("req_app_package", WebViewUtils.getSystemWebViewPackageName());
        bundle.putString("req_app_version", WebViewUtils.getSystemWebViewVersion(context));
        bundle.putString("req_app_req_version", WebViewUtils.getRequireSystemWebViewVersion());

        return bundle;
    }

    /**
     * The FirebaseAnalytics instance is fetched for each event, so callers only need a Context.
     */
    private static void sendEvent(Context context, String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }
}
