package com.truelife.mobile.android.access_blocking.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rokejits.android.tool.utils.IOUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the access-blocking library (outside, not served). A check asks the access-blocking
 * service (the placeholder host access.example, answered by stubs/server/StandInServer) off the
 * main thread whether this version of the app must update; then, on the main thread, it starts the
 * "update" intent when it must and the "after" intent otherwise (also when the service can't be
 * reached), and finishes the activity that was handed in.
 */
public class AccessBlocking {
    public static final String SERVICE = "http://access.example/check";

    private final Activity mActivity;
    private final Intent mUpdate;
    private final Intent mAfter;

    private AccessBlocking(Activity activity, Intent update, Intent after) {
        mActivity = activity;
        mUpdate = update;
        mAfter = after;
    }

    public static AccessBlocking getInstance(Activity activity, Intent update, Intent after) {
        return new AccessBlocking(activity, update, after);
    }

    public void checking(final String app, final String version, final String udid, final String platform) {
        new Thread(() -> {
            final boolean update = mustUpdate(app, version, udid, platform);
            mActivity.runOnUiThread(() -> {
                mActivity.startActivity(update ? mUpdate : mAfter);
                mActivity.finish();
            });
        }).start();
    }

    /** The service's answer, {"update":true} or {"update":false}; false when it can't be had. */
    private static boolean mustUpdate(String app, String version, String udid, String platform) {
        String url = Uri.parse(SERVICE).buildUpon().appendQueryParameter("app", app)
                .appendQueryParameter("version", version).appendQueryParameter("udid", udid)
                .appendQueryParameter("platform", platform).build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                String answer = IOUtils.readStringFromInputStream(connection.getInputStream());
                return answer != null && answer.replace(" ", "").contains("\"update\":true");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
