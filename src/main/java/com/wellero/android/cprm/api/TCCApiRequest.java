/*
 * Base for the app's API requests: every builder derived from it installs a TCCErrorHandler, and
 * unless a subclass overrides them, isSuccess returns false and getApiDescription returns null for
 * any reply.
 */
package com.wellero.android.cprm.api;

import android.content.Context;

import com.rokejits.android.tool.api.impl.ApiRequest;
import com.rokejits.android.tool.data.IDataReader;

public abstract class TCCApiRequest extends ApiRequest {
    public TCCApiRequest(Context context, String tag) {
        super(context, tag);
    }

    public static abstract class Builder<B extends Builder,R extends TCCApiRequest> extends ApiRequest.Builder<B,R> {
        public Builder(Context context) {
            super(context);
            setErrorHandler(new TCCErrorHandler(context));
        }
    }

    @Override
    protected boolean isSuccess(IDataReader dataReader) {
        return false;
    }

    @Override
    protected String getApiDescription(IDataReader dataReader) {
        return null;
    }
}
