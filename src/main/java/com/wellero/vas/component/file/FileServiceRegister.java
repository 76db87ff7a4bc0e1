/*
 * Connects file viewing to the protocol engine in two steps: registerProtocol maps the name
 * "viewFile" to code 1280 so that protocol strings resolve to that code, and
 * registerComponentToEngine registers FileComponent under an ActionFilter on that same code.
 */
package com.wellero.vas.component.file;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.impl.ActionFilter;

/**
 * Puts FileComponent into the engine under the file action names.
 */
public class FileServiceRegister extends ProtocolServiceRegisterImpl {

    public FileServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerProtocol(Context context, ProtocolAdapter adapter) {
        adapter.action(FileProtocolBuilder.VIEW_FILE, FileProtocolBuilder.ACTION_VIEW_FILE);
    }

    @Override
    public void registerComponentToEngine(Context context, ComponentManager manager) {
        // FileComponent is passed as a class, not an instance, and it checks protocol.action
        // against ACTION_VIEW_FILE itself as well.
        manager.registerComponent(FileComponent.class, ActionFilter.create(FileProtocolBuilder.ACTION_VIEW_FILE));
    }
}
