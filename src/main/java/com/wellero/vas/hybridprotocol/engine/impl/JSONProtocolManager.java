/*
 * Turns a JSON string into a Protocol, resolving its action and type to integer codes through the
 * adapter and keeping the caller with it.
 */
package com.wellero.vas.hybridprotocol.engine.impl;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON protocol strings; action and type may be codes or names known to the adapter
 * (an unknown name gives code 0).
 */
public class JSONProtocolManager implements ProtocolManager {
    private final ProtocolAdapter mProtocolAdapter;

    public JSONProtocolManager(ProtocolAdapter adapter) {
        mProtocolAdapter = adapter;
    }

    @Override
    public Protocol protocol(String payload, ProtocolHandler caller) {
        try {
            JSONObject source = new JSONObject(payload);
            Object action = source.opt(Protocol.ACTION);
            Object type = source.opt(Protocol.TYPE);
            // A number is used as the code directly, so 3.7 becomes 3; a string is looked up by
            // name; a missing value or any other kind becomes 0.
            int actionCode = action instanceof Number ? ((Number) action).intValue()
                    : action instanceof String ? mProtocolAdapter.getAction((String) action) : 0;
            int typeCode = type instanceof Number ? ((Number) type).intValue()
                    : type instanceof String ? mProtocolAdapter.getType((String) type) : 0;
            return new Protocol(source, actionCode, typeCode, caller);
        } catch (JSONException e) {
            // Malformed JSON, or a payload that is not a JSON object, gives null instead of an
            // exception.
            return null;
        }
    }

    @Override
    public ProtocolAdapter getProtocolAdapter() {
        return mProtocolAdapter;
    }
}
