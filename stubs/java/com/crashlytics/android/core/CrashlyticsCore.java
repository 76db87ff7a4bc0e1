// Stand-in for Crashlytics' core kit (an outside service): its log calls go to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    public void log(String message) {
        Log.i("Crashlytics", String.valueOf(message));
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
