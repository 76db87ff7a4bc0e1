/*
 * Works only through the view it is given: the context, string resources and outgoing protocols
 * all come from it. Incoming protocols are filtered so that only callback actions reach
 * onCallBack. setResult only stores the result; finish reads the view's source protocol and
 * parent, sends the stored result as a callback, and then asks for the view to be closed.
 */
package com.wellero.vas.hybridprotocol.ui.view.base;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.architecture.lifecycle.LifeCycleOwner;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolView;

/**
 * A presenter that works through its view: callbacks addressed to the view go to onCallBack, and
 * a result set with setResult reaches the caller of the view's source protocol on finish(), when
 * that protocol asked for one; then the view is closed.
 */
public class ProtocolPresenterImpl<V extends ProtocolView & LifeCycleOwner> implements ProtocolPresenter {
    private final V mView;
    private int mResultCode;
    private JSONObjectBuilder mResultData;

    public ProtocolPresenterImpl(V view) {
        mView = view;
    }

    public V getProtocolView() {
        return mView;
    }

    public Context getContext() {
        return mView.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    public boolean sendProtocol(String protocol) {
        return mView.sendProtocol(protocol);
    }

    @Override
    public void initProtocolData(JSONObjectBuilder data) {
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // A non-callback protocol returns false without reaching onCallBack, so the caller of this
        // method decides where it goes next.
        return protocol.action == BasicProtocol.ACTION_CALLBACK
                && onCallBack(protocol.getRequestCode(), protocol.getResultCode(), protocol.getData());
    }

    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        return false;
    }

    @Override
    public void setResult(int resultCode, JSONObjectBuilder data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    @Override
    public void finish() {
        Protocol source = mView.getSourceProtocol();
        ProtocolParent parent = mView.getProtocolParent();
        // The callback is sent only when the source protocol carries a request code and a caller
        // and the view has a parent; otherwise the result is dropped, but the view is still
        // closed.
        if (source != null && source.containRequestCode() && source.getCaller() != null && parent != null) {
            // Without a setResult call, the data is null and the result code stays 0, the int
            // field's default.
            String data = mResultData != null ? mResultData.build().toString() : null;
            parent.sendProtocol(ProtocolBuilder.create().callback(source.getRequestCode(), mResultCode, data).build(),
                    source.getCaller());
        }
        // Sent whether or not a callback went out, so finish always ends by asking for the view to
        // close, with the view as caller.
        sendProtocol(JSONObjectBuilder.create().put(Protocol.ACTION, BasicProtocol.ACTION_BACK).build().toString());
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
