package com.wellero.vas.apicomponent.spacex;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.component.ProtocolComponent;

/**
 * A protocol component that answers its caller with a SpaceXResponse (callback result code 1,
 * the response JSON as data).
 */
public class SpaceXComponent extends ProtocolComponent implements SpaceXResponder {

    public SpaceXComponent(Context context) {
        super(context);
    }

    @Override
    public void sendResponse(SpaceXResponse response) {
        setResult(1, JSONObjectBuilder.create(response.toJson()));
        finish();
    }

    @Override
    protected void onCheckParameterFailed(String name, String value) {
        if (value == null) sendMissingParamResponse(name);
        else sendInvalidParamResponse(name, value);
    }
}
