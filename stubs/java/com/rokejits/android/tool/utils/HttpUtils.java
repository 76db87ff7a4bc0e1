// Stand-in for the maker's HTTP helper (com.rokejits.android.tool.utils.HttpUtils).
package com.rokejits.android.tool.utils;

public class HttpUtils {
    /** True for http:// and https:// urls (any case). */
    public static boolean isHttpConnection(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(java.util.Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
