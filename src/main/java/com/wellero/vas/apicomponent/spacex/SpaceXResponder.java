package com.wellero.vas.apicomponent.spacex;

/**
 * Answers with a SpaceXResponse; the common answers are built here, so SpaceX protocol and API
 * components share them.
 */
public interface SpaceXResponder {

    void sendResponse(SpaceXResponse response);

    default void sendMissingParamResponse(String name) {
        sendResponse(SpaceXResponse.missingParameter(name));
    }

    default void sendInvalidParamResponse(String name, String value) {
        sendResponse(SpaceXResponse.invalidParameter(name, value));
    }

    default void sendPermissionDeniedResponse() {
        sendResponse(SpaceXResponse.permissionDenied());
    }

    default void sendUserCancelResponse() {
        sendResponse(SpaceXResponse.userCancel());
    }

    default void sendInternalServerError() {
        sendResponse(SpaceXResponse.internalServerError());
    }

    default void sendInternalServerError(String message) {
        sendResponse(SpaceXResponse.internalServerError(message));
    }
}
