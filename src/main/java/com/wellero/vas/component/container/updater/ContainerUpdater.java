/*
 * Base for updaters tied to one ContainerApplication, giving subclasses accessors for the
 * application's Info: status, progress stage, last-modified time, md5 and name. The Info is
 * fetched once in the constructor, so every later read and write goes to that same object. The
 * updateProgress override stores the percent in the application's progress before notifying
 * listeners.
 */
package com.wellero.vas.component.container.updater;

import com.wellero.vas.component.container.ContainerApplication;

public class ContainerUpdater extends Updater implements IContainerUpdater {
    private ContainerApplication mApplication;
    private ContainerApplication.Info mInfo;
    public ContainerUpdater(ContainerApplication application){
        mApplication = application;
        // The application must not be null; its Info is captured here once.
        mInfo = mApplication.getInfo();
    }

    @Override
    public ContainerApplication getApplication() {
        return mApplication;
    }

    protected void status(ContainerApplication.Status status){
        mInfo.status(status);
    }

    protected ContainerApplication.Status status(){
        return mInfo.status();
    }

    protected void progress(ContainerApplication.StatusProgress statusProgress){
        mInfo.progress().statusProgress(statusProgress);
    }

    protected ContainerApplication.Progress progress(){
        return mInfo.progress();
    }

    @Override
    protected void updateProgress(int percent) {
        ContainerApplication.Progress progress = progress();
        // A null progress object is skipped, but listeners are still notified.
        if(progress != null)
            progress.progress(percent);
        super.updateProgress(percent);
    }

    protected long lastModified(){
        return mInfo.lastModified();
    }

    protected void lastModified(long lastModified) {
        mInfo.lastModified(lastModified);
    }

    protected void md5(String md5) {
        mInfo.md5(md5);
    }

    protected String name(){
        return mInfo.name();
    }
}
