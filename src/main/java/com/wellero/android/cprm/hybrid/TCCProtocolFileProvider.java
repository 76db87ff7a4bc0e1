/*
 * Turns file paths into content URIs through the support FileProvider, so web content can share
 * local files with other apps.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.wellero.vas.hybridprotocol.engine.ProtocolFileProvider;

import java.io.File;

public class TCCProtocolFileProvider implements ProtocolFileProvider {

    private Context mContext;

    public TCCProtocolFileProvider(Context context) {
        mContext = context;
    }

    @Override
    public Uri createFileUri(String path) {
        // The authority must match a provider declared in the app manifest, and the file must lie
        // under one of that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(mContext
                , "com.wellero.android.app.cprm.fileprovider", new File(path));
    }
}
