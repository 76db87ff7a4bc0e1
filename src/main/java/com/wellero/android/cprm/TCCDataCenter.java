/*
 * Persists the login session and device identity as string entries in a private preference store
 * named micro_org_save_1, reached through one process-wide instance. newInstance must run before
 * getInstance returns anything but null, and each setter writes and commits a single key. isLogin
 * depends only on the stored token, so clearing it in logout ends the session while username,
 * account type and UDID stay stored.
 */
package com.wellero.android.cprm;

import android.content.Context;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.utils.WebViewUtils;
import com.wellero.vas.hybridprotocol.engine.data.impl.DataCenterPreference;

import org.json.JSONObject;

public class TCCDataCenter extends DataCenterPreference {

    private static final String TOKEN =  "TOKEN";
    private static final String USER_HEADER =  "USER_HEADER";
    private static final String USERNAME =  "USERNAME";
    private static final String PASSWORD =  "PASSWORD";
    private static final String ACCOUNT_TYPE =  "ACCOUNT_TYPE";
    private static final String UDID =  "UDID";

    /**
     * Created by the first newInstance call; later calls return it and ignore their context.
     */
    private static TCCDataCenter self;
    public static TCCDataCenter newInstance(Context context) {
        if(self == null)
            self = new TCCDataCenter(context);
        return self;
    }

    public static TCCDataCenter getInstance() {
        return self;
    }

    private TCCDataCenter(Context context) {
        super(context, "micro_org_save_1", Context.MODE_PRIVATE);

    }

    public void setUserName(String userName) {
        edit().putString(USERNAME , userName).commit();
    }

    public String getUserName() {
        return getString(USERNAME, null);
    }

    public void setPassword(String password) {
        edit().putString(PASSWORD , password).commit();
    }

    public String getPassword() {
        return getString(PASSWORD, null);
    }

    public void setAccountType(AccountType accountType) {
        // Stores the enum constant's name, so a null account type throws NullPointerException
        // here.
        edit().putString(ACCOUNT_TYPE , accountType.name()).commit();
    }

    public AccountType getAccountType() {
        return AccountType.toAccountType(getString(ACCOUNT_TYPE, null));
    }

    /**
     * A missing token and an empty token both count as logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public void logout() {
        // Only the session values and the password are removed; username, account type and UDID
        // are kept.
        edit().remove(TOKEN).remove(USER_HEADER).remove(PASSWORD).commit();
        WebViewUtils.clearCookies();
    }

    public void setToken(String token) {
        edit().putString(TOKEN , token).commit();
    }

    public String getToken() {
        return getString(TOKEN, null);
    }

    public String getUDID() {
        return getString(UDID, null);
    }

    public void setUDID(String udid) {
        edit().putString(UDID , udid).commit();
    }

    public void setHeader(JSONObject header) {
        edit().putString(USER_HEADER,header.toString()).commit();
    }

    /**
     * Reads back the JSON text saved by setHeader; before any header is saved the builder is
     * created from null.
     */
    public JSONObjectBuilder getHeader() {
        return JSONObjectBuilder.create(getString(USER_HEADER,null));
    }

}
