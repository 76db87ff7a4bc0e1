/*
 * Decides whether a component manager entry is offered a protocol.
 */
package com.wellero.vas.hybridprotocol.engine.contract;

import com.wellero.vas.hybridprotocol.engine.Protocol;

public interface IProtocolFilter {
    boolean accept(Protocol protocol);
}
