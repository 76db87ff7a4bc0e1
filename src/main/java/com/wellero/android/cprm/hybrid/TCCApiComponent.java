/*
 * Answers every web request routed to it with a logout. It first sends a logout protocol action to
 * the host and then a success response back to the web caller, without reading the request.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;

import com.wellero.vas.apicomponent.spacex.SpaceXApiComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;

public class TCCApiComponent extends SpaceXApiComponent {

    /**
     * Request path that TCCServiceRegister uses as the filter sending web calls to this component.
     */
    public static final String LOGOUT_API = "/microservice/logout";



    public TCCApiComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandlerWebRequest(ApiResourceProtocolRequest request) {
        logout();
        return true;
    }

    private void logout(){
        sendProtocol(ProtocolBuilder.create()
                .action(TCCProtocol.LOGOUT).build());
        sendResponse(SpaceXResponse.success());
    }
}
