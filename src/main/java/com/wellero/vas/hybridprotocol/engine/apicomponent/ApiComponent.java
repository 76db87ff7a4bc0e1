/*
 * Base for a component that answers one web page API request: ApiComponentManager builds it, sets
 * its parent, then calls handleRequest, which keeps the request for getRequest and passes it to
 * onHandlerWebRequest. Sending goes through the parent with this component as caller, so a
 * callback for a sent protocol comes back to handleProtocol and from there to onCallBack.
 */
package com.wellero.vas.hybridprotocol.engine.apicomponent;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

/**
 * Answers web page API requests routed to it by an ApiComponentManager. It is also a protocol
 * caller: callbacks addressed to it go to onCallBack.
 */
public abstract class ApiComponent implements ProtocolHandler {
    private final Context mContext;
    private ProtocolParent mParent;
    private ApiResourceProtocolRequest mRequest;

    public ApiComponent(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Takes the request: false lets the next matching component try. */
    boolean handleRequest(ApiResourceProtocolRequest request) {
        // Stored before the subclass runs, so getRequest works inside onHandlerWebRequest and
        // stays set after it returns, letting a later onCallBack still answer the request through
        // response.
        mRequest = request;
        return onHandlerWebRequest(request);
    }

    protected abstract boolean onHandlerWebRequest(ApiResourceProtocolRequest request);

    protected ApiResourceProtocolRequest getRequest() {
        return mRequest;
    }

    public boolean sendProtocol(String protocol) {
        // False when no parent is set yet; the manager sets it before calling handleRequest.
        return mParent != null && mParent.sendProtocol(protocol, this);
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // Only callbacks are taken; any other protocol returns false, so it keeps walking up the
        // parent chain.
        return protocol.action == BasicProtocol.ACTION_CALLBACK
                && onCallBack(protocol.getRequestCode(), protocol.getResultCode(), protocol.getData());
    }

    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        return false;
    }

    @Override
    public ProtocolParent getProtocolParent() {
        return mParent;
    }

    @Override
    public void setProtocolParent(ProtocolParent parent) {
        mParent = parent;
    }

    @Override
    public Protocol getSourceProtocol() {
        // No source protocol is kept, since setSourceProtocol below discards its argument, so this
        // always returns null.
        return null;
    }

    @Override
    public void setSourceProtocol(Protocol protocol) {
    }
}
