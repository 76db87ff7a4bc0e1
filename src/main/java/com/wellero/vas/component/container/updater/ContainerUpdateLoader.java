/*
 * Checks whether a remote config is newer than the application's stored last-modified time and, if
 * so, downloads it into a zip file. onStartUpdate asks the config loader for the config.
 * onGetConfig compares the timestamps and succeeds at once when the remote one is not newer.
 * Otherwise it streams the config's input into the zip through a ProgressDownloader, whose
 * progress, finish and failure callbacks become Updater events. isHasUpdate and getLastModified
 * are read after success to decide whether to extract and what time to record.
 */
package com.wellero.vas.component.container.updater;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.connection2.IConnection2;
import com.rokejits.android.tool.connection2.ProgressDownloader;
import com.wellero.vas.component.container.ContainerApplication;
import com.wellero.vas.component.container.updater.loader.ConfigLoadListener;
import com.wellero.vas.component.container.updater.loader.IConfigLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContainerUpdateLoader extends ContainerUpdater implements ConfigLoadListener, ProgressDownloader.OnProgressListener {
    private IConfigLoader mConfigLoader;
    private File mZipFile;
    public ContainerUpdateLoader(ContainerApplication application,File zipFile,IConfigLoader configLoader) {
        super(application);
        mConfigLoader = configLoader;
        mZipFile = zipFile;
    }

    /**
     * Meaningful only after onGetConfig has run in the current update.
     */
    private boolean mHasUpdate;
    private long mLastModified;

    public boolean isHasUpdate() {
        return mHasUpdate;
    }

    public long getLastModified() {
        return mLastModified;
    }

    /**
     * Taken from the application's stored info, not computed from the downloaded file.
     */
    public String getMD5(){
        ContainerApplication application = getApplication();
        if(application != null){
            return application.getInfo().md5();
        }
        return null;
    }

    @Override
    protected void onStartUpdate() {
        progress(ContainerApplication.StatusProgress.Downloading);
        // The listener is set before loadConfig so that its callbacks reach this updater.
        mConfigLoader.setConfigLoadListener(this);
        mConfigLoader.loadConfig();
    }

    @Override
    protected void onStopUpdate() {
        mConfigLoader.stopLoadConfig();
        if(mProgressDownloader != null) {
            // Detached so that later download progress or finish callbacks no longer reach this
            // updater.
            mProgressDownloader.setOnProgressListener(null);
            mProgressDownloader = null;
        }
    }

    private ProgressDownloader mProgressDownloader;

    @Override
    public void onGetConfig(long lastModified, InputStream in, long length) {
        long appLastMod = lastModified();
        // Strictly newer only: with a stored time of 1000 and a remote time of 1000, there is no
        // update.
        mHasUpdate = appLastMod < lastModified;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss zzz");
        Log.e("Zip last modified " + dateFormat.format(new Date(lastModified)));
        Log.e(name() + " last modified " + dateFormat.format(new Date(appLastMod)));
        Log.e(name() + " need update " + mHasUpdate);

        if(!mHasUpdate){
            updateSuccess();
            return;
        }

        // Recorded only when the remote config is newer.
        mLastModified = lastModified;

        // remove old zip file
        if(mZipFile.exists())
            mZipFile.delete();

        try {
            // FileOutputStream failing with FileNotFoundException gives code 9223, and any other
            // IOException, such as one from createNewFile, gives 9222. The narrower catch must
            // come first because it is a subclass.
            mZipFile.createNewFile();
            ProgressDownloader downloader = new ProgressDownloader(in, new FileOutputStream(mZipFile), length);
            // The downloader copies 2048 bytes at a time.
            downloader.setBufferSize(2048);
            downloader.setOnProgressListener(this);
            downloader.execute();
            mProgressDownloader = downloader;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            updateFail(9223, e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            updateFail(9222, e.toString());
        }
    }

    @Override
    public void onGetConfigFailed(IConnection2 connection, int responseCode, String message) {
        // The config loader is stopped before the failure is reported.
        stopUpdate();
        updateFail(responseCode,message);
    }

    @Override
    public void onProgressUpdate(long downloaded, long total) {
        updateProgress(downloaded,total);
    }

    @Override
    public void onFinishLoad() {
        updateSuccess();
    }

    @Override
    public void onLoadFailed(int responseCode, String message) {
        updateFail(responseCode,message);
    }
}
