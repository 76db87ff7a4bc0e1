package com.wellero.vas.hybridprotocol.ui.window.contract;

import com.wellero.vas.hybridprotocol.engine.Protocol;

/**
 * Makes the view that a push, replace or modal protocol shows; null when it knows none.
 */
public interface ProtocolViewAdapter<F> {
    F getViewByProtocol(Protocol protocol);
}
