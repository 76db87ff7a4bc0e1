// Stand-in for the maker's app helpers (com.rokejits.android.tool.utils.AppUtils): the app's
// version name, a browser for a URL, and a unique id for file names.
package com.rokejits.android.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.UUID;

public class AppUtils {

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Throws ActivityNotFoundException when no browser can open the URL. */
    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }
}
