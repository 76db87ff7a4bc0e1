/*
 * Serves code-scanning web requests by routing the request path either to a camera-support check
 * or to one of four scanner launches, each gated on the camera permission. When the permission is
 * missing, the barcode launches store the request URI in mUri and send a permission request with
 * their own request code. onCallBack maps that code back to the matching do-method, which checks
 * the permission again and either starts the capture activity or replies with a denial. Scan
 * results also return through onCallBack, where they are turned into a success, cancel or error
 * response.
 */
package com.wellero.vas.webcomponent.codescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.apicomponent.spacex.SpaceXApiComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;
import com.wellero.vas.webcomponent.codescanner.activity.BarcodeCaptureContinuousActivity;
import com.wellero.vas.webcomponent.codescanner.activity.BarcodeCaptureNewButtonActivity;

import java.io.File;

public class CodeScannerApiComponent extends SpaceXApiComponent {

    /**
     * Scan codes run 1637 to 1640 and permission codes 1641 to 1644, so all eight stay distinct
     * for the switch in onCallBack; for example, REQUEST_PERMISSION_BARCODE_CONTINUOUS_CODE is
     * 1637 + 7 = 1644.
     */
    private static final int REQUEST_QR_CODE_CODE = 1637;
    private static final int REQUEST_BARCODE_CODE = REQUEST_QR_CODE_CODE + 1;
    private static final int REQUEST_BARCODE_MANUAL_CODE = REQUEST_QR_CODE_CODE + 2;
    private static final int REQUEST_BARCODE_CONTINUOUS_CODE = REQUEST_QR_CODE_CODE + 3;

    private static final int REQUEST_PERMISSION_QR_CODE_CODE = REQUEST_QR_CODE_CODE + 4;
    private static final int REQUEST_PERMISSION_BARCODE_CODE = REQUEST_QR_CODE_CODE + 5;
    private static final int REQUEST_PERMISSION_BARCODE_MANUAL_CODE = REQUEST_QR_CODE_CODE + 6;
    private static final int REQUEST_PERMISSION_BARCODE_CONTINUOUS_CODE = REQUEST_QR_CODE_CODE + 7;

    /**
     * Overwritten on every request, including status, and null when the query has no custom_title;
     * after a permission round trip the launch uses whatever the latest request set.
     */
    private String custom_title;
    /**
     * Holds the URI of the barcode request that is waiting on the permission prompt; a second such
     * request before the callback replaces it. The QR path neither sets nor reads it.
     */
    private Uri mUri;

    public CodeScannerApiComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandlerWebRequest(ApiResourceProtocolRequest request) {
        Uri uri = request.uri();
        String path = uri.getPath();
        custom_title = uri.getQueryParameter("custom_title");
        if ("/microservice/code_scanner/status".equals(path)) {
            getStatus();
            return true;
        } else if ("/microservice/code_scanner/qrcode".equals(path)) {
            scanQRCode();
            return true;
        } else if ("/microservice/code_scanner/barcode".equals(path)) {
            scanBarcodeNormal(uri);
            return true;
        } else if ("/microservice/code_scanner/barcode/manual".equals(path)) {
            scanBarcodeManual(uri);
            return true;
        } else if ("/microservice/code_scanner/barcode/continuous".equals(path)) {
            scanBarcodeContinuous(uri);
            return true;
        }
        return false;
    }


    private void scanBarcodeContinuous(Uri uri) {
        if (isCameraPermissionGranted()) {
            doScanBarcodeContinuous(uri);
        } else {
            mUri = uri;
            requestCameraPermission(REQUEST_PERMISSION_BARCODE_CONTINUOUS_CODE);
        }
    }

    private void doScanBarcodeContinuous(Uri uri) {
        // Checked again because this method is also reached from onCallBack after the prompt,
        // where the user may have refused.
        if (isCameraPermissionGranted()) {
            String barcodeLabel = uri.getQueryParameter("barcodeLabel");
            String scanList = uri.getQueryParameter("scanList");
            // An absent or empty scanList is passed as an empty string rather than null, and the
            // builder seeds the list the activity starts with.
            JSONArrayBuilder objects = JSONArrayBuilder.create(TextUtils.isEmpty(scanList) ? "" : scanList);
            Intent intent = BarcodeCaptureContinuousActivity.createScanBarcode(getContext(), barcodeLabel, objects.build());
            // The request code sends the activity's result back to onCallBack under
            // REQUEST_BARCODE_CONTINUOUS_CODE.
            sendProtocol(ProtocolBuilder.create().requestActivity(intent).forResult(REQUEST_BARCODE_CONTINUOUS_CODE, null).build());
        } else {
            sendPermissionDeniedResponse();
        }
    }

    private void scanBarcodeNormal(Uri uri) {
        if (isCameraPermissionGranted()) {
            doScanBarcodeNormal(uri);
        } else {
            mUri = uri;
            requestCameraPermission(REQUEST_PERMISSION_BARCODE_CODE);
        }
    }

    private void doScanBarcodeNormal(Uri uri) {
        if (isCameraPermissionGranted()) {
            String barcodeLabel = uri.getQueryParameter("barcodeLabel");
            // The path is chosen before launch and passed as an extra, so the activity knows where
            // to write its image and can return that path in its result.
            String imagePath = generateImagePath();
            Intent intent = BarcodeCaptureNewButtonActivity.create(getContext(), barcodeLabel);
            intent.putExtra("oreientation", "portrait");
            intent.putExtra("custom_title", custom_title);
            intent.putExtra("imagePath", imagePath);
            sendProtocol(ProtocolBuilder.create().requestActivity(intent).forResult(REQUEST_BARCODE_CODE, null).build());
        } else {
            sendPermissionDeniedResponse();
        }
    }

    private void scanBarcodeManual(Uri uri) {
        if (isCameraPermissionGranted()) {
            doScanBarcodeManual(uri);
        } else {
            mUri = uri;
            requestCameraPermission(REQUEST_PERMISSION_BARCODE_MANUAL_CODE);
        }
    }

    private void doScanBarcodeManual(Uri uri) {
        if (isCameraPermissionGranted()) {
            String input_placeholder = uri.getQueryParameter("label");
            String input_btn = uri.getQueryParameter("buttonLabel");
            String barcodeLabel = uri.getQueryParameter("barcodeLabel");
            String imagePath = generateImagePath();
            // Builds the same kind of capture activity as the normal scan, but adds a manual input
            // with a placeholder and button text taken from the query.
            Intent intent = BarcodeCaptureNewButtonActivity.createWithButton(getContext(), barcodeLabel, input_placeholder, input_btn);
            intent.putExtra("oreientation", "portrait");
            intent.putExtra("custom_title", custom_title);
            intent.putExtra("imagePath", imagePath);
            sendProtocol(ProtocolBuilder.create().requestActivity(intent).forResult(REQUEST_BARCODE_MANUAL_CODE, null).build());
        } else {
            sendPermissionDeniedResponse();
        }
    }

    private String generateImagePath() {
        // The name is barcode_ plus the current time in milliseconds plus .png, so two calls
        // within the same millisecond produce the same path.
        return new File(SpaceXFolder.getTempFolder(getContext()), "barcode_" + System.currentTimeMillis() + ".png").getAbsolutePath();
    }

    private void getStatus() {
        PackageManager pManager = getContext().getPackageManager();
        // Both features are required, so a device that has a camera but no autofocus is reported
        // as unsupported.
        boolean support = pManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                pManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        if (support) {
            sendResponse(SpaceXResponse.success());
        } else {
            sendResponse(SpaceXResponse.methodNotAllow("not support scan code"));
        }
    }

    private void scanQRCode() {
        if (!isCameraPermissionGranted()) {
            // Nothing from the URI is saved here because the QR launch uses only custom_title,
            // which is already in the field.
            requestCameraPermission(REQUEST_PERMISSION_QR_CODE_CODE);
        } else {
            doScanQRCode();
        }
    }

    private void doScanQRCode() {
        if (isCameraPermissionGranted()) {
            Intent intent = new Intent(getContext(), BarcodeCaptureNewButtonActivity.class);
            // Unlike the barcode paths, this launch passes no label, orientation or image path,
            // only this flag and the title.
            intent.putExtra("input_barcode", true);
            intent.putExtra("custom_title", custom_title);
            sendProtocol(ProtocolBuilder.create().requestActivity(intent).forResult(REQUEST_QR_CODE_CODE, null).build());
        } else {
            sendPermissionDeniedResponse();
        }
    }

    private boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission(int requestCode) {
        // The user's answer comes back through onCallBack with the given request code, not through
        // a return value.
        sendProtocol(ProtocolBuilder.create().requestPermission(Manifest.permission.CAMERA).forResult(requestCode, null).build());
    }

    @Override
    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder payload) {
        switch (requestCode) {
            case REQUEST_QR_CODE_CODE:
            case REQUEST_BARCODE_CODE:
            case REQUEST_BARCODE_MANUAL_CODE:
                // A RESULT_OK result is answered with an internal error, and scan data is read
                // only from a RESULT_CANCELED result; any other result code sends no response.
                if (resultCode == Activity.RESULT_OK) {
                    sendInternalServerError();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    String data = payload.getString("data");
                    String imagePath = payload.getString("imagePath");
                    // A cancel response is sent only when both fields are empty; otherwise an
                    // empty field becomes null, so data "123" with an empty imagePath yields
                    // result "123" and imagePath null.
                    if (TextUtils.isEmpty(data)
                            && TextUtils.isEmpty(imagePath)) {
                        sendUserCancelResponse();
                    } else {
                        sendResponse(SpaceXResponse.success(JSONObjectBuilder.create()
                                .put("result", TextUtils.isEmpty(data) ? null : data)
                                .put("imagePath", TextUtils.isEmpty(imagePath) ? null : imagePath).build()));
                    }
                }
                return true;
            case REQUEST_BARCODE_CONTINUOUS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    sendInternalServerError();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A non-empty results array is returned as the success body, and an empty one
                    // is treated as the user cancelling.
                    JSONArrayBuilder scanList = JSONArrayBuilder.create(payload.getString("results"));
                    if (scanList.length() > 0) {
                        sendResponse(SpaceXResponse.success(scanList.build()));
                    } else {
                        sendUserCancelResponse();
                    }
                }
                return true;
            case REQUEST_PERMISSION_BARCODE_CODE:
                // The permission result code is ignored because each do-method checks the
                // permission itself and sends the denial when it is still missing.
                doScanBarcodeNormal(mUri);
                return true;
            case REQUEST_PERMISSION_QR_CODE_CODE:
                doScanQRCode();
                return true;
            case REQUEST_PERMISSION_BARCODE_MANUAL_CODE:
                doScanBarcodeManual(mUri);
                return true;
            case REQUEST_PERMISSION_BARCODE_CONTINUOUS_CODE:
                doScanBarcodeContinuous(mUri);
                return true;
            default:
                // Codes that are not among these eight are passed to the base class, which decides
                // the return value.
                return super.onCallBack(requestCode, resultCode, payload);
        }
    }
}
