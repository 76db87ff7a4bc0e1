/*
 * Hosts a WebView in a protocol fragment and connects it to the protocol chain. In onCreateView,
 * the subclass layout is inflated, the WebView gets JavaScript, the script channel and its
 * clients, and an API component manager is set up and registered with the engine. Page events go
 * both to overridable hooks and to the web presenter. API requests from the page are answered
 * synchronously on the web view's request thread, which waits for main-thread components.
 * Callbacks left over after the base handling are run in the page as script.
 */
package com.wellero.vas.hybridprotocol.ui.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rokejits.android.tool.os.UIHandler;
import com.wellero.vas.hybridprotocol.R;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;
import com.wellero.vas.hybridprotocol.ui.view.webview.contract.WebViewProtocolPresenter;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * A web page screen. The subclass makes the view, which holds a WebView with id webview. The page
 * talks to the app two ways:
 * - protocol strings: window.HybridProtocol.sendProtocol(json) sends one with this view as its
 *   caller; callbacks that the presenter does not take go back to the page as
 *   window.onProtocolCallback(json);
 * - its requests to paths under /microservice/ are answered by the API components registered with
 *   the engine.
 */
public abstract class BaseWebViewProtocolFragment extends ProtocolFragment {
    public static final String JAVASCRIPT_INTERFACE = "HybridProtocol";
    public static final String API_PATH = "/microservice/";
    /**
     * Two minutes: the request thread waits at most this long for an API reply before the request
     * falls back to a normal load.
     */
    private static final long API_TIMEOUT_MS = 120000;

    private WebView mWebView;
    private WebViewProtocolPresenter mPresenter;
    private ApiComponentManager mApiComponentManager;

    protected abstract View onWebViewProtocolCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected final ProtocolPresenter initPresenter() {
        // Stores the web presenter as well as returning it, so the web clients can reach its page
        // callbacks; subclasses change it only through onInitPresenter.
        return mPresenter = onInitPresenter();
    }

    protected WebViewProtocolPresenter onInitPresenter() {
        return new WebViewProtocolPresenterImpl<>(this);
    }

    protected ApiComponentManager onInitApiComponentManager() {
        return new ApiComponentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = onWebViewProtocolCreateView(inflater, container, savedInstanceState);
        // The subclass layout must contain a view with id webview, because onInitialWebView
        // configures it straight away.
        mWebView = root.findViewById(R.id.webview);
        onInitialWebView(getContext());
        mApiComponentManager = onInitApiComponentManager();
        // Receives the protocol parent as it is set at this point, which is why the window must
        // set the parent before the view is created.
        mApiComponentManager.init(getContext(), getProtocolParent());
        ProtocolEngine.getInstance().registerApiComponent(getContext(), mApiComponentManager);
        return root;
    }

    protected void onInitialWebView(Context context) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mWebView.addJavascriptInterface(new JavascriptChannel(), JAVASCRIPT_INTERFACE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageStart(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BaseWebViewProtocolFragment.this.onPageFinished(view, url);
                // The fragment hook runs first, then the presenter, which sends a set-title
                // protocol for the page.
                mPresenter.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Called off the main thread; a null result lets the web view load the request
                // itself.
                return interceptApiRequest(request.getUrl());
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mPresenter.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                mPresenter.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    /**
     * Answers a page request under API_PATH (on the web view's own thread) with the reply of the
     * API components, which run on the main thread; 404 when none takes it. Other requests, and
     * those with no reply in time, load as usual (null).
     */
    private WebResourceResponse interceptApiRequest(Uri uri) {
        // Only paths starting with /microservice/ are answered here; for example
        // /microservice/user goes on, while /static/app.js returns null at once.
        if (uri.getPath() == null || !uri.getPath().startsWith(API_PATH)) return null;
        final ApiResourceProtocolRequest request = new ApiResourceProtocolRequest(uri);
        // The components run on the main thread, as the method comment says, while this thread
        // waits below for their answer.
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                // When no component takes the request, the reply is a 404 status with an empty
                // JSON object as its body.
                if (!mApiComponentManager.handleRequest(request)) request.response(404, "{}");
            }
        });
        try {
            // A timeout or an interrupt returns null, so the web view loads the url normally
            // instead of receiving an error reply.
            if (!request.waitForResponse(API_TIMEOUT_MS)) return null;
        } catch (InterruptedException e) {
            return null;
        }
        int status = request.getStatusCode();
        // A status below 400 gets the reason phrase OK and any other gets Error, for example 200
        // gives OK and 404 gives Error; the body is the reply as UTF-8 JSON with no extra headers.
        return new WebResourceResponse("application/json", "utf-8", status, status < 400 ? "OK" : "Error",
                new HashMap<String, String>(), new ByteArrayInputStream(request.getResponse().getBytes(Charset.forName("UTF-8"))));
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** Loads url; an absolute file path is loaded as a file url. */
    public boolean loadUrl(String url) {
        mWebView.loadUrl(url.startsWith("/") ? "file://" + url : url);
        return true;
    }

    protected void onPageStart(WebView view, String url, Bitmap favicon) {
    }

    protected void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // Set-title and presenter handling come first, so only callbacks that neither of them
        // takes go on to the page.
        if (super.handleProtocol(protocol)) return true;
        if (protocol.action != BasicProtocol.ACTION_CALLBACK || mWebView == null) return false;
        // The protocol's source JSON is spliced into the script as an object literal; the guard
        // makes the call do nothing when the page defines no onProtocolCallback, yet true is still
        // returned.
        mWebView.evaluateJavascript("window.onProtocolCallback && window.onProtocolCallback("
                + protocol.getSource().build() + ")", null);
        return true;
    }

    /** The page's channel for protocol strings (window.HybridProtocol). */
    public class JavascriptChannel {
        @JavascriptInterface
        public void sendProtocol(final String protocol) {
            // JavascriptInterface methods run on a background thread, so the send is posted to the
            // main thread, where the protocol chain runs.
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseWebViewProtocolFragment.this.sendProtocol(protocol);
                }
            });
        }
    }
}
