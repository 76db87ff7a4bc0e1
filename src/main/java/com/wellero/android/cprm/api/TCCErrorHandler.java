/*
 * Turns an error code into user-facing text, but only when the caller supplied no description; a
 * non-null description is returned untouched.
 */
package com.wellero.android.cprm.api;

import android.content.Context;

import com.rokejits.android.tool.connection2.handler.ErrorHandler;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.shared.model.GetHeaderRepository;
import com.wellero.android.cprm.shared.model.LoginRepository;

public class TCCErrorHandler implements ErrorHandler {
    /**
     * Codes for HTTP 4xx and 5xx replies, each mapped below to its own message.
     */
    public static final int HTTP_RESPONSE_4xx_ERROR = 607331;
    public static final int HTTP_RESPONSE_5xx_ERROR = 607332;


    private Context context;
    /**
     * The context is kept only to resolve string resources when a description is filled in.
     */
    public TCCErrorHandler(Context context) {

        this.context = context;
    }
    @Override
    public String handlerError(int errorCode, String description) {

        if(description == null) {
            // Login and header codes come back null, 16776960 gets the no-internet text, and every
            // other code, including 16776961 to 16776964, gets the generic connection-failed text.
            switch (errorCode) {

                case LoginRepository.LOGIN_FAILED:
                case LoginRepository.LOGIN_USERNAME_PASSWORD_FAILED:
                case LoginRepository.LOGIN_CONNECTION_FAILED:
                    break;

                case HTTP_RESPONSE_4xx_ERROR:
                    description = context.getString(R.string.http_response_4xx_error);
                    break;

                case HTTP_RESPONSE_5xx_ERROR:
                    description = context.getString(R.string.http_response_5xx_error);
                    break;

                // header request failures keep a null description
                case GetHeaderRepository.GET_HEADER_FAILED:
                case GetHeaderRepository.GET_HEADER_INVALID_TOKEN:
                case GetHeaderRepository.GET_HEADER_CONNECTION_FAIL:
                    break;
                case 16776960:
                    description = context.getString(R.string.no_internet_connection);
                    break;
                case 16776961:
                case 16776962:
                case 16776963:
                case 16776964:
                default:
                    description = context.getString(R.string.connection_failed);
                    break;
            }
        }


        return description;
    }
}
