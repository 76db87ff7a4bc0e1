// Stand-in for the maker's connection library (com.rokejits.android.tool.connection2.internet):
// the base of the HTTP connections. connect() runs the request on a worker thread; the listener
// hears of the reply or the failure there. A failure carries an error code (607331 for a 4xx reply,
// 607332 for a 5xx one, 16776960 when the host cannot be reached, 16776961 for another I/O error)
// and the error handler's text for it.
package com.rokejits.android.tool.connection2.internet;

import android.content.Context;

import com.rokejits.android.tool.connection2.ConnectionListener;
import com.rokejits.android.tool.connection2.IConnection2;
import com.rokejits.android.tool.connection2.handler.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class InternetConnection implements IConnection2 {
    public static final int HTTP_4XX = 607331;
    public static final int HTTP_5XX = 607332;
    public static final int NO_INTERNET = 16776960;
    public static final int CONNECTION_FAILED = 16776961;

    protected final Context mContext;
    protected final String mUrl;
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    protected int mTimeout = 30000;
    private ConnectionListener mListener;
    private ErrorHandler mErrorHandler;
    private volatile boolean mStopped;

    protected InternetConnection(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        mListener = listener;
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    @Override
    public void connect() {
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "InternetConnection").start();
    }

    @Override
    public void stopConnect() {
        mStopped = true;
        onStop();
    }

    /** Runs the request on the calling thread and tells the listener how it ended. */
    public void execute() {
        int code;
        try {
            InputStream in = onConnect();
            int status = getStatusCode();
            if (status < 400) {
                if (!mStopped && mListener != null) mListener.onConnected(this, in);
                return;
            }
            code = status < 500 ? HTTP_4XX : HTTP_5XX;
        } catch (UnknownHostException e) {
            code = NO_INTERNET;
        } catch (IOException e) {
            code = CONNECTION_FAILED;
        }
        if (!mStopped && mListener != null) {
            mListener.onConnectFailed(this, code, mErrorHandler != null ? mErrorHandler.handlerError(code, null) : null);
        }
    }

    /** Sends the request; returns the reply body. */
    protected abstract InputStream onConnect() throws IOException;

    /** The HTTP status of the reply that onConnect received. */
    protected abstract int getStatusCode() throws IOException;

    protected void onStop() {
    }
}
