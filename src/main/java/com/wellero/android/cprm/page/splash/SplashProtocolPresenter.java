/*
 * Shows the splash screen's WebView install or update prompt as an alert protocol and acts on the
 * user's choice. Each prompt is titled with the app name, and its message has the provider name
 * put in place of the $AppName placeholder. Both prompts share one request code, so onCallBack
 * treats them the same way: choice index 0 opens the store listing, and any result code 1 closes
 * the screen.
 */
package com.wellero.android.cprm.page.splash;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.hybrid.TCCProtocolPresenter;
import com.wellero.android.cprm.utils.WebViewUtils;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;

public class SplashProtocolPresenter extends TCCProtocolPresenter<SplashProtocolFragment>
{
    public SplashProtocolPresenter(SplashProtocolFragment fragment) {
        super(fragment);
    }

    public void askForInstallSystemWebView() {
        // Passed as the dialogCancelable parameter, so the alert is requested as non-cancelable.
        Boolean dialogCancelable = false;
        ProtocolBuilder builder = ProtocolBuilder.create()
                .showAlert(getString(R.string.tcc_app_name),
                           getString(R.string.webview_string_need_android_system_webview_install).replace("$AppName", WebViewUtils.getSystemWebViewName()),
                           getStringArray(R.array.webview_need_install_choices))
                .putParam("dialogCancelable", dialogCancelable)
                .putParam("dialogCancelable", dialogCancelable)
                .forResult(ASK_FOR_GOTO_PLAY_STORE_REQUEST_CODE, null);
        // The alert's result returns through onCallBack under
        // ASK_FOR_GOTO_PLAY_STORE_REQUEST_CODE.
        sendProtocol(builder.build());
    }

    public void askForUpdateSystemWebView() {
        Boolean dialogCancelable = false;
        // Same as askForInstallSystemWebView except for the message and choice resources.
        ProtocolBuilder builder = ProtocolBuilder.create()
                .showAlert(getString(R.string.tcc_app_name),
                           getString(R.string.webview_string_need_android_system_webview_update).replace("$AppName", WebViewUtils.getSystemWebViewName()),
                           getStringArray(R.array.webview_need_update_choices))
                .putParam("dialogCancelable", dialogCancelable)
                .putParam("dialogCancelable", dialogCancelable)
                .forResult(ASK_FOR_GOTO_PLAY_STORE_REQUEST_CODE, null);
        sendProtocol(builder.build());
    }

    private void openSystemWebViewPlayStore() {
        WebViewUtils.openSystemWebViewPlayStore(getContext());
    }

    @Override
    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder callBackParam) {
        switch (requestCode){
            case ASK_FOR_GOTO_PLAY_STORE_REQUEST_CODE:
                // Only resultCode 1 acts. Any other result is still reported as handled by
                // returning true, so the base class never sees this request code.
                if(resultCode == 1){
                    // the first dialog choice (index 0) opens the store
                    int which = JSONObjectBuilder.create(callBackParam.build()).getInt("dialogAction", -2);
                    // A missing dialogAction yields -2, so only an explicit first choice opens the
                    // store; for example, choice 1 skips the store. finish() runs for every choice
                    // under resultCode 1.
                    if(which == 0) openSystemWebViewPlayStore();
                    finish();
                }
                return true;
            default:
                return super.onCallBack(requestCode, resultCode, callBackParam);
        }
    }

    /*============================================================================================/
     * static fields
     *============================================================================================*/

    private static final int ASK_FOR_GOTO_PLAY_STORE_REQUEST_CODE = 1110;
}
