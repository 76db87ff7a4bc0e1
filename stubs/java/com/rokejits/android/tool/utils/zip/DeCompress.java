// Stand-in for the maker's unzip task (com.rokejits.android.tool.utils.zip.DeCompress): extracts a
// zip with java.util.zip on a worker thread and reports to its listener on the main thread.
package com.rokejits.android.tool.utils.zip;

import com.rokejits.android.tool.os.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeCompress {
    public interface OnDeCompressListener {
        void onInitialDeCompressing(long maxLength);

        void onDeCompressing(long length);

        void onDeCompressCompleted();

        void onDeCompressFailed(int code, String message);
    }

    private final String mZipPath;
    private final String mDestination;
    private final UIHandler mHandler = new UIHandler();
    private volatile OnDeCompressListener mListener;
    private volatile boolean mCancelled;

    public DeCompress(String zipPath, String destination) {
        mZipPath = zipPath;
        mDestination = destination;
    }

    public void setOnDeCompressListener(OnDeCompressListener listener) {
        mListener = listener;
    }

    public void cancel(boolean mayInterrupt) {
        mCancelled = true;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzip();
            }
        }, "DeCompress").start();
    }

    private void unzip() {
        try (ZipFile zip = new ZipFile(mZipPath)) {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                total += Math.max(0, e.nextElement().getSize());
            }
            final long max = total;
            post(new Runnable() {
                public void run() {
                    OnDeCompressListener l = mListener;
                    if (l != null) l.onInitialDeCompressing(max);
                }
            });
            long done = 0;
            byte[] buffer = new byte[4096];
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && !mCancelled; ) {
                ZipEntry entry = e.nextElement();
                File out = new File(mDestination, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        done += n;
                    }
                }
                final long length = done;
                post(new Runnable() {
                    public void run() {
                        OnDeCompressListener l = mListener;
                        if (l != null) l.onDeCompressing(length);
                    }
                });
            }
            post(new Runnable() {
                public void run() {
                    OnDeCompressListener l = mListener;
                    if (l != null && !mCancelled) l.onDeCompressCompleted();
                }
            });
        } catch (final IOException ex) {
            post(new Runnable() {
                public void run() {
                    OnDeCompressListener l = mListener;
                    if (l != null) l.onDeCompressFailed(-1, ex.toString());
                }
            });
        }
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }
}
