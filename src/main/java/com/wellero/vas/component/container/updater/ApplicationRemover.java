/*
 * Deletes an application's folder from disk and reports progress as the share of its files deleted
 * so far. onStartUpdate first checks write access, then sets the progress stage to Removing and
 * starts an AsyncTask. The task's background step walks the folder depth-first, deleting each
 * folder's contents before the folder itself. The task's main-thread callbacks turn its progress
 * and result into Updater progress, success or failure. Stopping is not supported.
 */
package com.wellero.vas.component.container.updater;

import android.os.AsyncTask;

import com.rokejits.android.tool.Log;
import com.wellero.vas.component.container.ContainerApplication;

import java.io.File;

public class ApplicationRemover extends ContainerUpdater {
    public ApplicationRemover(ContainerApplication application) {
        super(application);
    }

    /**
     * Comes from the application and serves as the denominator of the removal percent.
     */
    public int fileCount() {
        return getApplication().fileCount();
    }

    @Override
    protected void onStartUpdate() {
        // Fails at once with code 9224 and starts no background task.
        if (!getApplication().canWrite()) {
            sendRemoveApplicationFail();
            return;
        }
        progress(ContainerApplication.StatusProgress.Removing);
        new RemoveAsyncTask().execute();
    }

    private void sendRemoveApplicationFail() {
        updateFail(9224, "Can not remove application");
    }

    /**
     * Takes no input, publishes the percent as a Long, and returns true when the walk finished
     * without a failed delete.
     */
    private class RemoveAsyncTask extends AsyncTask<Void, Long, Boolean> {
        private int mFileCount;
        private int mDeletedFileCount;

        @Override
        protected Boolean doInBackground(Void... voids) {
            mDeletedFileCount = 0;
            // Read once per run; with 40 files, the 10th deleted file gives 10*100/40 = 25
            // percent.
            mFileCount = fileCount();
            File folder = getApplication().getFolder();
            boolean ret = clearFolder(folder);
            if(ret) {
                // The folder itself is deleted only after its contents are cleared; this result is
                // only logged and does not change the task's result.
                boolean deleted = folder.delete();
                Log.e("remove application " + folder.getName() + "/" + deleted);
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            int percent = (int) ((long) progress[0]);
            updateProgress(percent);
        }

        /**
         * Runs on the main thread, so listeners are told of the outcome there.
         */
        @Override
        protected void onPostExecute(Boolean ret) {
            if (ret) {
                updateSuccess();
            } else {
                sendRemoveApplicationFail();
            }
        }

        /**
         * Returns true when the folder is missing, is not a directory or is empty, and returns
         * false at the first entry whose delete fails, which stops the walk.
         */
        private boolean clearFolder(File folder) {
            if (folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    boolean ret;
                    boolean isFile;
                    for (File file : files) {
                        // Read before the delete, because once the file is gone isFile would
                        // report false.
                        isFile = file.isFile();
                        if (file.isDirectory()) {
                            // Empties the subfolder so the delete below can remove it; the
                            // delete's result, not this call's, decides whether the walk goes on.
                            clearFolder(file);
                        }
                        ret = file.delete();

                        if(!ret)
                            return false;

                        // Only plain files move the percent; deleted folders do not.
                        if (isFile) {
                            mDeletedFileCount++;
                            long percent = (mDeletedFileCount * 100) / mFileCount;
                            publishProgress(percent);
                        }
                        Log.e("remove " + file.getAbsolutePath() + "/" + ret);
                    }
                }
            }
            return true;
        }
    }


    @Override
    public boolean stopUpdate() {
        //stop not support
        return false;
    }
}
