// Stand-in for the maker's connection callback (com.rokejits.android.tool.connection2.ConnectionListener).
package com.rokejits.android.tool.connection2;

import java.io.InputStream;

public interface ConnectionListener {
    void onConnectFailed(IConnection2 connection, int errorCode, String message);

    void onConnected(IConnection2 connection, InputStream in);
}
