// Stand-in for the maker's error-text hook (com.rokejits.android.tool.connection2.handler.ErrorHandler).
package com.rokejits.android.tool.connection2.handler;

public interface ErrorHandler {
    String handlerError(int errorCode, String description);
}
