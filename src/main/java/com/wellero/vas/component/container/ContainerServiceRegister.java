/*
 * Maps the four container action names to their numeric ids on the adapter, then adds one
 * ContainerComponent with an ActionFilter on the same four ids. The Decrypt given to the
 * constructor is held and passed to that component when it is created.
 */
package com.wellero.vas.component.container;

import android.content.Context;

import com.wellero.vas.component.container.utils.Decrypt;
import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.impl.ActionFilter;

import static com.wellero.vas.component.container.ContainerProtocolBuilder.*;

/**
 * Puts one ContainerComponent, built with the app's Decrypt, into the engine with the container
 * action names. Given to the engine as an instance (ProtocolEngineBuilder.addActiveServiceRegister).
 */
public class ContainerServiceRegister extends ProtocolServiceRegisterImpl {
    private final Decrypt mDecrypt;

    public ContainerServiceRegister(Context context, Decrypt decrypt) {
        super(context);
        mDecrypt = decrypt;
    }

    @Override
    public void registerProtocol(Context context, ProtocolAdapter adapter) {
        adapter.action(LIST_APPLICATION, ACTION_LIST_APPLICATION);
        adapter.action(UPDATE_APPLICATION, ACTION_UPDATE_APPLICATION);
        adapter.action(REMOVE_APPLICATION, ACTION_REMOVE_APPLICATION);
        adapter.action(APPLICATION_INFO, ACTION_APPLICATION_INFO);
    }

    @Override
    public void registerComponentToEngine(Context context, ComponentManager manager) {
        // Each call creates a new ContainerComponent with the stored Decrypt.
        manager.addComponent(new ContainerComponent(context, mDecrypt), ActionFilter.create(ACTION_LIST_APPLICATION,
                ACTION_UPDATE_APPLICATION, ACTION_REMOVE_APPLICATION, ACTION_APPLICATION_INFO));
    }
}
