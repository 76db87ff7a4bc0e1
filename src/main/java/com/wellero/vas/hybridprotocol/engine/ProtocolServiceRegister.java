package com.wellero.vas.hybridprotocol.engine;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;

/**
 * A plug-in unit: it names its protocols and registers its components with the engine, with each
 * window, and with each web view's API manager. Registers given by class need a public
 * (Context) constructor.
 */
public interface ProtocolServiceRegister {
    void registerProtocol(Context context, ProtocolAdapter adapter);

    void registerComponentToEngine(Context context, ComponentManager manager);

    void registerApiComponent(Context context, ApiComponentManager manager);

    void registerComponentToActivity(Context context, ComponentManager manager);
}
