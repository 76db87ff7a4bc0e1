/*
 * Static helpers that pin an activity to portrait or to landscape by setting its requested screen
 * orientation; nothing here restores the earlier setting.
 */
package com.wellero.android.pacpre.barcodemutitrack.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks an activity's screen orientation.
 */
public class OrientationUtils {
    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void lockOrientationLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
