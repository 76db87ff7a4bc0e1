/*
 * Drives a camera screen for the hybrid protocol. It reads setup values from the incoming JSON,
 * tracks device tilt to keep a capture guide turned, and crops and rotates the captured bitmap to
 * that guide. It then adds optional watermark text, saves the result as a JPEG and finishes the
 * screen with a JSON result. onOrientationChanged snaps sensor readings to quarter turns, stores a
 * rotation offset and hands it to the subclass's onRotationChange, which fills the shared guide
 * size that onGetPicture later crops with. The expected order is initProtocolData, then
 * initCamera, with onResume and onPause starting and stopping tracking, and taking a picture
 * freezing it.
 */
package com.wellero.vas.webcomponent.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.crashlytics.android.Crashlytics;
import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.BitmapUtils;
import com.rokejits.android.tool.utils.FileUtil;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.architecture.lifecycle.LifeCycleOwner;
import com.rokejitsx.android.tool.logviewer.xlog.XLog;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolPresenterImpl;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolView;
import com.wellero.vas.webcomponent.image.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;

public abstract class CameraPresenter<V extends ICameraView & ProtocolView & LifeCycleOwner> extends ProtocolPresenterImpl<V> {

    /**
     * Heading that needs no rotation of the picture; initCamera feeds it in as the first reading,
     * so the guide starts in landscape-right with an offset of 0.
     */
    private static final int BASE_DEGREE = 270;
    /**
     * Half-width of each snapping window around 0, 90, 180 and 270; the bounds are exclusive, so a
     * reading of exactly 75 or 105 snaps nowhere.
     */
    protected static final int DEGREE_DELTA = 15;

    private ICameraView mCameraView;
    private OrientationEventListener mOrientationEventListener;
    /**
     * -1 matches no snapped value, so the first valid reading always passes the duplicate check.
     */
    private int mLastDegrees = -1;
    /**
     * Offset from BASE_DEGREE, one of 0, -90, -180 or -270 once a reading has been applied;
     * onGetPicture rotates the capture by its negation.
     */
    private int mRotation = -1;
    /**
     * Set by initCamera; onResume re-enables tracking only after this, so a resume before setup
     * does not start the listener.
     */
    private boolean mFinishInitial = false;
    private int mCurrentFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
    private boolean mEnableCameraRotation;

    /**
     * Guide size in view pixels, shared with subclasses: onRotationChange receives this same
     * instance to fill in, and onGetPicture reads it for the crop.
     */
    private Point mGuideSize = new Point();

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 3;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 4;
    private boolean mAutoFocusSuccess;
    private String mWaterMask;
    private String mReturnPath;

    public CameraPresenter(V pView) {
        super(pView);
        mCameraView = pView;
    }

    protected ICameraView getView() {
        return mCameraView;
    }

    @Override
    public void initProtocolData(JSONObjectBuilder pData) {
        mEnableCameraRotation = true;
        // The listener is created once and reused across resumes; it stays disabled until
        // startListenerOrientationChange is called.
        if (mOrientationEventListener == null && mEnableCameraRotation) {
            mOrientationEventListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    CameraPresenter.this.onOrientationChanged(degrees);
                }
            };
        }

        ICameraView view = getProtocolView();
        if (pData != null) {
            // An empty or missing returnPath makes saveBitmap write a timestamped file in the temp
            // folder instead.
            mReturnPath = pData.getString("returnPath");
            mWaterMask = pData.getString("waterMask");
            String title = pData.getString("title");
            view.setTitleCamera(title);

            // The subclass hook runs only when data is present, so implementations may assume
            // pData is non-null.
            doInitialView(pData);
        }
    }

    protected int getCurrentFrameOrientation() {
        return mCurrentFrameOrientation;
    }

    public void initCamera() {
        mFinishInitial = true;
        // Applies the base heading once, so the guide and mGuideSize are set before the first
        // sensor reading arrives.
        onOrientationChanged(BASE_DEGREE);
        startListenerOrientationChange();
    }

    protected void startListenerOrientationChange() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    protected void stopListenerOrientationChange() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void onResume() {
        // Without camera permission the screen ends at once with a permission-denied response
        // instead of opening the camera.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraView.openCamera();
            if (mFinishInitial) {
                startListenerOrientationChange();
            }
        } else {
            ///Default ERROR
            setResult(Activity.RESULT_OK, JSONObjectBuilder.create(SpaceXResponse.permissionDenied().toJson()));
            finish();
        }
    }

    @Override
    public void onPause() {
        // Pausing only stops tracking; onResume reopens the camera through the view.
        stopListenerOrientationChange();
    }

    public void onTakePicture() {
        // Freezing tracking here keeps mRotation fixed between the shot and onGetPicture, which
        // depends on it.
        stopListenerOrientationChange();
        mCameraView.takePicture();
    }

    public void onGetPicture(Bitmap pBitmap) {
        stopListenerOrientationChange();

        float scaleView = mCameraView.getViewScale();

        XLog.e("Camera", "view scale = " + scaleView);
        XLog.e("Camera", "mGuideSize.x = " + mGuideSize.x);
        XLog.e("Camera", "mGuideSize.y = " + mGuideSize.y);

        // Converts the guide size from view pixels to picture pixels; for example, a 900x506 guide
        // with scale 0.5 gives a 1800x1012 crop.
        int width = (int)(mGuideSize.x / scaleView);
        int height = (int)(mGuideSize.y / scaleView);

        XLog.e("Camera", "width = " + width);
        XLog.e("Camera", "height = " + height);

        // A zero size, such as a guide never filled or one truncated to 0, ends with an
        // internal-server-error result instead of creating a bitmap.
        if (width > 0 && height > 0) {
            Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(croppedBitmap);
            // Drawing the picture centred on the turned canvas keeps only its middle region at the
            // crop size; an mRotation of -90 rotates it 90 degrees clockwise.
            canvas.translate((canvas.getWidth() / 2), (canvas.getHeight() / 2));
            canvas.rotate(-mRotation);
            canvas.drawBitmap(pBitmap, -pBitmap.getWidth() / 2, -pBitmap.getHeight() / 2, null);
            // The source bitmap is recycled here, so callers must not use it after this call.
            pBitmap.recycle();

            preSendResult(croppedBitmap);
        } else {
            logCrashlytics(android.util.Log.ERROR, "onGetPicture", "width or height < 0");
            sendInternalServerError();
        }
    }

    /**
     * Crashlytics log
     * */
    private void logCrashlytics(String message) {
        // The null check lets logging be skipped when no Crashlytics instance is available.
        Crashlytics crashlytics = Crashlytics.getInstance();
        if (crashlytics != null) {
            crashlytics.core.log(message);
        }
    }

    /**
     * Crashlytics log
     * */
    private void logCrashlytics(int priority, String tag, String message) {
        Crashlytics crashlytics = Crashlytics.getInstance();
        if (crashlytics != null) {
            crashlytics.core.log(priority, tag, message);
        }
    }

    /**
     * Returns the input unchanged for a null or empty mask; otherwise the text size is 7% of the
     * height capped at 20, so height 200 gives 14 and height 1000 gives 20.
     */
    protected Bitmap addWaterMask(Bitmap pBitmap, String pMask) {
        if (!TextUtils.isEmpty(pMask)) {
            int textSize = (int) (pBitmap.getHeight() * 0.07f);
            if (textSize >= 20) {
                textSize = 20;

            }

            pBitmap = BitmapUtil.addWatermark(pBitmap, pMask, textSize);
        }

        return pBitmap;
    }

    /**
     * Watermarks, saves and recycles the bitmap, then finishes with either the saved path under
     * "imagePath" or an internal-server-error response when saving failed.
     */
    protected void preSendResult(Bitmap pBitmap) {
        JSONObjectBuilder json = JSONObjectBuilder.create();
        pBitmap = addWaterMask(pBitmap, mWaterMask);
        String filePath = saveBitmap(pBitmap);
        pBitmap.recycle();
        if (filePath == null) {
            sendInternalServerError();
            return;
        }
        json.put("imagePath", filePath);
        sendResult(json);
    }

    protected void sendInternalServerError() {
        // Errors are reported with RESULT_OK while sendResult uses RESULT_FIRST_USER, so the
        // receiver can tell success from failure by result code as well as by JSON.
        setResult(Activity.RESULT_OK, JSONObjectBuilder.create(SpaceXResponse.internalServerError().toJson()));
        finish();
    }

    protected void sendResult(JSONObjectBuilder pData) {
        setResult(Activity.RESULT_FIRST_USER, JSONObjectBuilder.create(SpaceXResponse.success(pData.build()).toJson()));
        finish();
    }

    protected void onOrientationChanged(int pOrientation) {
        Log.e("pOrientation = " + pOrientation);
        // Subclass hook to remap the raw reading; a negative result, such as the listener's
        // unknown value of -1, makes this call ignore the reading.
        pOrientation = initOrientationChanged(pOrientation);
        Log.e("pOrientation2 = " + pOrientation);
        if (pOrientation < 0) {
            return;
        }

        // Folds one turn back, so 370 becomes 10; larger values are not folded further.
        if (pOrientation > 360) {
            pOrientation -= 360;
        }

        Log.e("pOrientation3 = " + pOrientation);

        int degrees = -1;
        int environmentOrientation = ORIENTATION_PORTRAIT;

        // Snaps to the nearest quarter turn inside ±DEGREE_DELTA; for example, 80 gives 90 with
        // landscape-left, while 50 falls in no window and leaves degrees at -1.
        if (pOrientation < DEGREE_DELTA || pOrientation > (360 - DEGREE_DELTA)) {
            degrees = 0;
        } else if (pOrientation > (90 - DEGREE_DELTA) && pOrientation < (90 + DEGREE_DELTA)) {
            degrees = 90;
            environmentOrientation = ORIENTATION_LANDSCAPE_LEFT;
        } else if (pOrientation > (180 - DEGREE_DELTA) && pOrientation < (180 + DEGREE_DELTA)) {
            degrees = 180;
            environmentOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
        } else if (pOrientation > (270 - DEGREE_DELTA) && pOrientation < (270 + DEGREE_DELTA)) {
            degrees = 270;
            environmentOrientation = ORIENTATION_LANDSCAPE_RIGHT;
        }

        // Unsnapped readings and repeats of the last snapped value are dropped, so
        // onRotationChange runs only when the quarter turn changes.
        if (degrees < 0 || degrees == mLastDegrees) {
            return;
        }

        mLastDegrees = degrees;
        // Maps the snapped heading to an offset from BASE_DEGREE: 270 gives 0, 0 gives
        // 270-360=-90, 90 gives -180 and 180 gives -270.
        mRotation = degrees < 270 ? degrees + 360 : degrees;
        mRotation = BASE_DEGREE - mRotation;

        mCurrentFrameOrientation = environmentOrientation;
        Log.e("degrees = " + degrees);

        // Passes the snapped heading as the second argument and the offset as the third;
        // subclasses size mGuideSize through the last argument.
        onRotationChange(mCurrentFrameOrientation, degrees, mRotation, mGuideSize);
    }

    /**
     * Empty hook, run from initProtocolData only with non-null data.
     */
    protected void doInitialView(JSONObjectBuilder pData) {

    }

    protected int initOrientationChanged(int pOrientation) {
        return pOrientation;
    }

    /**
     * Called on each quarter-turn change; implementations set the guide on the view and write its
     * size into pSizeOfFrame for onGetPicture's crop.
     */
    protected abstract void onRotationChange(int pFrameOrientation, int pRotation, int pDiffDegree, Point pSizeOfFrame);

    protected void onPreviewFrame(byte[] data, Camera camera) {

    }

    protected Point getGuideSize() {
        return mGuideSize;
    }

    protected String getWaterMask() {
        return mWaterMask;
    }

    protected int getCurrentRotation() {
        return mRotation;
    }

    /**
     * Writes to returnPath when one was given, otherwise to a new timestamped .jpg in the temp
     * folder, as JPEG at quality 100; returns null on IOException so callers can report an error.
     */
    protected String saveBitmap(Bitmap pBitmap) {
        String path = mReturnPath;
        if (TextUtils.isEmpty(path)) {
            File file = new File(SpaceXFolder.getTempFolder(getContext()), System.currentTimeMillis() + ".jpg");
            path = file.getAbsolutePath();
        }
        try {
            byte[] bytes = BitmapUtils.getByteArrayFromBitmap(pBitmap, Bitmap.CompressFormat.JPEG, 100);
            FileUtil.saveFile(path, bytes);
        } catch (IOException pE) {
            pE.printStackTrace();
            return null;
        }
        Log.e("bitmap path = " + path);
        return path;
    }

    protected boolean isAutoFocusSuccess() {
        return mAutoFocusSuccess;
    }

    /**
     * Clears the flag before a focus attempt, so isAutoFocusSuccess reports only the latest
     * onAutoFocus result.
     */
    protected void onStartAutoFocus() {
        mAutoFocusSuccess = false;
    }

    public void onAutoFocus(boolean pSuccess) {
        mAutoFocusSuccess = pSuccess;
    }
}
