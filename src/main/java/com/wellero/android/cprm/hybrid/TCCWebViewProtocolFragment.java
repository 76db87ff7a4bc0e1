/*
 * Web view fragment that shows a loading overlay while pages load and resolves relative URLs
 * against the local application folder. It saves data-URL downloads through its presenter and can
 * send the user back to the login screen. The base class calls onWebViewProtocolCreateView,
 * onInitPresenter and onInitialWebView to build the layout, presenter and web view. The page
 * callbacks then toggle mLoadingBody, which is shown on page start and hidden on page finish.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellero.android.cprm.R;
import com.wellero.android.cprm.page.login.LoginFragment;
import com.wellero.android.cprm.page.main.MainProtocolActivity;
import com.wellero.android.cprm.utils.WebViewUtils;
import com.wellero.vas.apicomponent.spacex.utils.SpaceXUtils;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolTitleView;
import com.wellero.vas.hybridprotocol.ui.view.webview.BaseWebViewProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.view.webview.contract.WebViewProtocolPresenter;

public class TCCWebViewProtocolFragment extends BaseWebViewProtocolFragment {

    private View mLoadingBody;
    protected TCCWebViewProtocolPresenter mWebViewProtocolPresenter;
    private MicroOrgProtocolTitleView mTitleView;

    @Override
    protected View onWebViewProtocolCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the loading overlay and title view once here; later methods use these fields
        // and not fresh lookups.
        View root = inflater.inflate(R.layout.microorg_webview_layout,container,false);
        mLoadingBody = root.findViewById(R.id.webview_layout_loading_body);
        mTitleView = root.findViewById(R.id.titleView);
        return root;
    }

    @Override
    protected void onInitialWebView(Context context) {
        super.onInitialWebView(context);
        SpaceXUtils.setUserAgent(getWebView());
        WebViewUtils.initCookie(getWebView());
        getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Only URLs starting with "data" are passed to the presenter; other downloads are
            // ignored. The presenter field is read at download time, so onInitPresenter must
            // already have run.
            if(!TextUtils.isEmpty(url)&&url.startsWith("data")){
                mWebViewProtocolPresenter.saveToDownloadFolder(url);
            }
        });
    }

    @Override
    public ProtocolTitleView getProtocolTitleView() {
        return mTitleView;
    }

    @Override
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        super.onPageStart(view, url, favicon);
        if(mLoadingBody!=null){
            mLoadingBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean loadUrl(String url) {
        // Only paths starting with "/" are rewritten, e.g. "/index.html" becomes the application
        // folder plus "/index.html"; a url that already starts with the folder is left as is, and
        // url must not be null.
        if(url.startsWith("/")){
            String domain = ContainerFolder.getApplicationFolder(getContext());
            if(!url.startsWith(domain))
                url = domain+url;
        }
        return super.loadUrl(url);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(mLoadingBody!=null){
            mLoadingBody.setVisibility(View.GONE);
        }
    }

    @Override
    protected ApiComponentManager onInitApiComponentManager() {
        return new TCCApiComponentManager();
    }

    @Override
    protected WebViewProtocolPresenter onInitPresenter() {
        // Keeps a typed reference to the presenter so the download listener can call
        // saveToDownloadFolder, which the WebViewProtocolPresenter interface type does not show.
        return mWebViewProtocolPresenter = new TCCWebViewProtocolPresenter(this);
    }

    public void gotoLoginPage(){
        // Builds a protocol intent that replaces the view with LoginFragment, then points it at
        // MainProtocolActivity; the fragment must be attached, since getActivity() is used.
        Intent intent = ProtocolFactory.getProtocolIntent(ProtocolBuilder.create()
                .replaceView(LoginFragment.class).build());
        intent.setClass(getContext(), MainProtocolActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public void showTitleView(boolean show){
        // GONE rather than INVISIBLE, so a hidden title bar takes no layout space.
        mTitleView.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
