package com.wellero.vas.hybridprotocol.engine.component;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.IProtocolFilter;

/**
 * Holds components: classes built for each protocol they take, or live instances. A component
 * with no filter is offered every protocol.
 */
public interface ComponentManager {
    <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter... filter);

    <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter filter);

    <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter... filter);

    <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter filter);

    boolean handleProtocol(Protocol protocol);
}
