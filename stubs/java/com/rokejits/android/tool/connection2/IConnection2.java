// Stand-in for the maker's connection interface (com.rokejits.android.tool.connection2.IConnection2).
package com.rokejits.android.tool.connection2;

import com.rokejits.android.tool.connection2.handler.ErrorHandler;

public interface IConnection2 {
    void setConnectionListener(ConnectionListener listener);

    void setErrorHandler(ErrorHandler errorHandler);

    void connect();

    void stopConnect();

    IConnectionDescriptor getConnectionDescription();
}
