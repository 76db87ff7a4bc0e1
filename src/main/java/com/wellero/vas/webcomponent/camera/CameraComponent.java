/*
 * Runs the camera action of the hybrid protocol by opening a modal camera screen for a result and
 * answering the caller with the saved image path and its file size. openCamera(Protocol) reads the
 * parameters, builds the data for the screen (title, watermark, a fresh temp file path), and asks
 * for the camera permission if it is missing. Results come back through onCallBack, keyed by
 * request code: a taken picture is sent back at once or first passed to a preview screen, and the
 * preview can send the user back to retake. The type, data builder, preview flag and titles are
 * fields set in openCamera(Protocol), so every later callback depends on that call having run
 * first.
 */
package com.wellero.vas.webcomponent.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.rokejits.android.tool.os.UIHandler;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.apicomponent.spacex.SpaceXComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.webcomponent.camera.activity.CameraProtocolActivity;
import com.wellero.vas.webcomponent.camera.activity.PreviewProtocolActivity;
import com.wellero.vas.webcomponent.camera.impl.DocumentCameraFragment;
import com.wellero.vas.webcomponent.camera.impl.PersonCameraFragment;
import com.wellero.vas.webcomponent.camera.preview.CameraPreviewProtocolFragment;

import java.io.File;

import org.json.JSONObject;

public class CameraComponent extends SpaceXComponent {
    /**
     * Request codes that onCallBack switches on to tell camera, preview and permission results
     * apart; they must stay distinct from each other.
     */
    private static final int REQUEST_TAKE_PICTURE = 34;
    private static final int REQUEST_PREVIEW_PICTURE = 35;
    private static final int REQUEST_PERMISSION_CODE = 36;
    /**
     * Width and height whose quotient (428 / 270 = 1.5851852) openCardCamera passes to the
     * document camera as "ratio".
     */
    private static final float ID_CARD_WIDTH = 428f;
    private static final float ID_CARD_HEIGHT = 270f;
    private static final float ID_CARD_RATIO = 1.5851852f;

    /**
     * Only "card" or "normal" pass; any other type is answered with an invalid-parameter response
     * and no screen opens.
     */
    private static ParameterChecker TYPE_CHECKER = new ParameterChecker("type")
            .addValues("card", "normal");

    /**
     * Preview flag and button titles from the latest request, read later by onCallBack and
     * previewImage.
     */
    private boolean mNeedPreview;
    private String titleRetake;
    private String titleOk;

    /**
     * Kept so the permission result and a "retake" from the preview can reopen the same camera
     * with the same data.
     */
    private String mType;
    private JSONObjectBuilder mDataBuilder;

    public CameraComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandleProtocol(Protocol protocol) {
        // Only the camera action with the camera type is handled here; every other protocol goes
        // to the superclass.
        if (protocol.action == BasicProtocol.ACTION_CAMERA && protocol.type == BasicProtocol.TYPE_CAMERA) {
            openCamera(protocol);
            return true;
        }
        return super.onHandleProtocol(protocol);
    }

    private void openCamera(Protocol protocol) {
        String type = protocol.getStringParam("type");
        String title = protocol.getStringParam("title");
        String waterMask = protocol.getStringParam("waterMask");
        String preview = protocol.getStringParam("preview");

        // A new file name per request from the current time, e.g. picture_<millis>.jpg in the
        // SpaceX temp folder, given to the camera screen as "returnPath".
        String returnImagePath = new File(SpaceXFolder.getTempFolder(getContext()), "picture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();

        // Preview is on only when the parameter equals "yes" in any letter case; a missing
        // parameter means no preview.
        mNeedPreview = "yes".equalsIgnoreCase(preview);
        if (mNeedPreview) {
            titleRetake = protocol.getStringParam("titleRetake");
            titleOk = protocol.getStringParam("titleOk");
        }
        JSONObjectBuilder dataBuilder = JSONObjectBuilder.create()
                .put("title", title)
                .put("returnPath", returnImagePath)
                .put("waterMask", waterMask);
        // A null or empty type falls back to the person camera ("normal").
        if (TextUtils.isEmpty(type)) {
            type = "normal";
        }
        if (TYPE_CHECKER.isExpect(type)) {
            // Stored before the permission check because the REQUEST_PERMISSION_CODE callback
            // reads these fields to open the camera.
            mType = type;
            mDataBuilder = dataBuilder;
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera(type, dataBuilder);
            } else {
                // The permission result comes back to onCallBack with REQUEST_PERMISSION_CODE,
                // which calls openCamera(type, builder) to check again.
                sendProtocol(ProtocolBuilder.create()
                        .requestPermission(Manifest.permission.CAMERA)
                        .forResult(REQUEST_PERMISSION_CODE, null)
                        .build());
            }
        } else {
            sendInvalidParamResponse("type", type);
        }
    }

    /**
     * Checks the permission again because the permission callback lands here whatever its result
     * code; without the permission the caller gets a permission-denied response.
     */
    private void openCamera(String type, JSONObjectBuilder dataBuilder) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if ("normal".equals(type)) {
                openNormalCamera(dataBuilder);
            } else if ("card".equals(type)) {
                openCardCamera(dataBuilder);
            }
        } else {
            sendPermissionDeniedResponse();
        }
    }

    private void openCardCamera(JSONObjectBuilder dataBuilder) {
        float cardRatio = ID_CARD_WIDTH / ID_CARD_HEIGHT;
        dataBuilder.put("ratio", cardRatio);

        // The document camera opens inside CameraProtocolActivity, and its result returns with
        // REQUEST_TAKE_PICTURE.
        sendProtocol(ProtocolBuilder.create()
                .modalView(DocumentCameraFragment.class, CameraProtocolActivity.class)
                .forResult(REQUEST_TAKE_PICTURE, dataBuilder.build())
                .build());
    }

    private void openNormalCamera(JSONObjectBuilder dataBuilder) {
        sendProtocol(ProtocolBuilder.create()
                .modalView(PersonCameraFragment.class, CameraProtocolActivity.class)
                .forResult(REQUEST_TAKE_PICTURE, dataBuilder.build())
                .build());
    }

    /**
     * Opens the preview screen with the taken image and the two button titles; its result returns
     * with REQUEST_PREVIEW_PICTURE.
     */
    private void previewImage(String filePath) {
        JSONObjectBuilder dataBuilder = JSONObjectBuilder.create()
                .put("imagePath", filePath)
                .put("titleRetake", titleRetake)
                .put("titleOk", titleOk);
        postSendProtocol(ProtocolBuilder.create()
                .modalView(CameraPreviewProtocolFragment.class, PreviewProtocolActivity.class)
                .forResult(REQUEST_PREVIEW_PICTURE, dataBuilder.build())
                .build());
    }

    /**
     * Success response with the path and the file size in bytes as "length".
     */
    private void sendImagePath(String absPatch) {
        sendResponse(SpaceXResponse.success(JSONObjectBuilder.create()
                .put("imagePath", absPatch)
                .put("length", new File(absPatch).length())
                .build()));
    }

    @Override
    protected boolean onCallBack(int requestCode, int resultCode, JSONObjectBuilder dataBuilder) {
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // On RESULT_OK the camera screen's own data is forwarded as the response
                        // without change.
                        sendResponse(SpaceXResponse.fromJson(dataBuilder));
                        break;
                    case Activity.RESULT_CANCELED:
                        sendUserCancelResponse();
                        break;
                    // On RESULT_FIRST_USER a picture was taken; its path is read from "imagePath"
                    // in the response data and is either previewed or returned.
                    case Activity.RESULT_FIRST_USER: {
                        JSONObjectBuilder dataJsonBuilder = JSONObjectBuilder.create((JSONObject) SpaceXResponse.fromJson(dataBuilder).data());
                        String returnPath = dataJsonBuilder.getString("imagePath");
                        if (mNeedPreview) {
                            previewImage(returnPath);
                        } else {
                            sendImagePath(returnPath);
                        }
                        break;
                    }
                }
                break;
            }

            case REQUEST_PREVIEW_PICTURE:
                switch (resultCode) {
                    // The preview's RESULT_OK sends no response.
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        sendUserCancelResponse();
                        break;
                    case Activity.RESULT_FIRST_USER:
                        JSONObjectBuilder dataJsonBuilder = JSONObjectBuilder.create((JSONObject) SpaceXResponse.fromJson(dataBuilder).data());
                        String action = dataJsonBuilder.getString("action");
                        String filePath = dataJsonBuilder.getString("imagePath");
                        // "retake" reopens the camera with the stored type and builder, so the new
                        // picture uses the same returnPath; any other action returns the file.
                        if ("retake".equals(action)) {
                            new UIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    openCamera(mType, mDataBuilder);
                                }
                            });
                        } else {
                            sendImagePath(filePath);
                        }
                        break;
                }
                break;

            case REQUEST_PERMISSION_CODE: {
                // Whatever the result code, openCamera checks the permission itself and answers
                // denied if it is still missing.
                openCamera(mType, mDataBuilder);
                break;
            }

            default:
                // Unknown request codes go to the superclass; every code handled above returns
                // true.
                return super.onCallBack(requestCode, resultCode, dataBuilder);
        }
        return true;
    }
}
