/*
 * Extracts a zip file into a destination folder with a DeCompress task and maps the task's
 * callbacks onto Updater events. Progress is the number of bytes extracted against the total
 * reported when extraction begins. On completion, the zip is deleted, with the result only logged,
 * and success is reported.
 */
package com.wellero.vas.component.container.updater;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.zip.DeCompress;
import com.wellero.vas.component.container.ContainerApplication;

import java.io.File;

public class ContainerUnZipUpdater extends ContainerUpdater implements DeCompress.OnDeCompressListener {
    private long mMaxLength;
    private File mZipFile;
    private File mDestinationFolder;

    public ContainerUnZipUpdater(ContainerApplication application, File zipFile, File destination) {
        super(application);
        mZipFile = zipFile;
        mDestinationFolder = destination;
    }

    @Override
    protected void onStartUpdate() {
        progress(ContainerApplication.StatusProgress.Extracting);
        // A new DeCompress is created for each start.
        mDeCompress = new DeCompress(mZipFile.getAbsolutePath(), mDestinationFolder.getAbsolutePath());
        mDeCompress.setOnDeCompressListener(this);
        mDeCompress.execute();
    }

    @Override
    protected void onStopUpdate() {
        // The field is cleared and the listener detached before cancelling, so a late callback
        // from the cancelled task no longer reaches this updater.
        if (mDeCompress != null) {
            DeCompress temp = mDeCompress;
            mDeCompress = null;
            temp.setOnDeCompressListener(null);
            temp.cancel(true);
        }
    }

    private DeCompress mDeCompress;

    @Override
    public void onInitialDeCompressing(long maxLength) {
        mMaxLength = maxLength;
        // Reports zero progress as soon as the total length is known.
        updateProgress(0.0, mMaxLength);
    }

    @Override
    public void onDeCompressing(long length) {
        updateProgress(length, mMaxLength);
    }

    @Override
    public void onDeCompressCompleted() {
        Log.e("onDeCompressCompleted = " + mZipFile.getAbsolutePath());
        Log.e("onDeCompressCompleted delete zip = " + mZipFile.delete());
        updateSuccess();
    }

    @Override
    public void onDeCompressFailed(int code, String message) {
        updateFail(code, message);
    }
}
