package com.wellero.vas.hybridprotocol.engine.component;

import android.content.Context;

import com.rokejits.android.tool.os.UIHandler;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

/**
 * A protocol handler living in a ComponentManager. Callbacks addressed to it go to onCallBack,
 * everything else to onHandleProtocol. A result set with setResult reaches the caller of the
 * source protocol on finish(), when that protocol asked for one.
 */
public abstract class ProtocolComponent implements ProtocolHandler {
    private final Context mContext;
    private ProtocolParent mParent;
    private Protocol mSourceProtocol;
    private int mResultCode;
    private JSONObjectBuilder mResultData;

    public ProtocolComponent(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        if (protocol.action == BasicProtocol.ACTION_CALLBACK) {
            return onCallBack(protocol.getRequestCode(), protocol.getResultCode(), protocol.getData());
        }
        return onHandleProtocol(protocol);
    }

    protected boolean onHandleProtocol(Protocol protocol) {
        return false;
    }

    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        return false;
    }

    public boolean sendProtocol(String protocol) {
        ProtocolParent parent = getProtocolParent();
        return parent != null && parent.sendProtocol(protocol, this);
    }

    /** Sends the protocol later, from the main thread. */
    public void postSendProtocol(final String protocol) {
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                sendProtocol(protocol);
            }
        });
    }

    public void setResult(int resultCode, JSONObjectBuilder data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /** Sends the result as a callback to the source protocol's caller, if it asked for one. */
    public void finish() {
        Protocol source = mSourceProtocol;
        ProtocolParent parent = getProtocolParent();
        if (source == null || !source.containRequestCode() || source.getCaller() == null || parent == null) return;
        String data = mResultData != null ? mResultData.build().toString() : null;
        parent.sendProtocol(ProtocolBuilder.create().callback(source.getRequestCode(), mResultCode, data).build(),
                source.getCaller());
    }

    public boolean checkParameter(Protocol protocol, ParameterChecker checker) {
        return checkParameter(protocol, new ParameterChecker[]{checker});
    }

    /** False, after onCheckParameterFailed, at the first parameter missing or not expected. */
    public boolean checkParameter(Protocol protocol, ParameterChecker[] checkers) {
        for (ParameterChecker checker : checkers) {
            String value = protocol.getStringParam(checker.getName());
            if (value == null || !checker.isExpect(value)) {
                onCheckParameterFailed(checker.getName(), value);
                return false;
            }
        }
        return true;
    }

    /** Answers a failed check: value is null for a missing parameter. */
    protected void onCheckParameterFailed(String name, String value) {
        setResult(-1, JSONObjectBuilder.create().put("error",
                value == null ? "Missing parameter '" + name + "'" : "Invalid parameter '" + name + "'"));
        finish();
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
        return mSourceProtocol;
    }

    @Override
    public void setSourceProtocol(Protocol protocol) {
        mSourceProtocol = protocol;
    }
}
