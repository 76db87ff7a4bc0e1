/*
 * Runs a list of IContainerUpdaters in order for one application, starting each member only after
 * the previous one reports success. The first failure ends the group with that member's code and
 * message. Subclasses can override onUpdateSuccess to choose whether to go on, as
 * ApplicationUpdater does when the loader found no newer config.
 */
package com.wellero.vas.component.container.updater;

import com.wellero.vas.component.container.ContainerApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContainerUpdateGroup extends ContainerUpdater {
    private List<IContainerUpdater> mContainerUpdaterList;
    private List<IContainerUpdater> mActiveContainerUpdaterList;

    public ContainerUpdateGroup(ContainerApplication application, IContainerUpdater... updaters) {
        super(application);
        List<IContainerUpdater> list = new ArrayList<>();
        // A null or empty array leaves the list empty, so the group succeeds as soon as it starts.
        if (updaters != null && updaters.length > 0)
            list.addAll(Arrays.asList(updaters));
        mContainerUpdaterList = list;
    }

    public ContainerUpdateGroup(ContainerApplication application, List<IContainerUpdater> list) {
        super(application);
        // The given list is kept by reference, not copied.
        mContainerUpdaterList = list;
    }

    @Override
    protected void onStartUpdate() {
        // a copy, so the member list stays intact for a later run
        mActiveContainerUpdaterList = new ArrayList<>(mContainerUpdaterList);
        next();
    }

    @Override
    protected void onStopUpdate() {
        if (mCurrentUpdater != null) {
            mCurrentUpdater.stopUpdate();
            mCurrentUpdater = null;
        }
    }

    private IContainerUpdater mCurrentUpdater;
    private void next() {
        if (mActiveContainerUpdaterList.size() > 0) {
            // The head is taken but not removed; onUpdateSuccess removes it once it succeeds.
            mCurrentUpdater = mActiveContainerUpdaterList.get(0);
            mCurrentUpdater.setUpdateListener(mContainerUpdateListener);
            mCurrentUpdater.startUpdate();
        } else {
            //finish
            updateSuccess();
        }
    }

    private UpdateListener<IContainerUpdater> mContainerUpdateListener = new UpdateListener<IContainerUpdater>() {
        @Override
        public void onUpdateProgress(IContainerUpdater updater, int percent) {
            // Each member's percent is passed on unchanged.
            updateProgress(percent);
        }

        @Override
        public void onUpdateSuccess(IContainerUpdater updater) {
            ContainerUpdateGroup.this.onUpdateSuccess(updater);
        }

        @Override
        public void onUpdateFailed(IContainerUpdater updater, int code, String message) {
            updateFail(code, message);
        }
    };

    /**
     * The member is removed by equals; an override that does not call this method stops the group
     * from moving to the next member.
     */
    protected void onUpdateSuccess(IContainerUpdater updater){
        mActiveContainerUpdaterList.remove(updater);
        next();
    }
}
