package com.wellero.vas.hybridprotocol.engine.exception;

/**
 * Thrown when a file Uri is asked for and the engine has no ProtocolFileProvider.
 */
public class ProtocolFileProviderNotSetException extends Exception {
    public ProtocolFileProviderNotSetException() {
        super("No ProtocolFileProvider set in the ProtocolEngineAdapter");
    }
}
