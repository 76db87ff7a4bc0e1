/*
 * Decides whether an API request goes to the component registered with it.
 */
package com.wellero.vas.hybridprotocol.engine.apicomponent.filter;

import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;

public interface IApiRequestFilter {
    boolean accept(ApiResourceProtocolRequest request);
}
