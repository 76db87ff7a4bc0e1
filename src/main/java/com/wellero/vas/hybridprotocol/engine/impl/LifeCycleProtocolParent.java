package com.wellero.vas.hybridprotocol.engine.impl;

import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

/**
 * The stable parent and caller of a window and its views: it sends through its own parent (the
 * engine), and protocols that reach it go to the current window.
 */
public class LifeCycleProtocolParent extends LifeCycleProtocolHandler implements ProtocolParent {

    @Override
    public boolean sendProtocol(String payload, ProtocolHandler caller) {
        ProtocolParent parent = getProtocolParent();
        return parent != null && parent.sendProtocol(payload, caller);
    }
}
