package com.wellero.vas.hybridprotocol.engine.contract;

public interface ProtocolParent extends ProtocolHandler {
    /**
     * Sends a protocol string on behalf of caller, who gets the first chance to handle it.
     */
    boolean sendProtocol(String payload, ProtocolHandler caller);
}
