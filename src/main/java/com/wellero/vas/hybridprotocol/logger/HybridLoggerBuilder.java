/*
 * Gives each build call a new, default-constructed Logger; no instance is shared between calls.
 */
package com.wellero.vas.hybridprotocol.logger;

import com.rokejitsx.android.tool.logger.Logger;

/**
 * The engine's default logger builder.
 */
public class HybridLoggerBuilder implements LoggerBuilder {
    @Override
    public Logger build() {
        return new Logger();
    }
}
