package com.wellero.vas.hybridprotocol.engine.contract;

import com.wellero.vas.hybridprotocol.engine.Protocol;

/**
 * A participant of the dispatch chain: it may handle a protocol, and it has a parent that the
 * protocol walks up to when it declines.
 */
public interface ProtocolHandler {
    boolean handleProtocol(Protocol protocol);

    ProtocolParent getProtocolParent();

    void setProtocolParent(ProtocolParent parent);

    Protocol getSourceProtocol();

    void setSourceProtocol(Protocol protocol);
}
