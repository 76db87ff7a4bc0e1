// Stand-in for the maker's view helper (com.rokejits.android.tool.utils.ViewUtils): layout params
// of the kind that a parent view group takes.
package com.rokejits.android.tool.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewUtils {

    public static ViewGroup.LayoutParams getLayoutParams(ViewGroup parent, int width, int height) {
        if (parent instanceof RelativeLayout) return new RelativeLayout.LayoutParams(width, height);
        if (parent instanceof LinearLayout) return new LinearLayout.LayoutParams(width, height);
        if (parent instanceof FrameLayout) return new FrameLayout.LayoutParams(width, height);
        return new ViewGroup.LayoutParams(width, height);
    }
}
