/*
 * Gathers the engine adapter and two lists of service registers. One list holds classes added by
 * addServiceRegister, the other holds ready-made instances added by addActiveServiceRegister. The
 * getters hand out the lists without copying them.
 */
package com.wellero.vas.hybridprotocol.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's adapter and its service registers: classes (built with their (Context)
 * constructor) and live instances.
 */
public class ProtocolEngineBuilder {
    private final ProtocolEngineAdapter mProtocolEngineAdapter;
    /**
     * A raw Class list, so the getter returns List<Class> even though addServiceRegister accepts
     * only ProtocolServiceRegister subclasses.
     */
    private final List<Class> mProtocolServiceRegisters = new ArrayList<>();
    private final List<ProtocolServiceRegister> mActiveProtocolServiceRegisters = new ArrayList<>();

    public ProtocolEngineBuilder(ProtocolEngineAdapter adapter) {
        mProtocolEngineAdapter = adapter;
    }

    public ProtocolEngineBuilder addServiceRegister(Class<? extends ProtocolServiceRegister> register) {
        mProtocolServiceRegisters.add(register);
        return this;
    }

    public ProtocolEngineBuilder addActiveServiceRegister(ProtocolServiceRegister register) {
        mActiveProtocolServiceRegisters.add(register);
        return this;
    }

    public ProtocolEngineAdapter getProtocolEngineAdapter() {
        return mProtocolEngineAdapter;
    }

    /**
     * Returns the internal list itself, so a change made by the caller also changes this builder.
     */
    public List<Class> getProtocolServiceRegisters() {
        return mProtocolServiceRegisters;
    }

    public List<ProtocolServiceRegister> getActiveProtocolServiceRegisters() {
        return mActiveProtocolServiceRegisters;
    }
}
