/*
 * Keeps a registry from each registering caller to the action names it listens for. On a send it
 * builds one delivery string and sends it through the parent on behalf of every receiver listening
 * for that action. BroadcastServiceRegister adds it as one live instance, so the registry lasts as
 * long as the manager holding it. Actions it does not know return false and keep walking.
 */
package com.wellero.vas.hybridprotocol.engine.component.broadcast;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.component.ActiveProtocolComponent;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-process broadcasts. Receivers are the callers that registered, keyed by caller. A delivery is
 * a protocol (action broadcast, type broadcast, param "action", the sent data as data; an array
 * comes as {"data": [...]}) sent on behalf of each receiver, so the receiver handles it first.
 */
public class BroadcastComponent extends ActiveProtocolComponent {
    /**
     * A linked map, so receivers get deliveries in the order they first registered; a caller's
     * actions accumulate across register calls.
     */
    private final Map<ProtocolHandler, Set<String>> mReceivers = new LinkedHashMap<>();

    public BroadcastComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandleProtocol(Protocol protocol) {
        ProtocolHandler caller = protocol.getCaller();
        switch (protocol.action) {
            case BasicProtocol.ACTION_REGISTER_RECEIVER: {
                // A register with no caller has no one to deliver to, so it is taken and ignored.
                if (caller == null) return true;
                Set<String> actions = mReceivers.get(caller);
                if (actions == null) {
                    actions = new HashSet<>();
                    mReceivers.put(caller, actions);
                }
                // Duplicate names collapse in the set; for example, registering ["a","b"] and then
                // ["b","c"] leaves {a,b,c}.
                actions.addAll(JSONArrayBuilder.create(protocol.getJSONArray(BroadcastProtocolBuilder.PARAM_ACTIONS)).<String>toList());
                return true;
            }
            case BasicProtocol.ACTION_UNREGISTER_RECEIVER:
                // Drops all of the caller's actions at once; a caller that never registered leaves
                // the map unchanged.
                mReceivers.remove(caller);
                return true;
            case BasicProtocol.ACTION_SEND_BROADCAST:
                // Answers true whether or not any receiver listens for the action.
                deliver(protocol.getStringParam(BroadcastProtocolBuilder.PARAM_ACTION),
                        protocol.getParameters().opt(BroadcastProtocolBuilder.PARAM_DATA));
                return true;
            default:
                return false;
        }
    }

    private void deliver(String action, Object data) {
        // An object goes through as it is, an array is wrapped under "data", and anything else (a
        // string, a number, an absent value) becomes null data.
        JSONObject dataObject = data instanceof JSONObject ? (JSONObject) data
                : data instanceof JSONArray ? JSONObjectBuilder.create().put(BroadcastProtocolBuilder.PARAM_DATA, data).build()
                : null;
        String delivery = JSONObjectBuilder.create()
                .put(Protocol.ACTION, BasicProtocol.BROADCAST)
                .put(Protocol.TYPE, BasicProtocol.BROADCAST)
                .put(Protocol.PARAMS, JSONObjectBuilder.create().put(BroadcastProtocolBuilder.PARAM_ACTION, action).build())
                .put(Protocol.DATA, dataObject)
                .build().toString();
        // Receivers are collected first, so a receiver that registers or unregisters while
        // handling its delivery does not change the map under the loop.
        List<ProtocolHandler> receivers = new ArrayList<>();
        for (Map.Entry<ProtocolHandler, Set<String>> entry : mReceivers.entrySet()) {
            if (entry.getValue().contains(action)) receivers.add(entry.getKey());
        }
        ProtocolParent parent = getProtocolParent();
        for (ProtocolHandler receiver : receivers) {
            // Each send gives the receiver the first chance to handle the delivery; the boolean
            // result is not checked.
            parent.sendProtocol(delivery, receiver);
        }
    }
}
