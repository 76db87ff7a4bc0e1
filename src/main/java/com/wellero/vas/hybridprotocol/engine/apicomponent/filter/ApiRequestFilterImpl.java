/*
 * Path-prefix filter that routes API requests to a component by the request Uri path.
 */
package com.wellero.vas.hybridprotocol.engine.apicomponent.filter;

import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;

/**
 * Accepts requests whose path is the given path or lies under it.
 */
public class ApiRequestFilterImpl implements IApiRequestFilter {
    private final String mPath;

    private ApiRequestFilterImpl(String path) {
        mPath = path;
    }

    public static ApiRequestFilterImpl create(String path) {
        return new ApiRequestFilterImpl(path);
    }

    @Override
    public boolean accept(ApiResourceProtocolRequest request) {
        String path = request.uri().getPath();
        // The added slash stops partial segments from matching: with mPath "/api/user",
        // "/api/user/5" passes but "/api/users" does not; a Uri with no path never matches.
        return path != null && (path.equals(mPath) || path.startsWith(mPath + "/"));
    }
}
