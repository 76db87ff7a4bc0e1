// Stand-in for the maker's UI helper (com.rokejits.android.tool.utils.UiUtils): unit conversions
// by the display metrics.
package com.rokejits.android.tool.utils;

import android.content.Context;
import android.util.TypedValue;

public class UiUtils {

    public static float getSPToPixel(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float convertDpiToPixel(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
