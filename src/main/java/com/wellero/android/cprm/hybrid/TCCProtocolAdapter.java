/*
 * Protocol adapter that adds nothing to BasicProtocolAdapter.
 */
package com.wellero.android.cprm.hybrid;

import com.wellero.vas.hybridprotocol.engine.impl.BasicProtocolAdapter;

public class TCCProtocolAdapter extends BasicProtocolAdapter {
}
