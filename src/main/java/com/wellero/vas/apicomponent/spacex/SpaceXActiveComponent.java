package com.wellero.vas.apicomponent.spacex;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.component.ActiveProtocolComponent;

/**
 * A long-lived protocol component that answers its caller with a SpaceXResponse, like
 * SpaceXComponent.
 */
public class SpaceXActiveComponent extends ActiveProtocolComponent {

    public SpaceXActiveComponent(Context context) {
        super(context);
    }

    public void sendResponse(SpaceXResponse response) {
        setResult(1, JSONObjectBuilder.create(response.toJson()));
        finish();
    }

    @Override
    protected void onCheckParameterFailed(String name, String value) {
        sendResponse(value == null ? SpaceXResponse.missingParameter(name) : SpaceXResponse.invalidParameter(name, value));
    }
}
