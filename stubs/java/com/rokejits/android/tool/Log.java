// Stand-in for the maker's logging helper (com.rokejits.android.tool.Log): one-argument log calls
// handed on to android.util.Log under a fixed tag.
package com.rokejits.android.tool;

public class Log {
    private static final String TAG = "Log";

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
