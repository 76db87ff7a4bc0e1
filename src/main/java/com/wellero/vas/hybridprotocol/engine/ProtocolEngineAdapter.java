/*
 * Configuration that the engine is built from. The protocol manager is required and fixed at
 * construction. The file provider and the logger builder are optional and are set through
 * chainable setters.
 */
package com.wellero.vas.hybridprotocol.engine;

import com.wellero.vas.hybridprotocol.engine.contract.ProtocolManager;
import com.wellero.vas.hybridprotocol.logger.LoggerBuilder;

/**
 * What the engine is built from: the protocol manager, and optionally a file provider and a
 * logger builder.
 */
public class ProtocolEngineAdapter {
    private final ProtocolManager mProtocolManager;
    /**
     * Stays null unless setProtocolFileProvider is called, and the same holds for the logger
     * builder below.
     */
    private ProtocolFileProvider mProtocolFileProvider;
    private LoggerBuilder mLoggerBuilder;

    public ProtocolEngineAdapter(ProtocolManager protocolManager) {
        mProtocolManager = protocolManager;
    }

    public ProtocolEngineAdapter setProtocolFileProvider(ProtocolFileProvider protocolFileProvider) {
        mProtocolFileProvider = protocolFileProvider;
        return this;
    }

    public ProtocolEngineAdapter setLoggerBuilder(LoggerBuilder loggerBuilder) {
        mLoggerBuilder = loggerBuilder;
        return this;
    }

    public ProtocolManager getProtocolManager() {
        return mProtocolManager;
    }

    public ProtocolFileProvider getProtocolFileProvider() {
        return mProtocolFileProvider;
    }

    public LoggerBuilder getLoggerBuilder() {
        return mLoggerBuilder;
    }
}
