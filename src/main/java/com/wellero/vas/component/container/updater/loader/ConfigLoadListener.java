package com.wellero.vas.component.container.updater.loader;

import com.rokejits.android.tool.connection2.IConnection2;

import java.io.InputStream;

public interface ConfigLoadListener {
    /** in: the plain zip, about length bytes; lastModified: epoch ms in whole seconds. */
    void onGetConfig(long lastModified, InputStream in, long length);

    /** connection is null for loaders that use none. */
    void onGetConfigFailed(IConnection2 connection, int responseCode, String message);
}
