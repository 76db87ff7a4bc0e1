package com.wellero.vas.hybridprotocol.engine.event;

import com.wellero.vas.hybridprotocol.engine.Protocol;

/**
 * Posted by the engine for a protocol no component handled, for the window on screen.
 */
public class UiProtocolHandleEvent {
    private final Protocol mProtocol;

    public UiProtocolHandleEvent(Protocol protocol) {
        mProtocol = protocol;
    }

    public Protocol getProtocol() {
        return mProtocol;
    }
}
