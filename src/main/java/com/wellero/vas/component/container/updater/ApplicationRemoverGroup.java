/*
 * Runs several ApplicationRemovers one after another as one update and reports a combined percent.
 * onStartUpdate copies the removers into a work queue and calls next, which takes the head,
 * listens to it and starts it. A remover's success adds 100 to the finished total and starts the
 * next one, while a failure ends the group with that remover's code and message. With an empty
 * list the group reports success straight away.
 */
package com.wellero.vas.component.container.updater;

import com.wellero.vas.component.container.ContainerApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationRemoverGroup extends Updater implements IContainerUpdater {
    private List<ApplicationRemover> mRemoverList;

    /**
     * The varargs array is wrapped as a fixed-size list view and kept as given.
     */
    public static ApplicationRemoverGroup create(ApplicationRemover... removers){
        return new ApplicationRemoverGroup(Arrays.asList(removers));
    }

    public static ApplicationRemoverGroup create(List<ApplicationRemover> removerList){
        return new ApplicationRemoverGroup(removerList);
    }

    private ApplicationRemoverGroup(List<ApplicationRemover> removerList){
        mRemoverList = removerList;
    }

    private List<ApplicationRemover> mActiveRemoverList;
    @Override
    protected void onStartUpdate() {
        // One hundred per remover, so three removers give 300.
        mMaxPercent = mRemoverList.size() * 100;
        mCurrentPercent = 0;
        mActiveRemoverList = new ArrayList<ApplicationRemover>();
        // Work on a copy so that popping removers never changes mRemoverList.
        mActiveRemoverList.addAll(mRemoverList);
        next();
    }

    private ApplicationRemover mCurrentRemover;
    private void next() {
        if(mActiveRemoverList.size() > 0){
            mCurrentRemover = mActiveRemoverList.remove(0);
            mCurrentRemover.setUpdateListener(new UpdateListener<IUpdater>() {
                @Override
                public void onUpdateProgress(IUpdater updater, int percent) {
                    // With three removers and the second at 50 percent: (100 + 50) * 100 / 300 =
                    // 50 overall.
                    updateProgress(((mCurrentPercent + percent) * 100) / mMaxPercent);
                }

                @Override
                public void onUpdateSuccess(IUpdater updater) {
                    mCurrentPercent = mCurrentPercent + 100;
                    next();
                }

                @Override
                public void onUpdateFailed(IUpdater updater, int code, String message) {
                    // Removers still in the queue are not started after a failure.
                    updateFail(code, message);
                }
            });
            mCurrentRemover.startUpdate();
        }else {
            updateSuccess();
        }
    }

    /**
     * Sums fileCount over every remover in the original list.
     */
    private int countFile() {
        int count = 0;
        for (ApplicationRemover remover : mRemoverList) {
            count += remover.fileCount();
        }
        return count;
    }

    //progress of the removers done; maximum is 100 per remover
    private int mCurrentPercent;
    private int mMaxPercent;

    @Override
    public ContainerApplication getApplication() {
        if(mCurrentRemover != null)
            return mCurrentRemover.getApplication();
        return null;
    }

    @Override
    public boolean stopUpdate() {
        return false;
    }
}
