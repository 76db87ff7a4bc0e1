package com.wellero.vas.hybridprotocol.engine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellero.vas.hybridprotocol.ui.window.ProtocolActivity;

/**
 * Helper methods that put a protocol string into an {@link Intent} object and start
 * a {@linkplain ProtocolActivity} with it.
 */
public final class ProtocolFactory {

    /**
     * Extra key the protocol string travels under. The receiving activity must read the same key.
     */
    public static final String PROTOCOL_PARAM = "PROTOCOL_PARAM";

    /**
     * <p>Send protocol to user interface. If you need to listening event and send back result
     * use "startProtocolActivityForResult" function instead.</p>
     *
     * @param activity
     * @param component
     * @param protocol
     * @param <T>
     * @see ProtocolFactory#startProtocolActivityForResult(Activity, Class, String, int)
     */
    public static final <T extends ProtocolActivity> void startProtocolActivity(Activity activity, Class<T> component, String protocol) {
        Intent it = getProtocolIntent(protocol);
        it.setClass(activity, component);
        activity.startActivity(it);
    }

    /**
     * <p>Send protocol to user interface. If you need to listening event and send back result
     * the you must implement "onActivityResult" Activity method or assing "requestCode" here.
     * </p>
     *
     * @param activity
     * @param component
     * @param protocol
     * @param requestCode
     * @param <T>
     */
    public static final <T extends ProtocolActivity> void startProtocolActivityForResult(Activity activity, Class<T> component, String protocol, int requestCode) {
        Intent it = getProtocolIntent(protocol);
        it.setClass(activity, component);
        // The result comes back to this activity's onActivityResult under the given requestCode.
        activity.startActivityForResult(it, requestCode);
    }


    /**
     * The fragment must be attached, since its activity supplies the package context for the
     * explicit class.
     */
    public static final <T extends ProtocolActivity> void startProtocolActivity(Fragment fragment, Class<T> component, String protocol) {
        FragmentActivity activity = fragment.getActivity();
        Intent it = getProtocolIntent(protocol);
        it.setClass(activity, component);
        fragment.startActivity(it);
    }

    public static final <T extends ProtocolActivity> void startProtocolActivity(Fragment fragment, Class<T> component, String protocol, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent it = getProtocolIntent(protocol);
        it.setClass(activity, component);
        // Starting through the fragment delivers the result to the fragment's onActivityResult
        // rather than the host activity's.
        fragment.startActivityForResult(it, requestCode);
    }

    /**
     * The returned intent has no target. Callers set the class before starting it.
     */
    public static final Intent getProtocolIntent(String protocol) {
        Intent it = new Intent();
        it.putExtra(PROTOCOL_PARAM, protocol);
        return it;
    }

    private ProtocolFactory(){}
}
