// Stand-in for the maker's widget library (com.rokejits.android.tool.widget): a plain TextView.
package com.rokejits.android.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ToolTextView extends TextView {
    public ToolTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
