// Stand-in for the maker's app helper (com.rokejits.android.tool.utils.AppUtils): a unique id.
package com.rokejits.android.tool.utils;

import java.util.UUID;

public class AppUtils {

    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }
}
