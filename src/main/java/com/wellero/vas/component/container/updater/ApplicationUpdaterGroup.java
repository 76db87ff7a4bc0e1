/*
 * Runs a set of ApplicationUpdaters in turn for an update in which each one downloads and extracts
 * its config into a shared temp folder. The temp folder is cleared first so that earlier leftovers
 * are not installed. Each member's success goes through onUpdateSuccess, which records whether any
 * member found a newer config, drops that member from the queue and starts the next. When the
 * queue is empty, the overridden updateSuccess copies the temp folder's contents into the
 * application folder and has each updater save its new info. Any member's failure ends the group
 * with that member's code.
 */
package com.wellero.vas.component.container.updater;

import android.content.Context;

import com.rokejits.android.tool.utils.FileUtil;
import com.wellero.vas.component.container.ContainerApplication;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.component.container.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationUpdaterGroup extends Updater implements IContainerUpdater {

    public static ApplicationUpdaterGroup create(Context context, ApplicationUpdater... updaters) {
        List<ApplicationUpdater> list = new ArrayList<>();
        // A null or empty array gives an empty list, so the group succeeds as soon as it starts.
        if (updaters != null && updaters.length > 0)
            list.addAll(Arrays.asList(updaters));
        return create(context, list);
    }

    public static ApplicationUpdaterGroup create(Context context, List<ApplicationUpdater> list) {
        return new ApplicationUpdaterGroup(context, list);
    }

    private Context mContext;
    private List<ApplicationUpdater> mApplicationUpdaterList;

    private ApplicationUpdaterGroup(Context context, List<ApplicationUpdater> list) {
        mContext = context;
        mApplicationUpdaterList = list;

        // Both folders are resolved once, when the group is built.
        mTempFolder = ContainerFolder.getTempFolderAsFile(context);
        mApplicationFolder = ContainerFolder.getApplicationFolderAsFile(context);
    }

    @Override
    protected void onStartUpdate() {
        //first clear temp folder
        FileUtils.clearFolder(mTempFolder);
        // Reset on each run so a previous run's result does not leak in.
        mHasUpdate = false;
        //create application update list
        // a copy, so the original list stays intact for updateApplication
        mActiveApplicationUpdaterList = new ArrayList<>();
        mActiveApplicationUpdaterList.addAll(mApplicationUpdaterList);
        next();
    }

    @Override
    protected void onStopUpdate() {
        // Only the running member is stopped; the members still queued are never started.
        if (mCurrentUpdater != null)
            mCurrentUpdater.stopUpdate();
    }

    private List<ApplicationUpdater> mActiveApplicationUpdaterList;
    private ApplicationUpdater mCurrentUpdater;

    private void next() {
        if (mActiveApplicationUpdaterList.size() > 0) {
            // The head is read, not removed; onUpdateSuccess removes it after it succeeds.
            mCurrentUpdater = mActiveApplicationUpdaterList.get(0);
            mCurrentUpdater.setUpdateListener(mContainerUpdateListener);
            mCurrentUpdater.startUpdate();
        } else {
            //done
            updateSuccess();
        }
    }

    @Override
    protected void updateSuccess() {
        // When no member found a newer config, nothing is copied and no application info is
        // rewritten.
        if (mHasUpdate) {
            if (!moveTempToApplicationFolder()) {
                updateFail(9222, "Can not update application");
                return;
            }
            //finish
            //let's updater application data
            for (ApplicationUpdater updater : mApplicationUpdaterList)
                updater.updateApplication();
        }
        super.updateSuccess();
    }

    /**
     * For each top-level entry in the temp folder, the same-named destination is emptied and
     * deleted, then a folder is copied recursively or a file is streamed across. A missing or
     * empty temp folder returns true, while the first failed copy returns false and leaves any
     * entries already copied in place.
     */
    private boolean moveTempToApplicationFolder() {
        File[] files = mTempFolder.listFiles();
        if (files != null && files.length > 0) {
            for (File src : files) {
                File des = new File(mApplicationFolder, src.getName());
                if (des.exists() && des.isDirectory())
                    FileUtils.clearFolder(des);

                // Removes the old entry, folder or plain file, so the copy does not mix with it.
                des.delete();
                //copy file to application folder
                if (src.isDirectory()) {
                    if (!FileUtils.copyFolder(src, des))
                        return false;
                } else {
                    try {
                        FileUtil.saveFile(des.getAbsolutePath(), new FileInputStream(src));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Member progress is passed on as the member's own percent, not as a share of the whole group.
     */
    private UpdateListener mContainerUpdateListener = new UpdateListener<IContainerUpdater>() {
        @Override
        public void onUpdateProgress(IContainerUpdater updater, int percent) {
            updateProgress(percent);
        }

        @Override
        public void onUpdateSuccess(IContainerUpdater updater) {
            ApplicationUpdaterGroup.this.onUpdateSuccess(updater);
        }

        @Override
        public void onUpdateFailed(IContainerUpdater updater, int code, String message) {
            updateFail(code, message);
        }
    };

    private boolean mHasUpdate;
    private void onUpdateSuccess(IContainerUpdater updater) {
        // Once true, it stays true for the rest of the run; if A has an update and B has none, the
        // flag is still true.
        if(!mHasUpdate)
            mHasUpdate = mCurrentUpdater.isHasUpdate();
        mActiveApplicationUpdaterList.remove(updater);
        next();
    }

    private File mTempFolder;
    private File mApplicationFolder;

    @Override
    public ContainerApplication getApplication() {
        if (mCurrentUpdater != null)
            return mCurrentUpdater.getApplication();
        return null;
    }
}
