package com.wellero.vas.component.container.updater.loader;

import android.content.Context;

import com.wellero.vas.component.container.utils.Decrypt;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a bundle over HTTP (the JVM proxy settings apply): lastModified from the Last-Modified
 * header, the body decrypted as it is read. A status other than 200 fails with that status.
 * Self-signed certificates get no special trust here (allowSelfCertificate is not used; http only).
 */
public class DecryptConfigUpdateLoader extends ConfigLoader {
    private final String mUrl;

    private DecryptConfigUpdateLoader(String url, Decrypt decrypt) {
        super(decrypt);
        mUrl = url;
    }

    public static ConfigLoader loadFromHttp(Context context, String url, boolean allowSelfCertificate, Decrypt decrypt) {
        return new DecryptConfigUpdateLoader(url, decrypt);
    }

    @Override
    protected void onLoadConfig() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            notifyFailed(code, connection.getResponseMessage());
            connection.disconnect();
            return;
        }
        notifyConfig(connection.getLastModified(), connection.getInputStream(), connection.getContentLengthLong());
    }
}
