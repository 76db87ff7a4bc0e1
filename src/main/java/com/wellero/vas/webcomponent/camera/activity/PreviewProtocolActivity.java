package com.wellero.vas.webcomponent.camera.activity;

import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;

/**
 * The window of the photo preview: it shows the preview view of its modal protocol and returns the
 * view's result to the window that opened it.
 */
public class PreviewProtocolActivity extends BaseProtocolActivity {
}
