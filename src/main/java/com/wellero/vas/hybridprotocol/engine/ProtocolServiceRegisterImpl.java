/*
 * Gives registers a base that keeps the Context passed at construction and leaves all four
 * registration hooks empty, so a subclass overrides only the stages it takes part in.
 */
package com.wellero.vas.hybridprotocol.engine;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;

/**
 * A register that registers nothing; subclasses override what they need.
 */
public class ProtocolServiceRegisterImpl implements ProtocolServiceRegister {
    /**
     * Read only through getContext; the hooks here are empty and use their own context argument,
     * not this field.
     */
    private final Context mContext;

    public ProtocolServiceRegisterImpl(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void registerProtocol(Context context, ProtocolAdapter adapter) {
    }

    @Override
    public void registerComponentToEngine(Context context, ComponentManager manager) {
    }

    @Override
    public void registerApiComponent(Context context, ApiComponentManager manager) {
    }

    @Override
    public void registerComponentToActivity(Context context, ComponentManager manager) {
    }
}
