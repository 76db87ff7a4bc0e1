/*
 * Bridges a web view page and native protocol messages: it fixes the screen title from the initial
 * data, logs out natively when the page reaches a login or logout URL, answers page geolocation
 * prompts and saves screenshots. The title set from init data is re-sent whenever the page reports
 * a title or finishes loading, so it overrides the page's own title. Geolocation and screenshot
 * saving are asynchronous: each step sends a protocol request tagged with a request code, and
 * onCallBack routes the result back. The pending geolocation origin and callback, and the pending
 * screenshot data URL, are held in fields between those steps.
 */
package com.wellero.android.cprm.hybrid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.rokejits.android.tool.utils.BitmapUtils;
import com.rokejits.android.tool.utils.FileUtil;
import com.rokejits.android.tool.utils.HttpUtils;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.android.cprm.BuildConfig;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.utils.TCCUtils;
import com.wellero.vas.component.file.FileProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.ui.view.webview.WebViewProtocolPresenterImpl;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TCCWebViewProtocolPresenter extends WebViewProtocolPresenterImpl<TCCWebViewProtocolFragment> {

    /**
     * Request codes tag the protocol requests sent below so that onCallBack can tell their results
     * apart.
     */
    private static final int REQUEST_NOTIFICATION_CODE = 0x1234;
    private static final int REQUEST_PERMISSION_CODE = 0x1235;
    private static final int REQUEST_ASK_SETTING_CODE = 0x1236;
    private static final int REQUEST_SETTING_CODE = 0x1237;
    private static final int REQUEST_PERMISSION_FOR_SAVE_SCREEN_SHOT_CODE = 0x545;

    /**
     * Stays null unless the init data asked to show a title and supplied one; while null, title
     * handling falls through to the superclass.
     */
    private String mTitle;
    /**
     * Together with mGeoLocationOrigin, this holds the prompt being answered across the
     * asynchronous permission, dialog and settings steps; geoLocationCallback clears both once it
     * has answered.
     */
    private GeolocationPermissions.Callback mGeoLocationCallback;
    private String mGeoLocationOrigin;
    /**
     * Data URL kept while the storage permission request is outstanding.
     */
    private String mScreenShotUrl;

    public TCCWebViewProtocolPresenter(TCCWebViewProtocolFragment protocolOwner) {
        super(protocolOwner);
    }

    @Override
    public void initProtocolData(JSONObjectBuilder data) {
        super.initProtocolData(data);
        checkTitle(data);
    }

    /**
     * showTitle defaults to true; when it is false, mTitle is left unchanged rather than reset, so
     * a title set earlier would still be sent; null data changes nothing.
     */
    private void checkTitle(JSONObjectBuilder data) {
        if (data != null) {
            boolean showTitle = data.getBoolean("showTitle", true);
            if (showTitle) {
                mTitle = data.getString("title", null);
            }
            getProtocolView().showTitleView(showTitle);
            sendSetTitle();
        }
    }

    /**
     * Returns whether a fixed title was sent, so callers skip the superclass's default title
     * handling only when one exists.
     */
    private boolean sendSetTitle() {
        if (mTitle != null) {
            sendProtocol(ProtocolBuilder.create().setTitleProtocol(mTitle).build());
            return true;
        }
        return false;
    }

    private boolean isLogoutNative(String url) {
        return isLoginUrl(url) || isLogoutUrl(url);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!sendSetTitle()) super.onReceivedTitle(view, title);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The login/logout check takes precedence over the title: the web session is dropped and
        // the native login page is opened instead.
        if (isLogoutNative(url)) {
            logoutNative();
        } else {
            if (!sendSetTitle()) super.onPageFinished(view, url);
        }
    }

    private void logoutNative() {
        TCCDataCenter.getInstance().logout();
        getProtocolView().gotoLoginPage();
    }

    private boolean isLogoutUrl(String url) {
        return isContainUrls(url, BuildConfig.LOGOUT_URLS);
    }

    // A login-domain page carrying a "goto" redirect means the web session has ended
    private boolean isLoginUrl(String url) {
        return isContainUrls(url, BuildConfig.XXO_DOMAINS) && url.contains("goto");
    }

    private boolean isContainUrls(String url, String... urls) {
        return isContainUrls(url, Arrays.asList(urls));
    }

    /**
     * Plain substring matching, applied only to URLs HttpUtils treats as HTTP connections; a null
     * or empty list gives false, e.g. a URL ending "/auth/logout?x=1" matches the entry "logout".
     */
    private boolean isContainUrls(String url, List<String> urls) {
        if (HttpUtils.isHttpConnection(url)) {
            if ((urls != null) && (urls.size() > 0)) {
                for (String aUrl : urls) {
                    if (url.contains(aUrl)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void saveToDownloadFolder(String screenShotUrl) {
        mScreenShotUrl = screenShotUrl;
        sendProtocol(ProtocolBuilder.create()
                .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .forResult(REQUEST_PERMISSION_FOR_SAVE_SCREEN_SHOT_CODE, null)
                .build());
    }

    private void doSaveToDownloadFolder(String dataUrl) {
        // Checked again because the callback arrives whether the permission was granted or
        // refused; on refusal nothing is saved and nothing is reported.
        if (TCCUtils.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // For "data:image/png;base64,AAAA" the split gives parts[1] = "AAAA"; only the text
            // between the first and second comma is decoded.
            String[] parts = dataUrl.split(",");
            byte[] imageBytes;
            try {
                imageBytes = Base64.decode(parts[1], Base64.DEFAULT);
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                // A data url without a comma or base64 data holds no image to save
                return;
            }
            // decodeByteArray returns null for bytes that are not an image, in which case nothing
            // is written.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (decodedByte != null) {
                // Re-encodes as PNG at quality 100 whatever the source format was, matching the
                // .png file name.
                byte[] bytes = BitmapUtils.getByteArrayFromBitmap(decodedByte, Bitmap.CompressFormat.PNG, 100);
                // Named by millisecond timestamp, so two saves within the same millisecond would
                // target the same path.
                String fileName = "download_" + System.currentTimeMillis() + ".png";
                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsFolder, fileName);
                String filePath = file.getAbsolutePath();
                try {
                    FileUtil.saveFile(filePath, bytes);
                    // The media scan makes the new file visible to other apps before the viewFile
                    // protocol asks to open it.
                    MediaScannerConnection.scanFile(getContext(), new String[]{filePath}, null, null);
                    sendProtocol(FileProtocolBuilder.create().viewFile(filePath).build());
                } catch (IOException e) {
                    e.printStackTrace();
                    sendProtocol(ProtocolBuilder.create().showAlert(null, e.getMessage()).build());
                }
            }
        }
    }

    @Override
    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder data) {
        switch (requestCode) {
            // On return from the location settings page, everything is checked again; if no
            // provider is enabled yet, the settings dialog appears again.
            case REQUEST_SETTING_CODE: {
                onGeolocationPermissionsShowPrompt(mGeoLocationOrigin, mGeoLocationCallback);
                return true;
            }

            case REQUEST_ASK_SETTING_CODE: {
                // resultCode 1 means the dialog was answered; dialogAction 0 (the settings button)
                // opens the settings page, while any other action, including a missing one
                // (default 2), answers the page with granted.
                if (resultCode == 1) {
                    int action = data.getInt("dialogAction", 2);
                    if (action == 0) {
                        gotoLocationSettingPage();
                    } else {
                        geoLocationCallback(true);
                    }
                }
                return true;
            }

            case REQUEST_PERMISSION_CODE: {
                // The permission result arrives whether or not it was granted, so the check here
                // decides; when granted, the flow moves on to the provider check.
                if (isLocationPermissionGranted()) {
                    onGeolocationPermissionsShowPrompt(mGeoLocationOrigin, mGeoLocationCallback);
                } else {
                    geoLocationCallback(false);
                }
                return true;
            }

            case REQUEST_PERMISSION_FOR_SAVE_SCREEN_SHOT_CODE: {
                doSaveToDownloadFolder(mScreenShotUrl);
                return true;
            }

            default: {
                return super.onCallBack(requestCode, resultCode, data);
            }
        }
    }

    private void gotoLocationSettingPage() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        sendProtocol(ProtocolBuilder.create()
                .requestActivity(intent)
                .forResult(REQUEST_SETTING_CODE, null)
                .build());
    }

    /**
     * retain is false, so the WebView does not remember the decision; the fields are cleared so
     * the same prompt is not answered twice.
     */
    private void geoLocationCallback(boolean granted) {
        if (mGeoLocationCallback != null) {
            mGeoLocationCallback.invoke(mGeoLocationOrigin, granted, false);
        }
        mGeoLocationOrigin = null;
        mGeoLocationCallback = null;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        mGeoLocationOrigin = origin;
        mGeoLocationCallback = callback;
        if (isLocationPermissionGranted()) {
            if (isLocationProviderEnabled()) {
                geoLocationCallback(true);
            } else {
                askGotoLocationSettingPage();
            }
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        sendProtocol(ProtocolBuilder.create()
                .requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .forResult(REQUEST_PERMISSION_CODE, null)
                .build());
    }

    private boolean isLocationPermissionGranted() {
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void askGotoLocationSettingPage() {
        sendProtocol(ProtocolBuilder.create()
                .showAlert(getString(R.string.location_dialog_title), getString(R.string.location_dialog_ask_setting),
                        getString(R.string.location_dialog_setting_button),
                        getString(R.string.location_dialog_cancel_button))
                .forResult(REQUEST_ASK_SETTING_CODE, null)
                .build());
    }

    /**
     * Either the GPS or the network provider counts as enabled; an exception from either query
     * counts that provider as disabled.
     */
    private boolean isLocationProviderEnabled() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        return gps_enabled || network_enabled;
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
