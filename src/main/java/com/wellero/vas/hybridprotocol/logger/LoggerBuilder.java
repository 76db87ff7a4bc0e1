/*
 * Declares a single factory method that returns a Logger.
 */
package com.wellero.vas.hybridprotocol.logger;

import com.rokejitsx.android.tool.logger.Logger;

public interface LoggerBuilder {
    Logger build();
}
