// Stand-in for the maker's stream copier (com.rokejits.android.tool.connection2.ProgressDownloader):
// copies an input stream to an output stream on a worker thread, reporting progress on the main
// thread; both streams are closed at the end.
package com.rokejits.android.tool.connection2;

import com.rokejits.android.tool.os.UIHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProgressDownloader {
    public interface OnProgressListener {
        void onProgressUpdate(long downloaded, long total);

        void onFinishLoad();

        void onLoadFailed(int responseCode, String message);
    }

    private final InputStream mIn;
    private final OutputStream mOut;
    private final long mTotal;
    private final UIHandler mHandler = new UIHandler();
    private int mBufferSize = 4096;
    private volatile OnProgressListener mListener;

    public ProgressDownloader(InputStream in, OutputStream out, long total) {
        mIn = in;
        mOut = out;
        mTotal = total;
    }

    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }, "ProgressDownloader").start();
    }

    private void copy() {
        try (InputStream in = mIn; OutputStream out = mOut) {
            byte[] buffer = new byte[mBufferSize];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final long downloaded = done;
                mHandler.post(new Runnable() {
                    public void run() {
                        OnProgressListener l = mListener;
                        if (l != null) l.onProgressUpdate(downloaded, mTotal);
                    }
                });
            }
        } catch (final IOException e) {
            mHandler.post(new Runnable() {
                public void run() {
                    OnProgressListener l = mListener;
                    if (l != null) l.onLoadFailed(-1, e.toString());
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                OnProgressListener l = mListener;
                if (l != null) l.onFinishLoad();
            }
        });
    }
}
