/*
 * Maps an incoming protocol to the fragment that displays it, for use by TCCProtocolActivity.
 */
package com.wellero.android.cprm.hybrid;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolViewAdapter;

public class TCCProtocolViewAdapter implements ProtocolViewAdapter<ProtocolFragment> {

    @Override
    public ProtocolFragment getViewByProtocol(Protocol protocol) {
        ProtocolFragment fragment = null;
        // Only TYPE_WEBVIEW yields a fragment, a new TCCWebViewProtocolFragment on every call; any
        // other type returns null.
        switch (protocol.type) {
            // web view protocol type
            case BasicProtocol.TYPE_WEBVIEW:
                fragment = new TCCWebViewProtocolFragment();
                break;
        }
        return fragment;
    }
}
