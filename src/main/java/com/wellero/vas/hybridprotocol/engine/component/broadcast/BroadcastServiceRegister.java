/*
 * Wires broadcasting into the engine: the adapter learns the broadcast action and type names, and
 * the engine's manager gets a single BroadcastComponent.
 */
package com.wellero.vas.hybridprotocol.engine.component.broadcast;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.impl.ActionFilter;

/**
 * Always installed by the engine: the broadcast names and one BroadcastComponent.
 */
public class BroadcastServiceRegister extends ProtocolServiceRegisterImpl implements BasicProtocol {

    public BroadcastServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerProtocol(Context context, ProtocolAdapter adapter) {
        adapter.action(REGISTER_RECEIVER, ACTION_REGISTER_RECEIVER);
        adapter.action(UNREGISTER_RECEIVER, ACTION_UNREGISTER_RECEIVER);
        adapter.action(SEND_BROADCAST, ACTION_SEND_BROADCAST);
        adapter.action(BROADCAST, ACTION_BROADCAST);
        // BROADCAST names both an action and a type; the two tables are separate, so the shared
        // name does not clash.
        adapter.type(BROADCAST, TYPE_BROADCAST);
    }

    @Override
    public void registerComponentToEngine(Context context, ComponentManager manager) {
        // One shared instance keeps the receiver registry between protocols; its filter takes only
        // the three control actions, which leaves the broadcast delivery action to the receivers
        // themselves.
        manager.addComponent(new BroadcastComponent(context), ActionFilter.create(
                ACTION_REGISTER_RECEIVER, ACTION_UNREGISTER_RECEIVER, ACTION_SEND_BROADCAST));
    }
}
