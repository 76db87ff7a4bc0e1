/*
 * Table of built-in action and type codes, together with the names that protocol strings carry.
 * ProtocolBuilder implements this interface so that it can write the names directly, and parsed
 * Protocol fields hold the matching codes. Feature codes such as
 * FileProtocolBuilder.ACTION_VIEW_FILE are kept outside this table and are mapped by service
 * registers through ProtocolAdapter.
 */
package com.wellero.vas.hybridprotocol.engine;

/**
 * Built-in action and type codes. The codes that the code base tests by number keep those values;
 * the others are free choices. Names are what protocol strings carry (BasicProtocolAdapter).
 */
public interface BasicProtocol {
    /**
     * Action codes run from 256 to 286 with gaps between them.
     */
    int ACTION_NONE = 256;
    int ACTION_PUSH = 257;
    int ACTION_BACK = 258;
    int ACTION_REPLACE = 259;
    int ACTION_MODAL = 260;
    int ACTION_SHOW = 262;
    int ACTION_HIDE = 263;
    int ACTION_PERMISSION = 264;
    int ACTION_CAMERA = 265;
    int ACTION_SET_TITLE = 266;
    int ACTION_CLOSE = 267;
    int ACTION_CANCEL = 268;
    int ACTION_CALLBACK = 275;
    int ACTION_REQUEST = 281;
    int ACTION_UPDATE = 282;
    int ACTION_REGISTER_RECEIVER = 283;
    int ACTION_UNREGISTER_RECEIVER = 284;
    int ACTION_SEND_BROADCAST = 285;
    int ACTION_BROADCAST = 286;

    /**
     * Type codes; TYPE_BROADCAST and TYPE_CAMERA have no name string among the type names below.
     */
    int TYPE_VIEW = 513;
    int TYPE_WEBVIEW = 514;
    int TYPE_ALERT = 516;
    int TYPE_PROGRESS = 517;
    int TYPE_LOADING = 518;
    int TYPE_ACTION_SHEET = 519;
    int TYPE_ACTIVITY = 529;
    int TYPE_BROADCAST = 768;
    int TYPE_CAMERA = 147456;

    /**
     * Action names, each paired by suffix with its code, for example PUSH with ACTION_PUSH.
     */
    String NONE = "none";
    String PUSH = "push";
    String BACK = "back";
    String REPLACE = "replace";
    String MODAL = "modal";
    String SHOW = "show";
    String HIDE = "hide";
    String PERMISSION = "permission";
    String CAMERA = "camera";
    String SET_TITLE = "setTitle";
    String CLOSE = "close";
    String CANCEL = "cancel";
    String CALLBACK = "callback";
    String REQUEST = "request";
    String UPDATE = "update";
    String REGISTER_RECEIVER = "registerReceiver";
    String UNREGISTER_RECEIVER = "unregisterReceiver";
    String SEND_BROADCAST = "sendBroadcast";
    String BROADCAST = "broadcast";

    /**
     * Type names; requestActivity writes ACTIVITY, and the loading methods write LOADING.
     */
    String VIEW = "view";
    String WEBVIEW = "webview";
    String ALERT = "alert";
    String PROGRESS = "progress";
    String LOADING = "loading";
    String ACTION_SHEET = "actionSheet";
    String ACTIVITY = "activity";
}
