package com.wellero.vas.hybridprotocol.engine.impl;

import android.arch.lifecycle.ViewModel;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler that outlives its window's recreation (kept by MyLogicProvider): protocols addressed
 * to it go to the current window's handler. Those that arrive while a new window is being created
 * wait until onViewCreated. The release listener runs when the window is gone for good.
 */
public class LifeCycleProtocolHandler extends ViewModel implements ProtocolHandler {

    public interface OnReleaseListener {
        void onRelease();
    }

    private ProtocolParent mParent;
    private Protocol mSourceProtocol;
    private ProtocolHandler mHandler;
    private boolean mViewCreated;
    private final List<Protocol> mPending = new ArrayList<>();
    private OnReleaseListener mOnReleaseListener;

    public void setProtocolHandler(ProtocolHandler handler) {
        mHandler = handler;
        mViewCreated = false;
    }

    public void setOnReleaseListener(OnReleaseListener listener) {
        mOnReleaseListener = listener;
    }

    /** The handler is ready: protocols that waited for it are handled now. */
    public void onViewCreated() {
        mViewCreated = true;
        List<Protocol> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (Protocol protocol : pending) mHandler.handleProtocol(protocol);
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        if (mHandler == null) return false;
        if (!mViewCreated) {
            mPending.add(protocol);
            return true;
        }
        return mHandler.handleProtocol(protocol);
    }

    @Override
    protected void onCleared() {
        mHandler = null;
        if (mOnReleaseListener != null) mOnReleaseListener.onRelease();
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
