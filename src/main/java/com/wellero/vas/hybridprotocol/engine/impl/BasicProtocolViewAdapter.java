package com.wellero.vas.hybridprotocol.engine.impl;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolViewAdapter;

/**
 * The default view factory: a new instance of the fragment class named in param viewClass, or
 * null when there is none.
 */
public class BasicProtocolViewAdapter implements ProtocolViewAdapter<ProtocolFragment> {

    @Override
    public ProtocolFragment getViewByProtocol(Protocol protocol) {
        String viewClass = protocol.getStringParam("viewClass");
        if (viewClass == null) return null;
        try {
            return (ProtocolFragment) Class.forName(viewClass).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
