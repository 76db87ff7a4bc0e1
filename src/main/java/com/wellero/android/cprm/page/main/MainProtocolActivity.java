/*
 * Base activity that, while resumed, subscribes through the hybrid protocol to broadcasts about
 * updating and removing applications and mirrors them in a loading dialog. onResume sends a
 * register-receiver protocol for eight actions, and onPause sends an unregister protocol.
 * handleProtocol turns each incoming broadcast into a show, update or hide loading protocol. Every
 * other protocol goes to the parent's handleProtocol. Subclasses such as the launcher inherit this
 * behavior.
 */
package com.wellero.android.cprm.page.main;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.data.datareader.Xson;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.hybrid.TCCProtocolActivity;
import com.wellero.vas.component.container.model.ApplicationModel;
import com.wellero.vas.component.container.model.ApplicationStatusProgressModel;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastProtocolBuilder;

public class MainProtocolActivity extends TCCProtocolActivity {

    public MainProtocolActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume and released on every pause, so these broadcasts are only
        // asked for while the activity is in the foreground.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e("MainProtocol Destroy");
        super.onDestroy();
    }

    private void registerReceiver() {

        // The update and remove actions that handleProtocol matches.
        BroadcastProtocolBuilder builder = BroadcastProtocolBuilder.create()
                .registerReceiver(
                        "com.wellero.vas.component.container.action.UPDATING_APPLICATION",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_PROGRESS",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_FAIL",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_SUCCESS",
                        "com.wellero.vas.component.container.action.REMOVING_APPLICATION",
                        "com.wellero.vas.component.container.action.REMOVE_APPLICATION_PROGRESS",
                        "com.wellero.vas.component.container.action.REMOVE_APPLICATION_FAIL",
                        "com.wellero.vas.component.container.action.REMOVE_APPLICATION_SUCCESS"
        );

        sendProtocol(builder.build());
    }

    private void unregisterReceiver() {
        // The unregister request names no actions, unlike the register request.
        sendProtocol(BroadcastProtocolBuilder.create().unregisterReceiver().build());
    }

    /**
     * Any broadcast of the broadcast type returns true, even with an action that matches no
     * branch, so it never reaches the parent. Other actions, and broadcast actions of another
     * type, break out to super.handleProtocol.
     */
    @Override
    public boolean handleProtocol(Protocol protocol) {
        // only broadcast results (action 286, type 768) are handled here
        switch (protocol.action) {
            case BasicProtocol.ACTION_BROADCAST: {
                switch (protocol.type) {
                    case BasicProtocol.TYPE_BROADCAST: {
                        // A missing action is treated like an unknown one: the literal-first
                        // equals calls cannot throw, and nothing happens.
                        String action = protocol.getStringParam("action");
                        if ("com.wellero.vas.component.container.action.UPDATING_APPLICATION".equals(action) ||
                                "com.wellero.vas.component.container.action.REMOVING_APPLICATION".equals(action)) {
                            // Starting an update and starting a removal show the same dialog.
                            showLoading();
                        }
                        else if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_PROGRESS".equals(action) ||
                                "com.wellero.vas.component.container.action.REMOVE_APPLICATION_PROGRESS".equals(action)) {
                            JSONObjectBuilder data = protocol.getData();
                            // The protocol data is parsed into ApplicationModel. If the model or
                            // its statusProgressModel is missing, the dialog is left as it is, but
                            // the log line still runs.
                            ApplicationModel applicationModel = new Xson<ApplicationModel>().fromJson(data.build(), ApplicationModel.class);
                            if (applicationModel != null) {
                                ApplicationStatusProgressModel progressModel = applicationModel.statusProgressModel;
                                if (progressModel != null) {
                                    // Only two statuses change the dialog. For example, status
                                    // "extracting" with progress 40 becomes
                                    // updateLoading("Updating...", 40), and any other status is
                                    // ignored.
                                    if ("downloading".equals(progressModel.status)) {
                                        updateLoading("Downloading...", progressModel.progress);
                                    }
                                    else if ("extracting".equals(progressModel.status)) {
                                        updateLoading("Updating...", progressModel.progress);
                                    }
                                }
                            }
                            Log.e("download progress " + protocol.getSource().build());
                        }
                        else if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_SUCCESS".equals(action) ||
                                "com.wellero.vas.component.container.action.REMOVE_APPLICATION_SUCCESS".equals(action)) {
                            Log.e("update success " + protocol.getSource().build());
                            // Success and failure both just close the dialog; a failure is only
                            // logged, not shown to the user.
                            hideLoading();
                        }
                        else if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_FAIL".equals(action) ||
                                "com.wellero.vas.component.container.action.REMOVE_APPLICATION_FAIL".equals(action)) {
                            Log.e("update fail " + protocol.getSource().build());
                            hideLoading();
                        }
                        return true;
                    }
                }
                break;
            }
        }
        return super.handleProtocol(protocol);
    }

    private void showLoading() {
        // Sent when updating or removing starts; hideLoading closes it on success or failure.
        sendProtocol(ProtocolBuilder.create().showLoading("Please wait...", null).putParam("dialogCancelable", Boolean.FALSE).putParam("dialogCancelable", Boolean.FALSE).build());
    }

    private void updateLoading(String msg, int percent) {
        // Sends the percent with a message param, so the dialog text follows the status:
        // "Downloading..." or "Updating...".
        sendProtocol(ProtocolBuilder.create().updateLoading(percent).putParam("message", msg).build());
    }

    private void hideLoading() {
        sendProtocol(ProtocolBuilder.create().hideLoading().build());
    }
}
