package com.wellero.vas.hybridprotocol.engine.contract;

/**
 * Name to code tables for protocol actions and types.
 */
public interface ProtocolAdapter {
    void action(String name, int code);

    void type(String name, int code);

    /** The code for an action name, or 0 when the name is not registered. */
    int getAction(String name);

    /** The code for a type name, or 0 when the name is not registered. */
    int getType(String name);
}
