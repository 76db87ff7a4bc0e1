package com.wellero.vas.webcomponent.camera;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.impl.ActionFilter;

/**
 * Puts CameraComponent into the engine for the camera protocol (action and type camera, 265 and
 * 147456; the engine's adapter knows both names).
 */
public class CameraServiceRegister extends ProtocolServiceRegisterImpl {

    public CameraServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerComponentToEngine(Context context, ComponentManager manager) {
        manager.registerComponent(CameraComponent.class,
                ActionFilter.withType(BasicProtocol.ACTION_CAMERA, BasicProtocol.TYPE_CAMERA));
    }
}
