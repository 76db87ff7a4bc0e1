/*
 * WebView support: cookie setup and clearing through the shared CookieManager, and a check of the
 * installed WebView provider against a minimum version. The provider depends on API level. From
 * Android N onward Chrome is checked, and below it the Android System WebView package. Its name,
 * package and required version all switch together through isMustUseChrome.
 * checkSystemWebViewVersion reads the installed version name from PackageManager and maps it to
 * the three-value status the splash screen branches on. openSystemWebViewPlayStore opens the store
 * listing of that same package.
 */
package com.wellero.android.cprm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.os.UIHandler;
import com.wellero.android.cprm.TCCDataCenter;

public class WebViewUtils {

    public static void initCookie(WebView webView){
        CookieManager cm = CookieManager.getInstance();
        // On pre-Lollipop devices CookieSyncManager must exist before cookies are used. From API
        // 21 CookieManager syncs by itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(webView.getContext());
        }
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 third-party cookies are off by default and are set per WebView, so this
            // call needs the view itself.
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        // Lets pages loaded from file URLs use cookies as well.
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    public static final void initialCookies() {
        // Both hosts get the same pair of cookies from setCookiesForHost.
        setCookiesForHost(".portal-one.example");
        setCookiesForHost(".portal-two.example");
    }

    public static final void clearCookies()
    {
        UIHandler uiHandler = new UIHandler();
        // Runs on the UI handler. The results of both removals are ignored. Below API 21 only the
        // removals without a callback exist.
        uiHandler.post(()->{
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(aBoolean -> {});
                cookieManager.removeSessionCookies(aBoolean -> {});
            } else {
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
            }
        });
    }

    /**
     * Sets the session token and native_val=Y cookies for the host. flush() writes them to
     * persistent storage straight away. Below API 21 flush() does not exist, and the
     * CookieSyncManager that initCookie creates syncs them.
     */
    private static final void setCookiesForHost(String host) {

        CookieManager cookieManager = CookieManager.getInstance();
        // The token is read from TCCDataCenter at call time, so initialCookies has to run again
        // after the token changes to update this cookie.
        cookieManager.setCookie(host, "iPlanetDirectoryPro=" + TCCDataCenter.getInstance().getToken());

        //adding value to cookies
        cookieManager.setCookie(host, "native_val=Y");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    public static String getSystemWebViewName()
    {
        // Example: on API 24 this returns the Chrome name, and on API 23 the Android System
        // WebView name.
        return (WebViewUtils.isMustUseChrome() ? CHROME_NAME : SYSTEM_WEBVIEW_NAME);
    }
    public static String getSystemWebViewPackageName()
    {
        return (WebViewUtils.isMustUseChrome() ? CHROME_PACKAGE : SYSTEM_WEBVIEW_PACKAGE);
    }

    public static final WebViewVersionStatus checkSystemWebViewVersion(Context context)
    {
        String systemWebViewVersionName = WebViewUtils.getSystemWebViewVersion(context);
        // A null version name (package not found) or an empty one counts as not installed.
        if(TextUtils.isEmpty(systemWebViewVersionName)) return WebViewVersionStatus.NeedInstall;
        /** check version */
        else if(Version.compare(systemWebViewVersionName, WebViewUtils.getRequireSystemWebViewVersion()) == -1) {
            // Only a compare result of exactly -1 counts as too old. Any other value, including
            // equal versions, falls through to Granted.
            return WebViewVersionStatus.NeedUpdate;
        } else {
            return WebViewVersionStatus.Granted;
        }
    }

    public static final String getSystemWebViewVersion(Context context)
    {
        String versionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 asks for basic package info only. NameNotFoundException means the package is
            // absent, which leaves versionName null.
            PackageInfo info = manager.getPackageInfo(getSystemWebViewPackageName(), 0);
            Log.d("System webview version name: " + info.versionName);
            Log.d("System webview version code: " + info.versionCode);
            versionName = info.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Android System WebView is not found");
        }
        return versionName;
    }

    public static final String getRequireSystemWebViewVersion()
    {
        // Each minimum uses its provider's own version-name form: a major number for Chrome and a
        // full dotted version for the system WebView.
        return (WebViewUtils.isMustUseChrome() ? CHROME_VERSION : SYSTEM_WEBVIEW_VERSION);
    }

    public static final void printSystemWebViewVersion(Context context)
    {
        /** for logging only */
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getSystemWebViewPackageName(), 0);
            Log.d("System webview version name: " + info.versionName);
            Log.d("System webview version code: " + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Android System WebView is not found");
        }
        // Builds a throwaway WebView only to read its user agent, so this must run on the main
        // thread.
        Log.e("System webview useragent: " + new WebView(context).getSettings().getUserAgentString());
    }

    public static final void openSystemWebViewPlayStore(Context context)
    {
        String packageName = getSystemWebViewPackageName();
        try {
            // The market scheme targets the Play Store app. When no activity handles it, the web
            // listing URL for the same package is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
        }
    }

    public static boolean isMustUseChrome() {
        // True from API 24 (N) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static final String CHROME_NAME = "Chrome";
    private final static String CHROME_VERSION = "51";
    private static final String CHROME_PACKAGE = "com.android.chrome";

    public static final String SYSTEM_WEBVIEW_NAME = "Android System WebView";
    private final static String SYSTEM_WEBVIEW_VERSION = "62.0.3202.84";
    private static final String SYSTEM_WEBVIEW_PACKAGE = "com.google.android.webview";

    /**
     * Result of checkSystemWebViewVersion: not installed, installed but older than required, or
     * acceptable.
     */
    public enum WebViewVersionStatus {
        NeedInstall,
        NeedUpdate,
        Granted
    }
}
