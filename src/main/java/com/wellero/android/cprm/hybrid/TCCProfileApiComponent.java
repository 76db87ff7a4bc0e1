/*
 * Answers web requests with the signed-in user's profile as JSON. It takes the account type and
 * the request header from the TCCDataCenter singleton, and takes the service domain from the
 * ConfigModel loaded for this context. The response has three keys: type, header and url.
 */
package com.wellero.android.cprm.hybrid;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.AccountType;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.config.ConfigModel;
import com.wellero.vas.apicomponent.spacex.SpaceXApiComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;

public class TCCProfileApiComponent extends SpaceXApiComponent {

    public static final String PROFILE_SERVICE = "/microservice/profile";

    public TCCProfileApiComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandlerWebRequest(ApiResourceProtocolRequest request) {
        getProfile();
        return true;
    }

    private void getProfile(){
        AccountType accountType = TCCDataCenter.getInstance().getAccountType();
        ConfigModel configModel = ConfigModel.load(getContext());
        String url = null;
        // Chooses the domain by account type, e.g. Dealer gives configModel.domainForDealer; for
        // any other type url stays null.
        switch (accountType){
            case Dealer:
                url = configModel.domainForDealer;
                break;
            case Employee:
                url = configModel.domainForEmployee;
                break;
        }
        // type holds the enum constant's name, such as "Employee"; header holds the built header
        // from TCCDataCenter.
        sendResponse(SpaceXResponse.success(JSONObjectBuilder.create()
                .put("type",accountType.name())
                .put("header",TCCDataCenter.getInstance().getHeader().build())
                .put("url",url)
                .build()));
    }
}
