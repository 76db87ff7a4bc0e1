/*
 * Routes clicks on registered views to one listener as integer action codes. registerViewAction
 * stores a view's code and makes this object its click listener, onClick looks the code up, and
 * unregisterViewAction drops both. The map is keyed by view, so registering the same view again
 * replaces its action.
 */
package com.wellero.android.cprm;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the action registered for each view; a click on the view hands its current action to the
 * listener.
 */
public class AppManager implements View.OnClickListener {

    public interface OnHandlerViewActionListener {
        void onHandlerViewAction(int action);
    }

    private final Map<View, Integer> mActions = new HashMap<>();
    private OnHandlerViewActionListener mListener;

    public AppManager(Activity activity) {
    }

    public void setOnHandlerViewActionListener(OnHandlerViewActionListener listener) {
        mListener = listener;
    }

    public void registerViewAction(View view, int action) {
        mActions.put(view, action);
        view.setOnClickListener(this);
    }

    public void unregisterViewAction(View view) {
        mActions.remove(view);
        view.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        Integer action = mActions.get(view);
        // A click on a view with no stored action, or before a listener is set, does nothing.
        if (action != null && mListener != null) {
            mListener.onHandlerViewAction(action);
        }
    }
}
