package com.truelife.mobile.android.access_blocking.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the access-blocking library and its service (outside, not served): it blocks no
 * one, so a check always lets the app go on with the "after" intent.
 */
public class AccessBlocking {

    private final Activity mActivity;
    private final Intent mAfter;

    private AccessBlocking(Activity activity, Intent after) {
        mActivity = activity;
        mAfter = after;
    }

    public static AccessBlocking getInstance(Activity activity, Intent update, Intent after) {
        return new AccessBlocking(activity, after);
    }

    public void checking(String app, String version, String udid, String platform) {
        mActivity.startActivity(mAfter);
    }
}
