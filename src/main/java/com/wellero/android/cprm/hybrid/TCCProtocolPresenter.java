/*
 * Presenter that adds nothing to ProtocolPresenterImpl; its view must be both a ProtocolView and a
 * LifeCycleOwner.
 */
package com.wellero.android.cprm.hybrid;

import com.rokejitsx.android.architecture.lifecycle.LifeCycleOwner;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolPresenterImpl;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolView;

public class TCCProtocolPresenter<V extends ProtocolView & LifeCycleOwner> extends ProtocolPresenterImpl<V> {
    public TCCProtocolPresenter(V view) {
        super(view);
    }
}
