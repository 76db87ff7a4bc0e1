package com.wellero.vas.hybridprotocol.ui.window.contract;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolView;

/**
 * A window: a stack of child views and the operations on it.
 */
public interface ProtocolWindowView<F> extends ProtocolView, ProtocolParent {
    int getChildStackCount();

    F getLastChildView();

    F getChildViewAt(int index);

    boolean pushView(F view);

    boolean pushModalView(F view);

    boolean replaceView(F view);

    boolean popView();

    boolean cancelView();

    boolean closeView();

    boolean closeWindow();

    /** Opens a new window that runs param, for the result of protocol when it has a request code. */
    boolean openNewWindow(Protocol protocol, String param);
}
