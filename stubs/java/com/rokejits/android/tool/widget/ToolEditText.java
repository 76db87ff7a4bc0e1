// Stand-in for the maker's widget library (com.rokejits.android.tool.widget): a plain EditText.
package com.rokejits.android.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ToolEditText extends EditText {
    public ToolEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
