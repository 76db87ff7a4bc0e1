package com.wellero.vas.webcomponent.dialog;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;

/**
 * Gives each protocol window its own DialogComponent: its dialogs need the window as context.
 */
public class DialogServiceRegister extends ProtocolServiceRegisterImpl {

    public DialogServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerComponentToActivity(Context context, ComponentManager manager) {
        manager.addComponent(new DialogComponent(context));
    }
}
