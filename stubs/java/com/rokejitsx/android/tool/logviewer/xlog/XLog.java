// Stand-in for the maker's log viewer logger (com.rokejitsx.android.tool.logviewer.xlog.XLog):
// tagged log calls handed on to android.util.Log.
package com.rokejitsx.android.tool.logviewer.xlog;

public class XLog {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
