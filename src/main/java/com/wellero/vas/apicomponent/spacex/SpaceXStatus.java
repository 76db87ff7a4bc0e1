/*
 * Reply statuses with HTTP-style numeric codes, where UserCancel uses 499. fromCode scans the
 * values for a matching code and returns InternalServerError for any other number, such as 404.
 */
package com.wellero.vas.apicomponent.spacex;

/**
 * Statuses of a SpaceX reply, with HTTP-like codes.
 */
public enum SpaceXStatus {
    Success(200), BadRequest(400), PermissionDenied(403), MethodNotAllow(405), UserCancel(499),
    InternalServerError(500);

    private final int mCode;

    SpaceXStatus(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }

    public static SpaceXStatus fromCode(int code) {
        for (SpaceXStatus status : values()) {
            if (status.mCode == code) return status;
        }
        return InternalServerError;
    }
}
