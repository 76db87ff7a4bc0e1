package com.wellero.vas.apicomponent.spacex;

import android.content.Context;
import android.net.Uri;

import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponent;

import java.util.List;

/**
 * An API component that answers the page's request with a SpaceXResponse: the status code and
 * the response JSON.
 */
public abstract class SpaceXApiComponent extends ApiComponent implements SpaceXResponder {

    public SpaceXApiComponent(Context context) {
        super(context);
    }

    @Override
    public void sendResponse(SpaceXResponse response) {
        getRequest().response(response.status().code(), response.toJson().toString());
    }

    public boolean checkQuery(Uri uri, List<ParameterChecker> checkers) {
        return checkQuery(uri, checkers.toArray(new ParameterChecker[0]));
    }

    /** False, after answering bad request, at the first query parameter missing or not expected. */
    public boolean checkQuery(Uri uri, ParameterChecker[] checkers) {
        for (ParameterChecker checker : checkers) {
            String value = uri.getQueryParameter(checker.getName());
            if (value == null) {
                sendMissingParamResponse(checker.getName());
                return false;
            }
            if (!checker.isExpect(value)) {
                sendInvalidParamResponse(checker.getName(), value);
                return false;
            }
        }
        return true;
    }
}
