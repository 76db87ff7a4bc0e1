/*
 * Assembles a broadcast protocol string in two builders, one for the top-level action, type and
 * params and one for the params themselves, and joins them in build. Call one of registerReceiver,
 * unregisterReceiver or sendBroadcast, then build. The action names it writes are turned into
 * codes through the adapter entries that BroadcastServiceRegister adds.
 */
package com.wellero.vas.hybridprotocol.engine.component.broadcast;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;

/**
 * Builds the broadcast protocols: register the caller for actions, unregister it, or send an
 * action with data (a JSONObject, a JSONArray, or null) to every caller registered for it.
 */
public class BroadcastProtocolBuilder {
    /**
     * Package-private, so BroadcastComponent reads the same param names that this builder writes.
     */
    static final String PARAM_ACTIONS = "actions";
    static final String PARAM_ACTION = "action";
    static final String PARAM_DATA = "data";

    private final JSONObjectBuilder mProtocol = JSONObjectBuilder.create();
    private final JSONObjectBuilder mParams = JSONObjectBuilder.create();

    public static BroadcastProtocolBuilder create() {
        return new BroadcastProtocolBuilder();
    }

    public BroadcastProtocolBuilder registerReceiver(String... actions) {
        JSONArrayBuilder array = JSONArrayBuilder.create();
        for (String action : actions) array.put(action);
        mProtocol.put(Protocol.ACTION, BasicProtocol.REGISTER_RECEIVER);
        mParams.put(PARAM_ACTIONS, array.build());
        return this;
    }

    public BroadcastProtocolBuilder unregisterReceiver() {
        mProtocol.put(Protocol.ACTION, BasicProtocol.UNREGISTER_RECEIVER);
        return this;
    }

    public BroadcastProtocolBuilder sendBroadcast(String action, Object data) {
        mProtocol.put(Protocol.ACTION, BasicProtocol.SEND_BROADCAST);
        mParams.put(PARAM_ACTION, action);
        return putData(data);
    }

    public BroadcastProtocolBuilder putData(Object data) {
        mParams.put(PARAM_DATA, data);
        return this;
    }

    /**
     * The type is set here on every build, so each built protocol is of type broadcast; params are
     * always present, and they are empty for an unregister.
     */
    public String build() {
        mProtocol.put(Protocol.TYPE, BasicProtocol.BROADCAST);
        mProtocol.put(Protocol.PARAMS, mParams.build());
        return mProtocol.build().toString();
    }
}
