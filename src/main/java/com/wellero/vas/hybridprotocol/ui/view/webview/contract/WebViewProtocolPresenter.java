package com.wellero.vas.hybridprotocol.ui.view.webview.contract;

import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;

/**
 * The logic behind a web view screen: the page's events.
 */
public interface WebViewProtocolPresenter extends ProtocolPresenter {
    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView view, String url);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    /** Saves a data: url that the page downloads. */
    void saveToDownloadFolder(String dataUrl);
}
