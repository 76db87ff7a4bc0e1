// Stand-in for the maker's web view widget (com.rokejits.android.tool.webkit.ToolWebView): a plain
// android.webkit.WebView.
package com.rokejits.android.tool.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ToolWebView extends WebView {
    public ToolWebView(Context context) {
        super(context);
    }

    public ToolWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
