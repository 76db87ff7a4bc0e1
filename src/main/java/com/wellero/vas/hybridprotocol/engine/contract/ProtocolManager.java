package com.wellero.vas.hybridprotocol.engine.contract;

import com.wellero.vas.hybridprotocol.engine.Protocol;

public interface ProtocolManager {
    /** Parses payload and records caller; null when the payload is not a protocol. */
    Protocol protocol(String payload, ProtocolHandler caller);

    ProtocolAdapter getProtocolAdapter();
}
