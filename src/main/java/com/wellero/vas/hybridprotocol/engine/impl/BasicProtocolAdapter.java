/*
 * Holds the two name to code maps behind ProtocolAdapter and fills them with the built-in action
 * and type names in the constructor. JSONProtocolManager looks names up here, and registers add
 * more names through action and type.
 */
package com.wellero.vas.hybridprotocol.engine.impl;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Name to code tables, with the built-in names of BasicProtocol registered (the broadcast names
 * come with BroadcastServiceRegister).
 */
public class BasicProtocolAdapter implements ProtocolAdapter, BasicProtocol {
    private final Map<String, Integer> mActions = new HashMap<>();
    private final Map<String, Integer> mTypes = new HashMap<>();

    /**
     * CAMERA is registered both as an action and as a type; the maps are separate, so each keeps
     * its own code.
     */
    public BasicProtocolAdapter() {
        action(NONE, ACTION_NONE);
        action(PUSH, ACTION_PUSH);
        action(BACK, ACTION_BACK);
        action(REPLACE, ACTION_REPLACE);
        action(MODAL, ACTION_MODAL);
        action(SHOW, ACTION_SHOW);
        action(HIDE, ACTION_HIDE);
        action(PERMISSION, ACTION_PERMISSION);
        action(CAMERA, ACTION_CAMERA);
        action(SET_TITLE, ACTION_SET_TITLE);
        action(CLOSE, ACTION_CLOSE);
        action(CANCEL, ACTION_CANCEL);
        action(CALLBACK, ACTION_CALLBACK);
        action(REQUEST, ACTION_REQUEST);
        action(UPDATE, ACTION_UPDATE);
        type(VIEW, TYPE_VIEW);
        type(WEBVIEW, TYPE_WEBVIEW);
        type(ALERT, TYPE_ALERT);
        type(PROGRESS, TYPE_PROGRESS);
        type(LOADING, TYPE_LOADING);
        type(ACTION_SHEET, TYPE_ACTION_SHEET);
        type(ACTIVITY, TYPE_ACTIVITY);
        type(CAMERA, TYPE_CAMERA);
    }

    @Override
    public void action(String name, int code) {
        // A later registration of the same name replaces the earlier code, so a register can
        // override a built-in name.
        mActions.put(name, code);
    }

    @Override
    public void type(String name, int code) {
        mTypes.put(name, code);
    }

    @Override
    public int getAction(String name) {
        // Unregistered names give 0, so 0 also stands for an unknown name.
        Integer code = mActions.get(name);
        return code != null ? code : 0;
    }

    @Override
    public int getType(String name) {
        Integer code = mTypes.get(name);
        return code != null ? code : 0;
    }
}
