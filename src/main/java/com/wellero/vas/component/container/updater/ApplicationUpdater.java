package com.wellero.vas.component.container.updater;

import android.content.Context;

import com.wellero.vas.component.container.ContainerApplication;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.component.container.updater.loader.IConfigLoader;

import java.io.File;
import java.util.Random;

/**
 * this class extend update that group update condition
 * <pre>
 *  1. loader      -- get header config to check has new config
 *          |===== have newer config file, download it
 *  2. extractor   -- extract config file to temp folder
 * </pre>
 * then call {@link #updateApplication()} for update application info
 */
public class ApplicationUpdater extends ContainerUpdateGroup {
    public static ApplicationUpdater create(ContainerApplication application, IConfigLoader configLoader) {
        Context context = application.getContext();
        Random random = new Random();
        File zipFile = new File(ContainerFolder.getTempFolder(context), "temp_" + random.nextLong() + ".zip");
        File tempFolderAsFolder = ContainerFolder.getTempFolderAsFile(context);
        ContainerUpdateLoader containerUpdateLoader = new ContainerUpdateLoader(application,zipFile,configLoader);
        ContainerUnZipUpdater containerUnZipUpdater = new ContainerUnZipUpdater(application,zipFile,tempFolderAsFolder);
        return new ApplicationUpdater(application,containerUpdateLoader,containerUnZipUpdater);
    }

    private ContainerUpdateLoader mContainerUpdateLoader;
    private ApplicationUpdater(ContainerApplication application,
                               ContainerUpdateLoader containerUpdateLoader,
                               ContainerUnZipUpdater containerUnZipUpdater) {
        super(application, containerUpdateLoader, containerUnZipUpdater);
        mContainerUpdateLoader = containerUpdateLoader;
    }

    public boolean isHasUpdate(){
        return mContainerUpdateLoader.isHasUpdate();
    }

    /**
     * call for update application
     * <pre>
     *     update modified date of application
     *     update md5 of application
     * </pre>
     */
    public void updateApplication(){
        if(mContainerUpdateLoader.isHasUpdate()){
            lastModified(mContainerUpdateLoader.getLastModified());
            md5(mContainerUpdateLoader.getMD5());
            // save application info
            getApplication().writeInfo();
        }
    }

    @Override
    protected void onStartUpdate() {
        status(ContainerApplication.Status.Updating);
        super.onStartUpdate();
    }

    @Override
    protected void onStopUpdate() {
        status(ContainerApplication.Status.Ok);
        super.onStopUpdate();
    }

    @Override
    protected void onUpdateSuccess(IContainerUpdater updater) {
        if(mContainerUpdateLoader.equals(updater) && mContainerUpdateLoader.isHasUpdate()){
            //newer config downloaded, continue with extractor
            super.onUpdateSuccess(updater);
        }else
            updateSuccess();
    }
}
