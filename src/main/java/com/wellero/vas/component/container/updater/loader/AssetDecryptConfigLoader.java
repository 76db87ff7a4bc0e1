/*
 * Reads a bundle from the app's assets on ConfigLoader's worker thread: the properties asset
 * supplies lastModified, and the encrypted zip asset is read whole into memory, then both go to
 * notifyConfig, which decrypts and posts to the listener. A missing asset of either kind ends the
 * load with ERROR_NOT_FOUND.
 */
package com.wellero.vas.component.container.updater.loader;

import android.content.Context;

import com.wellero.vas.component.container.utils.Decrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a bundle from the APK assets: the encrypted zip, and its lastModified from the properties
 * asset beside it.
 */
public class AssetDecryptConfigLoader extends ConfigLoader {
    private final Context mContext;
    private final String mZipPath;
    private final String mPropertiesPath;

    private AssetDecryptConfigLoader(Context context, String zipPath, String propertiesPath, Decrypt decrypt) {
        super(decrypt);
        mContext = context;
        mZipPath = zipPath;
        mPropertiesPath = propertiesPath;
    }

    public static ConfigLoader loadFromAsset(Context context, String zipPath, String propertiesPath, Decrypt decrypt) {
        return new AssetDecryptConfigLoader(context, zipPath, propertiesPath, decrypt);
    }

    @Override
    protected void onLoadConfig() throws IOException {
        Properties properties = new Properties();
        byte[] zip;
        // The properties asset is read first, so when it is missing the zip is never opened; any
        // other IOException leaves onLoadConfig and ConfigLoader reports it as ERROR_IO.
        try (InputStream in = mContext.getAssets().open(mPropertiesPath)) {
            properties.load(in);
        } catch (FileNotFoundException e) {
            notifyFailed(ERROR_NOT_FOUND, "Asset not found: " + mPropertiesPath);
            return;
        }
        try (InputStream in = mContext.getAssets().open(mZipPath)) {
            // The zip is buffered whole so its exact size is known; notifyConfig subtracts the
            // 16-byte IV, so 1040 bytes gives a length of 1024.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            zip = out.toByteArray();
        } catch (FileNotFoundException e) {
            notifyFailed(ERROR_NOT_FOUND, "Asset not found: " + mZipPath);
            return;
        }
        // A missing lastModified key falls back to 0, and trim drops whitespace around the number.
        notifyConfig(Long.parseLong(properties.getProperty("lastModified", "0").trim()),
                new ByteArrayInputStream(zip), zip.length);
    }
}
