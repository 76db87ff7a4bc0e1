/*
 * Base fragment for protocol pages that routes view clicks to actions and shows or hides child
 * views by id. An AppManager, created lazily on first registration, forwards each registered
 * action to onHandlerViewAction, which subclasses override.
 */
package com.wellero.android.cprm.hybrid;

import android.view.View;

import com.wellero.android.cprm.AppManager;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;

public abstract class TCCProtocolFragment extends ProtocolFragment {

    private AppManager mAppManager;

    /**
     * Creates the AppManager only once and needs an attached activity, since getActivity() is
     * passed in.
     */
    private void init() {
        if (mAppManager == null) {
            mAppManager = new AppManager(getActivity());
            mAppManager.setOnHandlerViewActionListener(new AppManager.OnHandlerViewActionListener() {
                @Override
                public void onHandlerViewAction(int action) {
                    TCCProtocolFragment.this.onHandlerViewAction(action);
                }
            });
        }
    }

    /**
     * Empty hook; subclasses override it to react to actions registered through
     * registerViewAction.
     */
    protected void onHandlerViewAction(int action) {

    }

    protected void registerViewAction(View root, int id, int action) {
        // Silently does nothing when the root is null, e.g. before the fragment's view exists.
        if (root != null)
            registerViewAction(root.findViewById(id), action);
    }

    protected void registerViewAction(View view, int action) {
        init();
        mAppManager.registerViewAction(view, action);
    }

    protected void unregisterViewAction(View view) {
        init();
        mAppManager.unregisterViewAction(view);
    }

    protected void showView(int id) {
        View root = getView();
        if (root != null) {
            View view = root.findViewById(id);
            // Only the root is checked for null, so the id must name a view inside this fragment's
            // layout.
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(int id) {
        View root = getView();
        if (root != null) {
            View view = root.findViewById(id);
            view.setVisibility(View.INVISIBLE);
        }
    }

    protected void goneView(int id) {
        View root = getView();
        if (root != null) {
            View view = root.findViewById(id);
            view.setVisibility(View.GONE);
        }
    }

}
