// Stand-in for the maker's main-thread handler (com.rokejits.android.tool.os.UIHandler): a Handler
// bound to the main looper.
package com.rokejits.android.tool.os;

import android.os.Handler;
import android.os.Looper;

public class UIHandler extends Handler {
    public UIHandler() {
        super(Looper.getMainLooper());
    }
}
