package com.wellero.vas.hybridprotocol.ui.view.base.contract;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.Protocol;

/**
 * The logic behind a protocol view.
 */
public interface ProtocolPresenter {
    /** Called with the source protocol's data once the view exists. */
    void initProtocolData(JSONObjectBuilder data);

    /** Takes the callbacks addressed to the view. */
    boolean handleProtocol(Protocol protocol);

    void setResult(int resultCode, JSONObjectBuilder data);

    /** Sends the result to the source protocol's caller, then closes the view. */
    void finish();
}
