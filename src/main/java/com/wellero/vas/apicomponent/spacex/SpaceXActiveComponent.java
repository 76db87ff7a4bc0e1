/*
 * Replies through the engine's result channel: sendResponse stores result code 1 with the response
 * JSON and then finishes the component. A failed parameter check becomes a missing-parameter reply
 * when the value is null, and an invalid-parameter reply otherwise.
 */
package com.wellero.vas.apicomponent.spacex;

import android.content.Context;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.component.ActiveProtocolComponent;

/**
 * A long-lived protocol component that answers its caller with a SpaceXResponse, like
 * SpaceXComponent.
 */
public class SpaceXActiveComponent extends ActiveProtocolComponent implements SpaceXResponder {

    public SpaceXActiveComponent(Context context) {
        super(context);
    }

    @Override
    public void sendResponse(SpaceXResponse response) {
        // The result code is 1 whatever the reply's status; the status travels inside the JSON.
        setResult(1, JSONObjectBuilder.create(response.toJson()));
        finish();
    }

    @Override
    protected void onCheckParameterFailed(String name, String value) {
        if (value == null) sendMissingParamResponse(name);
        else sendInvalidParamResponse(name, value);
    }
}
