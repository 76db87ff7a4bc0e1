/*
 * Drives the web screen's presenter side. Once the view exists, it loads the url from the source
 * protocol's data. It turns the page's title events into set-title protocols sent through the
 * view, and answers location prompts from the app's own permission state.
 */
package com.wellero.vas.hybridprotocol.ui.view.webview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolPresenterImpl;
import com.wellero.vas.hybridprotocol.ui.view.webview.contract.WebViewProtocolPresenter;

/**
 * Loads the source protocol's data url and shows the page's title in the title view.
 */
public class WebViewProtocolPresenterImpl<V extends BaseWebViewProtocolFragment> extends ProtocolPresenterImpl<V>
        implements WebViewProtocolPresenter {

    public WebViewProtocolPresenterImpl(V view) {
        super(view);
    }

    @Override
    public void initProtocolData(JSONObjectBuilder data) {
        // Null data, or data without a url key, loads nothing.
        String url = data != null ? data.getString("url", null) : null;
        if (url != null) getProtocolView().loadUrl(url);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        sendProtocol(ProtocolBuilder.create().setTitleProtocol(title).build());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Sends view.getTitle when loading finishes as well, so the title view ends with the title
        // the page has at that point.
        sendProtocol(ProtocolBuilder.create().setTitleProtocol(view.getTitle()).build());
    }

    /** Allows the page's location when the app holds the location permission. */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Only fine location is checked; the last argument, false, means the answer is not
        // retained, so the web view prompts again later.
        callback.invoke(origin, ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
    }

    @Override
    public void saveToDownloadFolder(String dataUrl) {
    }
}
