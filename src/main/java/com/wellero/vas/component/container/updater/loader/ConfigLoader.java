package com.wellero.vas.component.container.updater.loader;

import com.rokejits.android.tool.os.UIHandler;
import com.wellero.vas.component.container.utils.Decrypt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs onLoadConfig on a worker thread and reports its result on the main thread, unless stopped.
 */
public abstract class ConfigLoader implements IConfigLoader {
    /** Error code for a bundle that is not there. */
    public static final int ERROR_NOT_FOUND = 9223;
    /** Error code for a failed read. */
    public static final int ERROR_IO = 9222;

    private final UIHandler mHandler = new UIHandler();
    private volatile ConfigLoadListener mListener;
    private volatile boolean mStopped;
    protected final Decrypt mDecrypt;

    protected ConfigLoader(Decrypt decrypt) {
        mDecrypt = decrypt;
    }

    @Override
    public void setConfigLoadListener(ConfigLoadListener listener) {
        mListener = listener;
    }

    @Override
    public void loadConfig() {
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onLoadConfig();
                } catch (IOException e) {
                    notifyFailed(ERROR_IO, e.toString());
                }
            }
        }, "ConfigLoader").start();
    }

    @Override
    public void stopLoadConfig() {
        mStopped = true;
    }

    /** Runs on a worker thread; ends in notifyConfig or notifyFailed. */
    protected abstract void onLoadConfig() throws IOException;

    /** encrypted: the bundle stream; encryptedLength: its size, or -1 when unknown. */
    protected void notifyConfig(final long lastModified, InputStream encrypted, long encryptedLength) throws IOException {
        final InputStream in = mDecrypt.decrypt(encrypted);
        final long length = encryptedLength > 16 ? encryptedLength - 16 : -1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigLoadListener listener = mListener;
                if (!mStopped && listener != null) listener.onGetConfig(lastModified, in, length);
            }
        });
    }

    protected void notifyFailed(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigLoadListener listener = mListener;
                if (!mStopped && listener != null) listener.onGetConfigFailed(null, code, message);
            }
        });
    }
}
