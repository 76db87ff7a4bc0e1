package com.wellero.vas.hybridprotocol.ui.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.engine.impl.BasicProtocolViewAdapter;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolViewAdapter;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolWindowView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logic of a window: callbacks addressed to it go to onCallBack; push, replace and modal
 * protocols show the view that the adapter (or else the fragment class in param viewClass) makes
 * for them, a modal with param modalWindowClass in a new window; back, cancel and close act on the
 * window's stack; a permission request asks the system and answers 1 when it was granted, else 0.
 */
public class ProtocolWindowPresenterImpl<V extends ProtocolWindowView<F>, F extends ProtocolHandler> {
    private final V mView;
    private ProtocolViewAdapter<F> mProtocolViewAdapter;

    public ProtocolWindowPresenterImpl(V view) {
        mView = view;
    }

    public V getProtocolView() {
        return mView;
    }

    public Context getContext() {
        return mView.getContext();
    }

    public void setProtocolViewAdapter(ProtocolViewAdapter<F> adapter) {
        mProtocolViewAdapter = adapter;
    }

    /** The back key: true when the window took it. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleProtocol(Protocol protocol) {
        if (protocol.action == BasicProtocol.ACTION_CALLBACK) {
            return onCallBack(protocol.getRequestCode(), protocol.getResultCode(), protocol.getData());
        }
        return onHandlerProtocol(protocol);
    }

    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        return false;
    }

    protected boolean onHandlerProtocol(Protocol protocol) {
        switch (protocol.action) {
            case BasicProtocol.ACTION_PUSH:
            case BasicProtocol.ACTION_REPLACE:
            case BasicProtocol.ACTION_MODAL:
                return showView(protocol);
            case BasicProtocol.ACTION_BACK:
                return mView.popView();
            case BasicProtocol.ACTION_CANCEL:
                return mView.cancelView();
            case BasicProtocol.ACTION_CLOSE:
                return mView.closeView();
            case BasicProtocol.ACTION_PERMISSION:
                PermissionRequestFragment request = new PermissionRequestFragment();
                request.mProtocol = protocol;
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().add(request, null).commit();
                return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean showView(Protocol protocol) {
        if (protocol.action == BasicProtocol.ACTION_MODAL && protocol.hasParam("modalWindowClass")) {
            return mView.openNewWindow(protocol, windowParam(protocol));
        }
        F view = mProtocolViewAdapter != null ? mProtocolViewAdapter.getViewByProtocol(protocol) : null;
        if (view == null) view = (F) new BasicProtocolViewAdapter().getViewByProtocol(protocol);
        if (view == null) return false;
        view.setSourceProtocol(protocol);
        switch (protocol.action) {
            case BasicProtocol.ACTION_PUSH:
                return mView.pushView(view);
            case BasicProtocol.ACTION_REPLACE:
                return mView.replaceView(view);
            default:
                return mView.pushModalView(view);
        }
    }

    /** The same protocol without its window class: the new window shows its view as a modal. */
    private static String windowParam(Protocol protocol) {
        try {
            JSONObject param = new JSONObject(protocol.getSource().build().toString());
            param.getJSONObject(Protocol.PARAMS).remove("modalWindowClass");
            return param.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void finish() {
    }

    /** The window is gone for good. */
    public void onRelease() {
    }

    /** Asks for the permission in param permission; its answer goes to the protocol's caller. */
    public static class PermissionRequestFragment extends Fragment {
        private Protocol mProtocol;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mProtocol != null) {
                PermissionRequestActivity.requestPermissions(this, 1, mProtocol.getStringParam("permission"));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (mProtocol != null && mProtocol.containRequestCode() && mProtocol.getCaller() != null) {
                ((ProtocolParent) getActivity()).sendProtocol(ProtocolBuilder.create().callback(mProtocol.getRequestCode(),
                        resultCode == Activity.RESULT_OK ? 1 : 0, null).build(), mProtocol.getCaller());
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
