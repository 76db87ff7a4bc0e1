/*
 * Handles the container protocol actions: listing installed applications, reporting one
 * application's info, and starting update or removal jobs. An in-memory table keyed by folder name
 * is rebuilt from the subfolders of the container applications folder, both on construction and at
 * the end of every job. Each update entry is split into a path and an optional md5, matched to or
 * added to that table, and wrapped with a config loader chosen by whether the path is an asset or
 * http. Removals wrap entries already in the table. While a job runs, the mUpdating flag refuses
 * new update or remove requests. Progress, success and failure go out as broadcast protocols,
 * while the direct response carries the current list.
 */
package com.wellero.vas.component.container;

import android.content.Context;
import android.text.TextUtils;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.apicomponent.spacex.SpaceXActiveComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.component.container.updater.ApplicationRemover;
import com.wellero.vas.component.container.updater.ApplicationRemoverGroup;
import com.wellero.vas.component.container.updater.ApplicationUpdater;
import com.wellero.vas.component.container.updater.ApplicationUpdaterGroup;
import com.wellero.vas.component.container.updater.IContainerUpdater;
import com.wellero.vas.component.container.updater.UpdateListener;
import com.wellero.vas.component.container.updater.loader.AssetDecryptConfigLoader;
import com.wellero.vas.component.container.updater.loader.ConfigLoader;
import com.wellero.vas.component.container.updater.loader.DecryptConfigUpdateLoader;
import com.wellero.vas.component.container.utils.Decrypt;
import com.wellero.vas.component.container.utils.FileUtils;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastProtocolBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ContainerComponent extends SpaceXActiveComponent {
    private static final ParameterChecker UPDATE_PARAM_CHECKER = new ParameterChecker("list");
    private static final ParameterChecker REMOVE_PARAM_CHECKER = new ParameterChecker("list");
    private static final ParameterChecker INFO_PARAM_CHECKER = new ParameterChecker("name");
    /**
     * Keyed by folder name and replaced as a whole by loadApplication, so an entry added by
     * createApplicationUpdater survives the next reload only if its folder then exists.
     */
    private Hashtable<String, ContainerApplication> mApplicationList;
    private Decrypt mDecrypt;
    /**
     * Set when a job starts and cleared in both the success and failure callbacks;
     * onHandleProtocol checks it before any update or remove.
     */
    private boolean mUpdating;

    public ContainerComponent(Context context, Decrypt decrypt) {
        super(context);
        mDecrypt = decrypt;
        // Loading here means the table is filled before any protocol is handled.
        loadApplication();
    }

    private void loadApplication() {
        mApplicationList = loadFromContainerFolder();
    }

    private Hashtable<String, ContainerApplication> loadFromContainerFolder() {
        Hashtable<String, ContainerApplication> applicationInfoList = new Hashtable<>();
        // Resolving this path also creates the container folders the first time.
        String applicationFolder = ContainerFolder.getApplicationFolder(getContext());
        File applicationFolderAsFile = new File(applicationFolder);
        File[] applicationFiles = applicationFolderAsFile.listFiles();
        if (applicationFiles != null && applicationFiles.length > 0) {
            for (File applicationFile : applicationFiles) {
                // Plain files at this level are skipped; each subfolder becomes an entry even
                // without a manifest, with its Info falling back to the folder name.
                if (applicationFile.isDirectory()) {
                    ContainerApplication container = ContainerApplication.load(getContext(), applicationFile);
                    applicationInfoList.put(applicationFile.getName(), container);
                }
            }
        }
        return applicationInfoList;
    }

    @Override
    protected boolean onHandleProtocol(Protocol protocol) {
        // Each container action returns true even when its parameter check fails; any other action
        // is passed to the superclass.
        switch (protocol.action) {
            case ContainerProtocolBuilder.ACTION_LIST_APPLICATION:
                onGetApplicationList(protocol);
                return true;
            case ContainerProtocolBuilder.ACTION_UPDATE_APPLICATION:
                // Update and remove share the one flag, so neither can start while either kind of
                // job is running.
                if (!mUpdating) {
                    if (checkParameter(protocol, UPDATE_PARAM_CHECKER)) {
                        onUpdateApplication(protocol);
                    }
                } else {
                    sendResponse(SpaceXResponse.methodNotAllow("Can not update application while updating"));
                }
                return true;
            case ContainerProtocolBuilder.ACTION_REMOVE_APPLICATION:
                if (!mUpdating) {
                    if (checkParameter(protocol, REMOVE_PARAM_CHECKER)) {
                        onRemoveApplication(protocol);
                    }
                } else {
                    sendResponse(SpaceXResponse.methodNotAllow("Can not remove application while updating"));
                }
                return true;
            case ContainerProtocolBuilder.ACTION_APPLICATION_INFO:
                onGetApplicationInfo(protocol);
                return true;
            default:
                return super.onHandleProtocol(protocol);
        }
    }

    /**
     * Input
     * {
     * name : ""
     * }
     * Responds with the named installed application's info.
     */
    private void onGetApplicationInfo(Protocol protocol) {
        if (!checkParameter(protocol, INFO_PARAM_CHECKER)) {
            return;
        }
        String name = protocol.getStringParam("name");
        // The lookup uses the in-memory table, so a folder created since the last reload is not
        // found.
        ContainerApplication application = mApplicationList.get(name);
        // An entry whose folder has since been deleted is reported as missing.
        if (application != null && application.isExist()) {
            sendResponse(SpaceXResponse.success(application.toJSONObject().build()));
        } else {
            sendResponse(SpaceXResponse.badRequest("No application " + name));
        }
    }

    /**
     * Input
     * {
     * list : []
     * }
     * Responds with the application info list.
     */
    private void onRemoveApplication(Protocol protocol) {
        JSONArrayBuilder containerNameArrayBuilder = JSONArrayBuilder.create(protocol.getJSONArray("list"));
        List<ContainerApplication> applications = new ArrayList<>();
        // Names not in the table are skipped silently; a request naming only unknown applications
        // gets a bad request below.
        for (int i = 0; i < containerNameArrayBuilder.length(); i++) {
            String containerName = containerNameArrayBuilder.getString(i);
            ContainerApplication application = mApplicationList.get(containerName);
            if (application != null) {
                applications.add(application);
            }
        }
        if (applications.size() > 0) {
            List<ApplicationRemover> removerList = new ArrayList<>();
            for (ContainerApplication application : applications) {
                // Marking each entry Updating makes its later toJSONObject output include
                // statusProgress.
                application.getInfo().status(ContainerApplication.Status.Updating);
                removerList.add(new ApplicationRemover(application));
            }
            sendBroadcast("com.wellero.vas.component.container.action.REMOVING_APPLICATION");
            // Set before startUpdate so that a request arriving while removal runs is refused.
            mUpdating = true;

            ApplicationRemoverGroup remover = ApplicationRemoverGroup.create(removerList);
            remover.setUpdateListener(new UpdateListener<IContainerUpdater>() {
                @Override
                public void onUpdateProgress(IContainerUpdater updater, int percent) {
                    Log.e("removing onUpdateProgress " + percent);
                    // Each progress broadcast carries that updater's application JSON rather than
                    // the percent argument itself.
                    JSONObject data = updater.getApplication().toJSONObject().build();
                    Log.e("removing onUpdateProgress2 " + data);
                    sendBroadcast("com.wellero.vas.component.container.action.REMOVE_APPLICATION_PROGRESS", data);
                }

                @Override
                public void onUpdateSuccess(IContainerUpdater updater) {
                    // Clearing the flag and reloading from disk before the broadcast means the
                    // success payload lists only folders that still exist.
                    mUpdating = false;
                    Log.e("removing onUpdateSuccess");
                    loadApplication();
                    JSONArrayBuilder info = createApplicationListData();
                    sendBroadcast("com.wellero.vas.component.container.action.REMOVE_APPLICATION_SUCCESS", info.build());

                    File file = ContainerFolder.getApplicationFolderAsFile(getContext());
                    FileUtils.printFileList(file);
                }

                @Override
                public void onUpdateFailed(IContainerUpdater updater, int errorCode, String errorMessage) {
                    Log.e("removing onUpdateFailed = " + errorMessage);
                    mUpdating = false;
                    // Reloading after a failure rebuilds the entries from disk, replacing the
                    // objects that were marked Updating.
                    loadApplication();
                    JSONObjectBuilder info = JSONObjectBuilder.create()
                            .put("errorCode", errorCode)
                            .put("errorMessage", errorMessage);
                    sendBroadcast("com.wellero.vas.component.container.action.REMOVE_APPLICATION_FAIL", info.build());
                }
            });
            remover.startUpdate();
            // The direct response is the list built once startUpdate returns; progress and the
            // final list arrive later by broadcast.
            sendApplicationInfoList();
        } else {
            sendResponse(SpaceXResponse.badRequest("No application removed"));
        }
    }

    /**
     * Input
     * {
     * list : []
     * }
     * Responds with the application info list.
     */
    private void onUpdateApplication(Protocol protocol) {
        JSONArrayBuilder applicationPathArrayData = JSONArrayBuilder.create(protocol.getJSONArray("list"));
        // A missing or empty list starts no job but still falls through to send the current list.
        if (applicationPathArrayData != null && applicationPathArrayData.length() > 0) {
            ApplicationUpdaterGroup updaters = createApplicationListUpdater(applicationPathArrayData.toList());
            // Null when no entry produced an updater, e.g. when each path was an absolute file
            // path; then no job starts and the flag stays false.
            if (updaters != null) {
                mUpdating = true;
                sendBroadcast("com.wellero.vas.component.container.action.UPDATING_APPLICATION");
                updaters.setUpdateListener(new UpdateListener<IContainerUpdater>() {
                    @Override
                    public void onUpdateProgress(IContainerUpdater updater, int percent) {
                        Log.e("onUpdateProgress " + percent);
                        JSONObject data = updater.getApplication().toJSONObject().build();
                        Log.e("onUpdateProgress2 " + data);
                        sendBroadcast("com.wellero.vas.component.container.action.UPDATE_APPLICATION_PROGRESS", data);
                    }

                    @Override
                    public void onUpdateSuccess(IContainerUpdater updater) {
                        mUpdating = false;
                        Log.e("onUpdateSuccess");
                        loadApplication();
                        JSONArrayBuilder info = createApplicationListData();
                        sendBroadcast("com.wellero.vas.component.container.action.UPDATE_APPLICATION_SUCCESS", info.build());

                        File file = ContainerFolder.getApplicationFolderAsFile(getContext());
                        FileUtils.printFileList(file);
                    }

                    @Override
                    public void onUpdateFailed(IContainerUpdater updater, int errorCode, String errorMessage) {
                        Log.e("onUpdateFailed = " + errorMessage);
                        mUpdating = false;
                        loadApplication();
                        JSONObjectBuilder info = JSONObjectBuilder.create()
                                .put("errorCode", errorCode)
                                .put("errorMessage", errorMessage);
                        sendBroadcast("com.wellero.vas.component.container.action.UPDATE_APPLICATION_FAIL", info.build());
                    }
                });
                updaters.startUpdate();
            }
        }
        // Sent whether or not a job started, so the caller always gets the list as its response.
        sendApplicationInfoList();
    }

    private void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    private void sendBroadcast(String action, Object data) {
        // The start-of-job broadcasts come through the one-argument overload, so their payload is
        // null.
        sendProtocol(BroadcastProtocolBuilder.create().sendBroadcast(action, null).putData(data).build());
    }

    /**
     * Input
     * {
     * list : []
     * }
     */
    private ApplicationUpdaterGroup createApplicationListUpdater(List<String> containerPathList) {
        List<ApplicationUpdater> updaters = null;
        // Entries that produce no updater are dropped, so one bad path does not stop the others.
        if (containerPathList != null && containerPathList.size() > 0) {
            updaters = new ArrayList<>();
            for (String containerPath : containerPathList) {
                ApplicationUpdater applicationUpdater = createApplicationUpdater(containerPath);
                if (applicationUpdater != null) {
                    updaters.add(applicationUpdater);
                }
            }
        }
        if (updaters != null && updaters.size() > 0) {
            return ApplicationUpdaterGroup.create(getContext(), updaters);
        }
        return null;
    }

    private ApplicationUpdater createApplicationUpdater(String containerPath) {
        // Entry format: "<path>" or "<path>|<md5>"
        String[] args = containerPath.split("\\|");
        String path = args[0];
        String md5 = args.length == 2 ? args[1] : null;
        ContainerFile containerFile = new ContainerFile(path);
        // The name is the last path segment up to its first dot, e.g. "apps/game.v2.zip" gives
        // "game"; it serves as both the table key and the folder name.
        String applicationName = containerFile.getName();
        if (!TextUtils.isEmpty(applicationName)) {
            ContainerApplication application = mApplicationList.get(applicationName);

            // An unknown name gets an entry for a folder that may not exist yet, and the entry is
            // put in the table so a repeated name in the same request reuses it.
            if (application == null) {
                File applicationFolder = ContainerFolder.getApplicationFolderAsFile(getContext());
                File containerApplicationFolder = new File(applicationFolder, applicationName);
                application = ContainerApplication.create(getContext(), containerApplicationFolder);
                mApplicationList.put(applicationName, application);
            }
            // Set even when null, so an entry given without a bar clears any md5 the existing
            // entry held.
            application.getInfo().md5(md5);
            ConfigLoader configLoader = null;
            if (containerFile.isAsset()) {
                // The config is looked up next to the asset, with the same base name and a
                // properties extension, e.g. "apps/game.zip" pairs with "apps/game.properties".
                ContainerFile properties = containerFile.deepCopy();
                properties.setExtension("properties");
                configLoader = AssetDecryptConfigLoader.loadFromAsset(getContext(), containerFile.getPath(), properties.getPath(), mDecrypt);
            } else if (containerFile.isHttp()) {
                // Absolute file paths get no loader and return null, while their table entry and
                // md5 change remain until the next reload.
                configLoader = DecryptConfigUpdateLoader.loadFromHttp(getContext(), path, ProtocolEngine.getInstance().allowSelfCertificate(), mDecrypt);
            }
            if (configLoader != null) {
                return ApplicationUpdater.create(application, configLoader);
            }
        }
        return null;
    }

    /**
     * Responds with the application info list.
     */
    private void onGetApplicationList(Protocol protocol) {
        sendApplicationInfoList();
    }

    private void sendApplicationInfoList() {
        sendResponse(SpaceXResponse.success(createApplicationListData().build()));
    }

    private void sendApplicationInfoList(List<ContainerApplication> applicationList) {
        sendResponse(SpaceXResponse.success(createApplicationListData(applicationList).build()));
    }

    private JSONArrayBuilder createApplicationListData() {
        // A snapshot of the table's values in no fixed order; an empty table is passed on as null.
        List<ContainerApplication> applicationList = mApplicationList != null && mApplicationList.size() > 0 ? Collections.list(mApplicationList.elements()) : null;
        return createApplicationListData(applicationList);
    }

    private JSONArrayBuilder createApplicationListData(List<ContainerApplication> applicationList) {
        JSONArrayBuilder applicationInfoData = JSONArrayBuilder.create();
        if (applicationList != null && applicationList.size() > 0) {
            for (ContainerApplication info : applicationList) {
                // Entries whose folder is missing are left out, so a newly created entry shows up
                // only once its folder exists.
                if (info.isExist()) {
                    applicationInfoData.put(info.toJSONObject().build());
                }
            }
        }
        return applicationInfoData;
    }
}
