/*
 * Maps a file path string to an Android Uri.
 */
package com.wellero.vas.hybridprotocol.engine;

import android.net.Uri;

public interface ProtocolFileProvider {
    Uri createFileUri(String path);
}
