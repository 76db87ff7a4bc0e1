/*
 * Assembles a protocol JSON string through chained calls. Action and type names, data and codes go
 * into one object, while parameters collect in a separate object. build() nests the parameters
 * under "params" and serialises the whole object. The shortcut methods only combine these
 * primitives with fixed names and parameter keys. Subclasses such as FileProtocolBuilder reach the
 * protected constructor to add their own actions.
 */
package com.wellero.vas.hybridprotocol.engine;

import android.content.Intent;
import android.os.Bundle;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;

import org.json.JSONObject;

/**
 * Builds a protocol string (the format is described at {@link Protocol}). Actions and types are
 * written by name; the engine's ProtocolAdapter maps them to codes.
 */
public class ProtocolBuilder implements BasicProtocol {
    private final JSONObjectBuilder mProtocol = JSONObjectBuilder.create();
    /**
     * Parameters are kept apart until build(), so putParam can come before or after action and
     * type.
     */
    private final JSONObjectBuilder mParams = JSONObjectBuilder.create();

    /**
     * Protected, so instances come from create() here or from a subclass's own factory.
     */
    protected ProtocolBuilder() {
    }

    public static ProtocolBuilder create() {
        return new ProtocolBuilder();
    }

    public ProtocolBuilder action(String action) {
        mProtocol.put(Protocol.ACTION, action);
        return this;
    }

    public ProtocolBuilder type(String type) {
        mProtocol.put(Protocol.TYPE, type);
        return this;
    }

    public ProtocolBuilder putParam(String name, Object value) {
        mParams.put(name, value);
        return this;
    }

    public ProtocolBuilder putData(JSONObject data) {
        mProtocol.put(Protocol.DATA, data);
        return this;
    }

    /** Asks for a callback with requestCode; data (may be null) goes with the protocol. */
    public ProtocolBuilder forResult(int requestCode, JSONObject data) {
        mProtocol.put(Protocol.REQUEST_CODE, requestCode);
        return data != null ? putData(data) : this;
    }

    public ProtocolBuilder push() {
        return action(PUSH);
    }

    public ProtocolBuilder replace() {
        return action(REPLACE);
    }

    public ProtocolBuilder modal() {
        return action(MODAL);
    }

    public ProtocolBuilder webview() {
        return type(WEBVIEW);
    }

    /** Replaces the current view with a new instance of the fragment class. */
    public ProtocolBuilder replaceView(Class<?> fragmentClass) {
        // getName gives the binary name, so a nested fragment class appears as Outer$Inner.
        return replace().type(VIEW).putParam("viewClass", fragmentClass.getName());
    }

    /** Shows the fragment class in a new window of windowClass. */
    public ProtocolBuilder modalView(Class<?> fragmentClass, Class<?> windowClass) {
        return modal().type(VIEW).putParam("viewClass", fragmentClass.getName())
                .putParam("modalWindowClass", windowClass.getName());
    }

    /**
     * Writes the request code next to the result's code and data, which Protocol reads back
     * through getRequestCode, getResultCode and getData.
     */
    public ProtocolBuilder callback(int requestCode, ProtocolResult result) {
        action(CALLBACK);
        mProtocol.put(Protocol.REQUEST_CODE, requestCode);
        mProtocol.put(Protocol.RESULT_CODE, result.getResultCode());
        return putData(result.getData());
    }

    /** json is the callback's data object as text, or null. */
    public ProtocolBuilder callback(int requestCode, int resultCode, String json) {
        // Null json gives a result whose data is null; otherwise the text is parsed into a JSON
        // object first.
        return callback(requestCode, ProtocolResult.create(resultCode,
                json != null ? JSONObjectBuilder.create(json).build() : null));
    }

    public ProtocolBuilder showAlert(String title, String message, String... buttons) {
        action(SHOW).type(ALERT).putParam("title", title).putParam("message", message);
        // Only the first two buttons are used: showAlert("T", "M", "Yes", "No", "Later") writes
        // okBtn "Yes" and cancelBtn "No", and "Later" is dropped.
        if (buttons != null && buttons.length > 0) putParam("okBtn", buttons[0]);
        if (buttons != null && buttons.length > 1) putParam("cancelBtn", buttons[1]);
        return this;
    }

    public ProtocolBuilder showProgress() {
        return action(SHOW).type(PROGRESS);
    }

    public ProtocolBuilder hideProgress() {
        return action(HIDE).type(PROGRESS);
    }

    /**
     * Only adds a parameter, so it is meant to go with a show call such as showAlert or
     * showLoading.
     */
    public ProtocolBuilder canCancel(boolean cancelable) {
        return putParam("dialogCancelable", cancelable);
    }

    public ProtocolBuilder showLoading(String title, String message) {
        return action(SHOW).type(LOADING).putParam("title", title).putParam("message", message);
    }

    /**
     * The percent is written as given, with no clamping to 0 to 100.
     */
    public ProtocolBuilder updateLoading(int percent) {
        return action(UPDATE).type(LOADING).putParam("percentLoading", percent);
    }

    public ProtocolBuilder hideLoading() {
        return action(HIDE).type(LOADING);
    }

    /**
     * No type is written, only the setTitle action and the title parameter.
     */
    public ProtocolBuilder setTitleProtocol(String title) {
        return action(SET_TITLE).putParam("title", title);
    }

    public ProtocolBuilder requestPermission(String permission) {
        return action(PERMISSION).putParam("permission", permission);
    }

    /** Describes intent in the parameters that the window rebuilds it from. */
    public ProtocolBuilder requestActivity(Intent intent) {
        // Only the component's class name is kept and its package is dropped. Action, data and
        // type are always passed, even when null, while categories, flags and extras are skipped
        // when absent or zero.
        action(REQUEST).type(ACTIVITY);
        if (intent.getComponent() != null) putParam("activityClassName", intent.getComponent().getClassName());
        putParam("activityAction", intent.getAction());
        putParam("activityData", intent.getData() != null ? intent.getData().toString() : null);
        putParam("activityType", intent.getType());
        if (intent.getCategories() != null) {
            JSONArrayBuilder categories = JSONArrayBuilder.create();
            for (String category : intent.getCategories()) categories.put(category);
            putParam("activityCategories", categories.build());
        }
        // FileComponent's intent carries FLAG_GRANT_READ_URI_PERMISSION, so the activityFlags key
        // is written in that case.
        if (intent.getFlags() != 0) putParam("activityFlags", intent.getFlags());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            JSONObjectBuilder data = JSONObjectBuilder.create();
            for (String key : extras.keySet()) data.put(key, extras.get(key));
            putParam("data", data.build());
        }
        return this;
    }

    /**
     * Every parameter collected so far is attached at this point, just before the object is turned
     * into text.
     */
    public String build() {
        mProtocol.put(Protocol.PARAMS, mParams.build());
        return mProtocol.build().toString();
    }
}
