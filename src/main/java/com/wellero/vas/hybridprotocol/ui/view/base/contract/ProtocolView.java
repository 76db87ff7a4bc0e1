package com.wellero.vas.hybridprotocol.ui.view.base.contract;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;

/**
 * A screen that takes part in the protocol chain.
 */
public interface ProtocolView extends ProtocolHandler {
    Context getContext();

    /** The title bar of this view, or null. */
    ProtocolTitleView getProtocolTitleView();

    /** Sends a protocol with this view as its caller. */
    boolean sendProtocol(String protocol);
}
