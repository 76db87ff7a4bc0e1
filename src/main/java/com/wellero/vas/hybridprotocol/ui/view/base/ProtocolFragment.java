package com.wellero.vas.hybridprotocol.ui.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.architecture.lifecycle.LifeCycleOwner;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolTitleView;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolView;

/**
 * A view of a protocol window. Its window sets its parent and source protocol before showing it.
 * The presenter is made in onCreate and gets the source protocol's data once the view exists.
 * A title view, when the subclass has one, shows the set-title protocols and sends its menu
 * actions (back, close, cancel) as protocols: the left one is params leftAction, or back when
 * views lie below this one, the right one is params rightAction.
 */
public abstract class ProtocolFragment extends Fragment implements ProtocolView, LifeCycleOwner {
    private ProtocolParent mParent;
    private Protocol mSourceProtocol;
    private ProtocolPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
    }

    protected ProtocolPresenter initPresenter() {
        return new ProtocolPresenterImpl<>(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleView();
        mPresenter.initProtocolData(mSourceProtocol != null ? mSourceProtocol.getData() : JSONObjectBuilder.create());
        onProtocolViewCreated(view, savedInstanceState);
    }

    private void initTitleView() {
        ProtocolTitleView titleView = getProtocolTitleView();
        if (titleView == null) return;
        int below = getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() - 1 : 0;
        int leftAction = mSourceProtocol != null ? mSourceProtocol.getIntParam("leftAction", 0) : 0;
        titleView.setLeftAction(leftAction > 0 ? leftAction : below > 0 ? BasicProtocol.ACTION_BACK : 0);
        titleView.setRightAction(mSourceProtocol != null ? mSourceProtocol.getIntParam("rightAction", 0) : 0);
        titleView.setOnMenuActionClickListener(new ProtocolTitleView.OnMenuActionClickListener() {
            @Override
            public void onMenuAction(int action) {
                sendProtocol(JSONObjectBuilder.create().put(Protocol.ACTION, action).build().toString());
            }
        });
    }

    public void onProtocolViewCreated(View root, Bundle savedInstanceState) {
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        ProtocolTitleView titleView = getProtocolTitleView();
        if (protocol.action == BasicProtocol.ACTION_SET_TITLE && titleView != null) {
            titleView.setTitle(protocol.getStringParam("title"));
            return true;
        }
        return mPresenter != null && mPresenter.handleProtocol(protocol);
    }

    @Override
    public boolean sendProtocol(String protocol) {
        return mParent != null && mParent.sendProtocol(protocol, this);
    }

    public void showAlert(String message) {
        sendProtocol(ProtocolBuilder.create().showAlert(null, message).build());
    }

    public void hideProgress() {
        sendProtocol(ProtocolBuilder.create().hideProgress().build());
    }

    public void setResult(int resultCode, JSONObjectBuilder data) {
        mPresenter.setResult(resultCode, data);
    }

    /** Sends the result to the source protocol's caller, then closes this view. */
    public void finish() {
        mPresenter.finish();
    }

    /** The back key: true when this view took it. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public ProtocolTitleView getProtocolTitleView() {
        return null;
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
