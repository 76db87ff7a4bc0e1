/*
 * Title bar view that adds nothing to ProtocolTitleLayout; both constructors pass the context, and
 * any XML attributes, straight to the parent.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;
import android.util.AttributeSet;

import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolTitleLayout;

public class MicroOrgProtocolTitleView extends ProtocolTitleLayout {

    public MicroOrgProtocolTitleView(Context context) {
        super(context);
    }

    public MicroOrgProtocolTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
