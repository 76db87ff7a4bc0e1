package com.wellero.vas.hybridprotocol.engine;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed protocol: action and type codes, parameters, data, the optional request and result
 * codes, the raw JSON, and the handler that sent it (not part of the string).
 * Wire format: {"action":name|code, "type":name|code, "params":{}, "data":{}, "requestCode":n,
 * "resultCode":n}.
 */
public class Protocol {
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String PARAMS = "params";
    public static final String DATA = "data";
    public static final String REQUEST_CODE = "requestCode";
    public static final String RESULT_CODE = "resultCode";

    public int action;
    public int type;
    private final JSONObject mSource;
    private final JSONObject mParams;
    private final JSONObjectBuilder mData;
    private ProtocolHandler mCaller;

    public Protocol(JSONObject source, int action, int type, ProtocolHandler caller) {
        this.action = action;
        this.type = type;
        mSource = source;
        JSONObject params = source.optJSONObject(PARAMS);
        mParams = params != null ? params : new JSONObject();
        mData = JSONObjectBuilder.create(source.optJSONObject(DATA));
        mCaller = caller;
    }

    public boolean containRequestCode() {
        return mSource.has(REQUEST_CODE);
    }

    public int getRequestCode() {
        return mSource.optInt(REQUEST_CODE);
    }

    public int getResultCode() {
        return mSource.optInt(RESULT_CODE);
    }

    public ProtocolHandler getCaller() {
        return mCaller;
    }

    public void clearCaller() {
        mCaller = null;
    }

    public JSONObject getParameters() {
        return mParams;
    }

    public boolean hasParam(String name) {
        return mParams.has(name) && !mParams.isNull(name);
    }

    /** The parameter as text (numbers too), or null when absent. */
    public String getStringParam(String name) {
        return hasParam(name) ? mParams.opt(name).toString() : null;
    }

    public boolean getBooleanParam(String name, boolean defaultValue) {
        return mParams.optBoolean(name, defaultValue);
    }

    public int getIntParam(String name, int defaultValue) {
        return mParams.optInt(name, defaultValue);
    }

    public JSONArray getJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    /** The data object; an empty one when the protocol has none. */
    public JSONObjectBuilder getData() {
        return mData;
    }

    public JSONObjectBuilder getSource() {
        return JSONObjectBuilder.create(mSource);
    }
}
