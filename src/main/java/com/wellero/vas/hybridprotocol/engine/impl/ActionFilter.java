/*
 * Matches a protocol by its action code and, when a type is given, also by one type code; used as
 * a component manager filter.
 */
package com.wellero.vas.hybridprotocol.engine.impl;

import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.IProtocolFilter;

/**
 * Accepts protocols with one of the given actions (and, when given, one type).
 */
public class ActionFilter implements IProtocolFilter {
    private final int[] mActions;
    private final Integer mType;

    private ActionFilter(Integer type, int... actions) {
        mType = type;
        mActions = actions;
    }

    public static ActionFilter create(int... actions) {
        return new ActionFilter(null, actions);
    }

    /**
     * Pairs a single action with a required type; create matches on actions alone.
     */
    public static ActionFilter withType(int action, int type) {
        return new ActionFilter(type, action);
    }

    @Override
    public boolean accept(Protocol protocol) {
        // The type is checked first, and with no type set any type passes; an empty action list
        // accepts nothing.
        if (mType != null && protocol.type != mType) return false;
        for (int action : mActions) {
            if (protocol.action == action) return true;
        }
        return false;
    }
}
