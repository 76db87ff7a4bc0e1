/*
 * Static helpers shared across the app for permission checks, request setup and navigation.
 * Request setup gives an InternetConnection JSON headers and a session cookie holding the token
 * from TCCDataCenter. Navigation goes through gotoPageWithProtocol. gotoPage builds a replaceView
 * protocol for a fragment class, and gotoLauncherPage builds a webview protocol pointing at a
 * local HTML file. Either protocol is then started in a ProtocolActivity subclass by
 * ProtocolFactory.
 */
package com.wellero.android.cprm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.connection2.internet.InternetConnection;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.page.beforelogin.BeforeLoginActivity;
import com.wellero.android.cprm.page.launcher.LauncherProtocolActivity;
import com.wellero.android.cprm.page.login.LoginFragment;
import com.wellero.android.cprm.page.main.MainProtocolActivity;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.ProtocolActivity;

import java.io.File;

public class TCCUtils {

    public static boolean isPermissionGranted(Context context, String permission)
    {
        // True only for PERMISSION_GRANTED; a denied permission returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void initConnection(InternetConnection connection){
        // Marks the request body and the expected response as JSON. Callers add the cookie
        // separately through setCookie.
        connection.addHeader("Content-Type", "application/json");
        connection.addHeader("Accept", "application/json");
    }

    public static void setCookie(InternetConnection connection) {
        // Reads the token at call time, so a later token change does not update connections
        // already set up.
        setCookie(connection, TCCDataCenter.getInstance().getToken());
    }

    public static void setCookie(InternetConnection connection, String token){
        // A null connection is skipped without error.
        if(connection != null){
            connection.addHeader("Cookie", "iPlanetDirectoryPro=" + token);
        }
    }

    public static String createCPRMLauncherProtocol(Context context)
    {
        // Path of the launcher page inside the app's container folder. It is passed as the webview
        // url exactly as built.
        String url  = ContainerFolder.getApplicationFolder(context) + "/cprm-launcher/index.html";
        File file = new File(url);
        // The path and its existence are only logged. A missing file still produces the protocol.
        Log.e("launcher path = " + file.getAbsolutePath());
        Log.e("launcher exist = " + file.exists());
        // Builds a protocol that replaces the current view with a webview showing the page, with
        // no title bar.
        return ProtocolBuilder.create()
                .replace()
                .webview()
                .putData(JSONObjectBuilder.create()
                        .put("url", url)
                        .put("showTitle", false)
                        .build())
                .build();
    }

    public static void gotoBeforeLoginPage(Activity activity)
    {
        activity.startActivity(new Intent(activity, BeforeLoginActivity.class));
    }

    public static void gotoLoginPage(Activity activity) {
        gotoPage(activity, LoginFragment.class, MainProtocolActivity.class);
    }

    public static void gotoLauncherPage(Activity activity) {
        gotoPageWithProtocol(activity, createCPRMLauncherProtocol(activity), LauncherProtocolActivity.class);
    }

    public static <T extends ProtocolFragment, V extends ProtocolActivity>
    void gotoPage(Activity activity, Class<T> pClass, Class<V> vClass)
    {
        // Wraps the fragment class in a replaceView protocol, so the target activity shows that
        // fragment.
        gotoPageWithProtocol(activity, ProtocolBuilder.create().replaceView(pClass).build(), vClass);
    }

    public static <T extends ProtocolActivity>
    void gotoPageWithProtocol(Activity activity, String protocol, Class<T> tClass)
    {
        ProtocolFactory.startProtocolActivity(activity, tClass, protocol);
    }
}
