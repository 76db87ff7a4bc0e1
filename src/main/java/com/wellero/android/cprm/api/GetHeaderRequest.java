/*
 * Fetches the user's profile header by POSTing a fixed JSON body to a profile URL from
 * ConfigModel, and turns the reply into a success or a coded failure. The Builder copies token and
 * account type into a fresh request; onInitialRequest builds the connection and an Xson reader,
 * and onApiResponse judges what that reader returns. Success needs HTTP 200 and an IsError or
 * error field of "false"; anything else is classified by HTTP status.
 */
package com.wellero.android.cprm.api;

import android.content.Context;
import android.text.TextUtils;

import com.rokejits.android.tool.api.impl.ApiResponse;
import com.rokejits.android.tool.connection2.IConnectionDescriptor;
import com.rokejits.android.tool.connection2.internet.okhttp.OkHttpConnectionDescriptor;
import com.rokejits.android.tool.connection2.internet.okhttp.OkHttpPostConnection;
import com.rokejits.android.tool.data.IDataReader;
import com.rokejits.android.tool.data.datareader.BaseDataReader;
import com.rokejits.android.tool.data.datareader.Xson;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.AccountType;
import com.wellero.android.cprm.BuildConfig;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.api.connection.FakeHttpPostConnection;
import com.wellero.android.cprm.config.ConfigModel;
import com.wellero.android.cprm.shared.model.GetHeaderRepository;
import com.wellero.android.cprm.utils.TCCUtils;

import java.net.HttpURLConnection;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHeaderRequest extends TCCApiRequest {
    private static final String TAG = GetHeaderRequest.class.getName();

    /**
     * Both fields may stay null; a null account type later selects the employee URL.
     */
    public static class Builder extends TCCApiRequest.Builder<Builder, GetHeaderRequest> {
        private String mToken;
        private AccountType mAccountType;

        public Builder(Context context) {
            this(context, null, null);
        }

        public Builder(Context context, String token, AccountType accountType) {
            super(context);
            mToken = token;
            mAccountType = accountType;
        }

        public Builder token(String token) {
            mToken = token;
            return this;
        }

        public Builder accountType(AccountType type) {
            mAccountType = type;
            return this;
        }
        @Override
        protected GetHeaderRequest onBuild() {
            GetHeaderRequest request = new GetHeaderRequest(getContext());
            request.mToken = mToken;
            request.mAccountType = mAccountType;
            return request;
        }
    }

    private String mToken;
    private AccountType mAccountType;
    private GetHeaderRequest(Context context) {
        super(context, TAG);
    }


    @Override
    protected IDataReader onInitialRequest(Context context) {
        ConfigModel configModel = ConfigModel.load(context);
        String url;
        // Only Dealer picks the dealer URL; every other value, null included, uses the employee
        // URL.
        if(mAccountType == AccountType.Dealer) {
            url = configModel.dealerGetProfileUrl;
        } else
            url = configModel.employeeGetProfileUrl;


        // The body is constant, {"User":{"FrontEnd":"MOBILE","Role":[],"Header":{},"Level":""}},
        // and depends on neither token nor account type.
        JSONObject jsonObject = JSONObjectBuilder.create()
                .put(
                    "User", JSONObjectBuilder.create()
                    .put("FrontEnd", "MOBILE")
                    .put("Role", new JSONArray())
                    .put("Header", JSONObjectBuilder.create().build())
                    .put("Level", "")
                    .build())
                .build();


        OkHttpPostConnection connection;
        // Builds with ALLOW_SELF_CERTIFICATE use FakeHttpPostConnection instead; both get the same
        // URL and JSON body.
        if(BuildConfig.ALLOW_SELF_CERTIFICATE) {
            connection = new FakeHttpPostConnection(context, url,
                    MediaType.parse("application/json"), jsonObject.toString());
        } else {
            connection = new OkHttpPostConnection(context, url,
                    MediaType.parse("application/json"), jsonObject.toString());
        }
        TCCUtils.initConnection(connection);
        // The token reaches the server only through this cookie.
        TCCUtils.setCookie(connection, mToken);

        return new Xson.Builder<>()
                .setConnection(connection)
                .build();
    }

    @Override
    protected void onApiResponse(IDataReader dataReader) {
        // A non-200 reply fails before isSuccess is asked, and a 200 reply whose IsError is true
        // still fails.
        boolean isSuccess = dataReader.getReadCode() == HttpURLConnection.HTTP_OK && isSuccess(dataReader);
        if(isSuccess) {
            super.onApiResponse(dataReader);
        } else {
            Context context = getContext();
            ApiResponse response;
            // Defaults used when no HTTP status can be read; a reader that is not a BaseDataReader
            // always gets this generic failure without a code.
            int errorCode = GetHeaderRepository.GET_HEADER_FAILED;
            String msg = context.getString(R.string.login_activity_get_header_failed);
            if(dataReader instanceof BaseDataReader) {
                IConnectionDescriptor connectionDescriptor = ((BaseDataReader) dataReader).getConnection().getConnectionDescription();
                int code = -1;
                if(connectionDescriptor != null && connectionDescriptor instanceof OkHttpConnectionDescriptor &&
                        ((OkHttpConnectionDescriptor) connectionDescriptor).response != null) {
                    code = ((OkHttpConnectionDescriptor) connectionDescriptor).response.code();
                }
                // Any 3xx status becomes GET_HEADER_INVALID_TOKEN; a 302 yields the invalid-token
                // text followed by "(302)".
                if(code >= 300 && code <= 399) {
                    errorCode = GetHeaderRepository.GET_HEADER_INVALID_TOKEN;
                    msg =context.getString(R.string.login_activity_get_header_invalid_token)+"("+code+")";
                } else if(code == -1) {
                    errorCode = GetHeaderRepository.GET_HEADER_CONNECTION_FAIL;
                    msg = context.getString(R.string.login_activity_get_header_connection_failed);
                } else {
                    // Other statuses keep GET_HEADER_FAILED with the code appended, e.g. a 200
                    // whose body says IsError true gives the generic text plus "(200)".
                    msg+= "("+code+")";
                }
            }
            response = ApiResponse.fail(TAG, errorCode, msg);
            response.setDataReader(dataReader);
            fireResponse(response);
        }
    }

    @Override
    protected boolean isSuccess(IDataReader dataReader) {
        // IsError is preferred; when it is missing or empty the lowercase error field is used
        // instead.
        String isError = dataReader.getTableData("IsError");
        isError = TextUtils.isEmpty(isError) ? dataReader.getTableData("error") : isError;

        // Only the text "false" in any letter case counts as success, so a reply with neither
        // field fails.
        return "false".equalsIgnoreCase(isError);
    }

    @Override
    protected String getApiDescription(IDataReader dataReader) {

        // MessageTH is preferred, falling back to messageError when it is missing or empty.
        String msg = dataReader.getTableData("MessageTH");
        msg = TextUtils.isEmpty(msg) ? dataReader.getTableData("messageError") : msg;
        return msg;
    }

}
