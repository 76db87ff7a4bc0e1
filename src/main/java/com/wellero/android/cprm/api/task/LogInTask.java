/*
 * Logs a user in and reports a token or a mapped error. The login URL comes from ConfigModel,
 * picked by the dealer flag. The request format is picked by the config's useNewSSO flag. The old
 * format form-posts URL-encoded username and password. The new format sends a POST with an empty
 * body and the credentials in X-OpenAM headers. onConnected uses the same flag to extract the
 * token: the JSON field tokenId, or the text after a "token.id=" prefix. Every failure is remapped
 * from the HTTP status held by the connection descriptor.
 */
package com.wellero.android.cprm.api.task;

import android.content.Context;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.connection2.internet.httpurlconnection.HttpURLRestfulConnectionDescriptor;
import com.rokejits.android.tool.connection2.internet.httpurlconnection.HttpUrlPostConnection;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.config.ConfigModel;
import com.wellero.android.cprm.shared.model.LoginRepository;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInTask extends ApiTask {

    private static final int LOGIN_TYPE_OLD = 0;
    private static final int LOGIN_TYPE_NEW = 1;
    private ConfigModel mConfigModel;
    private String userName;
    private String password;
    private OnLoginListener onLoginListener;
    private boolean mForDealer;

    public LogInTask(Context context, String userName, String password, boolean forDealer) {
        super(context);
        this.userName = userName;
        this.password = password;
        this.mForDealer = forDealer;
        // The config is read once per task, so execute and onConnected see the same useNewSSO
        // value and agree on the format.
        this.mConfigModel = ConfigModel.load(context);
    }

    /**
     * Registering the same object as the base class's error listener routes failures from ApiTask
     * and from onConnected to one place. Returning this allows chaining before execute().
     */
    public LogInTask setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
        setOnApiErrorListener(onLoginListener);
        return this;
    }

    private HttpUrlPostConnection connection;

    @Override
    public void execute() {

        String url;
        if (mForDealer) {
            url = mConfigModel.dealerLoginUrl;
        } else {
            url = mConfigModel.employeeLoginUrl;
        }

        int loginType = getLoginType();

        switch (loginType) {
            case LOGIN_TYPE_OLD: {
                Hashtable<String, String> params = new Hashtable<>();
                if (mForDealer) {
                    // The dealer realm parameter exists only in the old form format; the new
                    // format tells dealers apart by URL alone.
                    params.put("uri", "realm=dealer");
                }
                params.put("username", URLEncoder.encode(userName));
                params.put("password", URLEncoder.encode(password));
                connection = new HttpUrlPostConnection(getContext(), url, params);
                // The descriptor is kept in a field because handleError later reads the HTTP
                // response code from it.
                connection.setHttpURLConnectionDescriptor(httpURLRestfulConnectionDescriptor = new HttpURLRestfulConnectionDescriptor());
            }
            break;
            case LOGIN_TYPE_NEW: {
                connection = new HttpUrlPostConnection(getContext(), url);
                connection.putRequestProperty("Content-Type", "application/json");
                connection.putRequestProperty("X-OpenAM-Username", userName);
                connection.putRequestProperty("X-OpenAM-Password", password);
                // An empty entity still sends a POST; the credentials travel only in the headers
                // set above.
                connection.setPostEntity("");
                connection.setHttpURLConnectionDescriptor(httpURLRestfulConnectionDescriptor = new HttpURLRestfulConnectionDescriptor());
            }
            break;
        }
        // 3 * 60 * 1000 = 180000, passed to setTimeout for either format.
        connection.setTimeout(3 * 60 * 1000);
        // request() stops any connection an earlier execute() on this task started.
        request(connection);
    }

    private int getLoginType() {
        if (mConfigModel.useNewSSO) {
            return LOGIN_TYPE_NEW;
        }
        return LOGIN_TYPE_OLD;
    }

    @Override
    protected void onConnected(String result) {
        Log.e("LoginTask result received");
        int loginType = getLoginType();
        switch (loginType) {
            case LOGIN_TYPE_NEW: {
                Log.e("LoginTask result uat received");
                String tokenId = null;
                try {
                    JSONObject root = new JSONObject(result);
                    // getString throws JSONException when tokenId is absent, so a missing token
                    // takes the error branch below.
                    tokenId = root.getString("tokenId");
                    if (tokenId != null) {
                        tokenId = tokenId.trim();
                    }
                    if (onLoginListener != null) {
                        onLoginListener.onLogInSuccess(tokenId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is classified by HTTP status. For example, a
                    // 200 reply with bad JSON maps to LOGIN_FAILED with "(200)" appended to the
                    // message.
                    LoginErrorResult loginErrorResult = handleError();
                    if (onLoginListener != null) {
                        onLoginListener.onApiError(loginErrorResult.errorCode, loginErrorResult.error);
                    }
                }
            }
            break;
            case LOGIN_TYPE_OLD: {

                // Example: "token.id=abc\n" passes the check, substring(9) removes the 9-character
                // prefix, and trim leaves "abc". Any other body is treated as a failed login.
                if (result.startsWith("token.id=")) {
                    String tokenId = result.substring(9, result.length());
                    if (tokenId != null) {
                        tokenId = tokenId.trim();
                    }
                    if (onLoginListener != null) {
                        onLoginListener.onLogInSuccess(tokenId);
                    }
                } else {
                    LoginErrorResult loginErrorResult = handleError();
                    if (onLoginListener != null) {
                        onLoginListener.onApiError(loginErrorResult.errorCode, loginErrorResult.error);
                    }
                }
            }
            break;
        }
    }

    private HttpURLRestfulConnectionDescriptor httpURLRestfulConnectionDescriptor;

    @Override
    protected void onConnectFailed(int errorCode, String error) {
        LoginErrorResult loginErrorResult = handleError();
        super.onConnectFailed(loginErrorResult.errorCode, loginErrorResult.error);
    }

    /**
     * Mapping: status 401 gives the username/password failure. -1 gives the connection failure;
     * that covers no connection object and an IOException while reading the status. Any other
     * status gives the generic failure with the code appended, e.g. 500 becomes "...(500)".
     */
    private LoginErrorResult handleError() {
        int code = -1;
        try {
            HttpURLConnection httpUrlConnection = httpURLRestfulConnectionDescriptor.getHttpUrlConnection();
            if (httpUrlConnection != null) {
                // getResponseCode can throw IOException; in that case code stays -1 and the result
                // is the connection-failure message.
                code = httpUrlConnection.getResponseCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        int errorCode = LoginRepository.LOGIN_FAILED;
        String error = getContext().getString(R.string.login_activity_login_failed);
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // 用户名密码错误
            errorCode = LoginRepository.LOGIN_USERNAME_PASSWORD_FAILED;
            error = getContext().getString(R.string.login_activity_login_username_password_failed);

        } else if (code == -1) {
            errorCode = LoginRepository.LOGIN_CONNECTION_FAILED;
            error = getContext().getString(R.string.login_activity_login_connection_failed);
        } else {
            error += ("(" + code + ")");
        }
        return new LoginErrorResult(errorCode, error);
    }

    /**
     * Pairs a LoginRepository code with its localized message so both handleError callers pass
     * them on together.
     */
    class LoginErrorResult {
        public LoginErrorResult(int errorCode, String error) {
            this.errorCode = errorCode;
            this.error = error;
        }

        int errorCode;
        String error;
    }

    /**
     * One listener receives both the token on success and errors through the inherited onApiError.
     */
    public interface OnLoginListener extends OnApiErrorListener {
        void onLogInSuccess(String tokenId);
    }
}
