/*
 * Applies configuration updates in two stages through container protocols: first a package bundled
 * with the app, then packages fetched from the update server. mState records the current stage: a
 * success broadcast advances it, and a failure shows a retry dialog that reruns the same stage.
 * Progress, failure and success arrive as broadcasts, which are received only between onResume and
 * onPause. After the server stage succeeds, DynamicLogic is notified and the activity finishes.
 */
package com.wellero.android.cprm.page.configupdate;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.DynamicLogic;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.databinding.ConfigUpdateLayoutBinding;
import com.wellero.android.cprm.hybrid.TCCProtocolActivity;
import com.wellero.vas.component.container.ContainerApplication;
import com.wellero.vas.component.container.ContainerProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastProtocolBuilder;

public class ConfigUpdateActivity extends TCCProtocolActivity {

    private static final int ASK_FOR_RETRY_REQUEST_CODE = 0x444;

    /**
     * mState starts at STATE_UPDATE_BUNDLE and changes only in onUpdateSuccess.
     */
    private static final int STATE_UPDATE_BUNDLE = 0;
    private static final int STATE_UPDATE_SERVER = 1;

    private ConfigUpdateLayoutBinding mBinding;
    private int mState = STATE_UPDATE_BUNDLE;

    @Override
    protected void onProtocolCreate(Bundle savedInstanceState) {
        super.onProtocolCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.config_update_layout);
        mBinding.configLoadViewProgressbar.setMax(100);
        sendUpdateLauncher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    private void sendUpdateLauncher() {
        // Before each stage, the progress view is reset to an indeterminate "please wait" state at
        // 0%.
        showWaitForProgress();
        switch (mState) {
            case STATE_UPDATE_BUNDLE: {
                updateFromBundle();
                break;
            }
            case STATE_UPDATE_SERVER: {
                updateFromServer();
                break;
            }
        }
    }

    private void updateFromBundle() {
        sendProtocol(ContainerProtocolBuilder.create()
                .updateApplication("bundles/tcc-native-config.zip.enc")
                .build());
    }

    private void updateFromServer() {
        // Both server packages are requested in a single update call.
        sendProtocol(ContainerProtocolBuilder.create()
                .updateApplication("http://update-server.example/resources/ui/cprm-launcher.zip.enc",
                        "http://update-server.example/resources/ui/tcc-native-config.zip.enc")
                .build());
    }

    private void registerReceiver() {
        sendProtocol(BroadcastProtocolBuilder.create()
                .registerReceiver(
                        "com.wellero.vas.component.container.action.UPDATING_APPLICATION",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_PROGRESS",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_FAIL",
                        "com.wellero.vas.component.container.action.UPDATE_APPLICATION_SUCCESS")
                .build());
    }

    private void unregisterReceiver() {
        sendProtocol(BroadcastProtocolBuilder.create().unregisterReceiver().build());
    }

    // The bundled config is applied first, then the server update runs
    private void onUpdateSuccess() {
        // Trace: a bundle success sets the state to server and calls sendUpdateLauncher, which
        // runs updateFromServer; a server success calls DynamicLogic and closes the activity.
        switch (mState) {
            case STATE_UPDATE_BUNDLE: {
                mState = STATE_UPDATE_SERVER;
                sendUpdateLauncher();
                break;
            }
            case STATE_UPDATE_SERVER: {
                DynamicLogic.onConfigUpdateSuccess(this);
                finish();
                break;
            }
        }
    }

    private void onUpdateFail(Protocol protocol) {
        // The dialog cannot be dismissed, so the user must choose; a retry reruns only the current
        // stage, because mState is unchanged.
        sendProtocol(ProtocolBuilder.create()
                .showAlert(null, getString(R.string.config_update_string_update_fail),
                        getResources().getStringArray(R.array.config_update_fail_buttons))
                .putParam("dialogCancelable", false)
                .forResult(ASK_FOR_RETRY_REQUEST_CODE, null)
                .build());
    }

    private void showWaitForProgress() {
        mBinding.configLoadViewProgressbar.setIndeterminate(true);
        mBinding.title.setText(R.string.protocol_dialog_please_wait);
        mBinding.message.setText("0%");
    }

    private void onUpdateProgress(Protocol protocol) {
        // The first progress broadcast switches the bar to determinate; the percent is shown as
        // is, matching the maximum of 100 set in onProtocolCreate.
        mBinding.configLoadViewProgressbar.setIndeterminate(false);
        ContainerApplication.Info info = ContainerApplication.readInfo(protocol);
        if (info != null) {
            ContainerApplication.Progress progress = info.progress();
            if (progress != null) {
                if (progress.isDownloading()) {
                    mBinding.title.setText("Downloading...");
                } else if (progress.isExtracting()) {
                    mBinding.title.setText("Extracting...");
                }
                int percent = progress.progress();
                Log.e("progressPercent = " + percent);
                mBinding.message.setText(percent + "%");
                mBinding.configLoadViewProgressbar.setProgress(percent);
            }
        }
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // Callbacks go to the local onCallBack, and any callback code it does not know returns
        // false without reaching the superclass; every broadcast of broadcast type is consumed,
        // even when its action matches none of the three.
        switch (protocol.action) {
            case BasicProtocol.ACTION_CALLBACK: {
                return onCallBack(protocol.getRequestCode(), protocol.getResultCode(), protocol.getData());
            }
            case BasicProtocol.ACTION_BROADCAST: {
                if (protocol.type == BasicProtocol.TYPE_BROADCAST) {
                    String action = protocol.getStringParam("action");
                    if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_PROGRESS".equals(action)) {
                        onUpdateProgress(protocol);
                    } else if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_FAIL".equals(action)) {
                        onUpdateFail(protocol);
                    } else if ("com.wellero.vas.component.container.action.UPDATE_APPLICATION_SUCCESS".equals(action)) {
                        onUpdateSuccess();
                    }
                    return true;
                } else {
                    return super.handleProtocol(protocol);
                }
            }
            default: {
                return super.handleProtocol(protocol);
            }
        }
    }

    private boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        switch (requestCode) {
            case ASK_FOR_RETRY_REQUEST_CODE: {
                // Any resultCode other than 1 closes the activity; dialogAction 0, the first entry
                // of config_update_fail_buttons, retries and any other choice closes it.
                if (resultCode != 1) {
                    finish();
                } else {
                    int action = data.getInt("dialogAction");
                    if (action == 0) {
                        sendUpdateLauncher();
                    } else {
                        finish();
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
