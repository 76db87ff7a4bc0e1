/*
 * Registers the app's hybrid additions with the protocol engine: the logout action name with its
 * numeric code, and two API components, each bound to the request path it serves.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.filter.ApiRequestFilterImpl;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter;

public class TCCServiceRegister extends ProtocolServiceRegisterImpl {

    public TCCServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerProtocol(Context context, ProtocolAdapter adapter) {
        // Ties the string "logout" to ACTION_LOGOUT, which TCCProtocolActivity.handleProtocol
        // switches on.
        adapter.action(TCCProtocol.LOGOUT,TCCProtocol.ACTION_LOGOUT);
    }

    @Override
    public void registerApiComponent(Context context, ApiComponentManager manager) {
        // Requests matching LOGOUT_API go to TCCApiComponent and those matching PROFILE_SERVICE go
        // to TCCProfileApiComponent; the components are registered by class.
        manager.registerComponent(TCCApiComponent.class
                , ApiRequestFilterImpl.create(TCCApiComponent.LOGOUT_API));
        manager.registerComponent(TCCProfileApiComponent.class
                , ApiRequestFilterImpl.create(TCCProfileApiComponent.PROFILE_SERVICE));
    }
}
