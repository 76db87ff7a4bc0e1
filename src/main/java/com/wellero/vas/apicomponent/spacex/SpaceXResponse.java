/*
 * A reply made of a status, an optional message and optional data, with all three fields fixed at
 * construction. It can be created through the static factories, the Builder or fromJson, and
 * turned back into JSON by toJson. The parameter factories go through badRequest, and
 * internalServerError() goes through its message form, so messages keep one shape.
 */
package com.wellero.vas.apicomponent.spacex;

import com.rokejits.android.tool.utils.JSONObjectBuilder;

import org.json.JSONObject;

/**
 * A reply to a page or a protocol caller: {"status": code, "message": text?, "data": object or
 * array?}.
 */
public class SpaceXResponse {
    private final SpaceXStatus mStatus;
    private final String mMessage;
    private final Object mData;

    private SpaceXResponse(SpaceXStatus status, String message, Object data) {
        mStatus = status;
        mMessage = message;
        mData = data;
    }

    public static SpaceXResponse success() {
        return new SpaceXResponse(SpaceXStatus.Success, null, null);
    }

    /** data is a JSONObject or a JSONArray. */
    public static SpaceXResponse success(Object data) {
        return new SpaceXResponse(SpaceXStatus.Success, null, data);
    }

    public static SpaceXResponse badRequest(String message) {
        return new SpaceXResponse(SpaceXStatus.BadRequest, message, null);
    }

    public static SpaceXResponse missingParameter(String name) {
        // For example, the name "id" gives status 400 with the message Missing parameter 'id'.
        return badRequest("Missing parameter '" + name + "'");
    }

    public static SpaceXResponse invalidParameter(String name, String value) {
        // For example, name "page" and value "abc" give status 400 with the message Invalid
        // parameter 'page' (abc).
        return badRequest("Invalid parameter '" + name + "' (" + value + ")");
    }

    public static SpaceXResponse methodNotAllow(String message) {
        return new SpaceXResponse(SpaceXStatus.MethodNotAllow, message, null);
    }

    public static SpaceXResponse permissionDenied() {
        return new SpaceXResponse(SpaceXStatus.PermissionDenied, "Permission denied", null);
    }

    public static SpaceXResponse userCancel() {
        return new SpaceXResponse(SpaceXStatus.UserCancel, "User cancelled", null);
    }

    public static SpaceXResponse internalServerError() {
        return internalServerError("Internal server error");
    }

    public static SpaceXResponse internalServerError(String message) {
        return new SpaceXResponse(SpaceXStatus.InternalServerError, message, null);
    }

    public static SpaceXResponse fromJson(JSONObjectBuilder json) {
        // The status is read with 500 as the fallback, and any code fromCode does not list becomes
        // InternalServerError.
        return new SpaceXResponse(SpaceXStatus.fromCode(json.getInt("status", 500)),
                json.getString("message"), json.get("data"));
    }

    public SpaceXStatus status() {
        return mStatus;
    }

    public String message() {
        return mMessage;
    }

    public Object data() {
        return mData;
    }

    public JSONObject toJson() {
        // All three keys are put, even when the message or the data is null.
        return JSONObjectBuilder.create()
                .put("status", mStatus.code())
                .put("message", mMessage)
                .put("data", mData)
                .build();
    }

    /**
     * Builds a reply with any status and an optional message and data, for cases the static
     * factories do not cover.
     */
    public static class Builder {
        private final SpaceXStatus mStatus;
        private String mMessage;
        private Object mData;

        public Builder(SpaceXStatus status) {
            mStatus = status;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder data(Object data) {
            mData = data;
            return this;
        }

        public SpaceXResponse build() {
            return new SpaceXResponse(mStatus, mMessage, mData);
        }
    }
}
