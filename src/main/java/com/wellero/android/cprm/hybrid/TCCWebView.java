/*
 * Web view that adds nothing to ToolWebView; both constructors pass their arguments straight to
 * the parent.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;
import android.util.AttributeSet;

import com.rokejits.android.tool.webkit.ToolWebView;

public class TCCWebView extends ToolWebView {
    public TCCWebView(Context context) {
        super(context);
    }

    public TCCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
