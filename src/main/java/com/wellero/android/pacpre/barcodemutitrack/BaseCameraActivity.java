/*
 * Base activity that joins a subclass-supplied preview, graphic overlay and detector into one
 * back-facing camera source and runs it with the activity lifecycle. The final onCreate calls
 * onBaseCreate first, then fetches the preview and overlay, then builds the camera source, and
 * building the source is what calls onCreateDetector. onResume starts the preview with that
 * source, onPause stops it and onDestroy releases it. The autofocus and torch flags are read when
 * the source is built; after that only the torch can still change, through useTorch.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.CameraSource;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.CameraSourcePreview;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;
import com.wellero.android.pacpre.barcodemutitrack.util.OrientationUtils;

import java.io.IOException;

/**
 * DetectObject is the type of result the detector emits, and Graphic is the overlay item type
 * shared with the overlay and its subclasses.
 */
public abstract class BaseCameraActivity<DetectObject, Graphic extends GraphicOverlay.Graphic>
        extends AppCompatActivity {
    /**
     * Request code handed to the Play services error dialog shown in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;

    private final static String TAG = BaseCameraActivity.class.getName();

    // there is placed PreviewView and GraphicOverlay
    private CameraSourcePreview mPreview;
    private GraphicOverlay<Graphic> mGraphicOverlay;

    private CameraSource mCameraSource;

    /**
     * Filled by onCreateCameraSource with the subclass detector; the camera source built there
     * feeds its frames to it.
     */
    private Detector<DetectObject> mObjectDetector;

    private boolean mUseAutoFocus = true;
    private boolean mUseTorch = false;

    @Override
    protected final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // No field is set yet at this point, so getGraphicOverlay returns null inside
        // onBaseCreate.
        onBaseCreate(icicle);

        //====================================================================================
        // Prepare global attribute
        //====================================================================================
        mPreview = onGetCameraPreview();

        mGraphicOverlay = onGetGraphicOverlay();

        // Reads mUseAutoFocus and mUseTorch once, so useAutoFocus must be called inside
        // onBaseCreate to have any effect.
        mCameraSource = onCreateCameraSource();

        // Applies the flash state to the new source and fires onTorchChanged, so views used by
        // overrides must exist after onBaseCreate.
        useTorch(mUseTorch);
    }

    /**
     * Runs before the preview, overlay and camera source exist; calling useTorch here only records
     * the flag and fires onTorchChanged, and the flag is applied when the source is built.
     */
    protected abstract void onBaseCreate(Bundle icicle);

    protected abstract CameraSourcePreview onGetCameraPreview();

    protected abstract GraphicOverlay<Graphic> onGetGraphicOverlay();

    protected abstract Detector<DetectObject> onCreateDetector();

    protected GraphicOverlay<Graphic> getGraphicOverlay() {
        return mGraphicOverlay;
    }

    /**
     * Asks the package manager whether the device declares the camera autofocus feature.
     */
    protected boolean hasAutoFocus() {
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    //==============================================================================================
    // Life Circle
    //==============================================================================================

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a preview stopped in onPause is started again with the same
        // camera source.
        startCameraSource();
    }

    /**
     * Hook called at the very start of each startCameraSource, before the Play services check.
     */
    protected void onStartCameraSource() {

    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The preview comes from the subclass, so it is null-checked before stopping here and
        // before releasing in onDestroy.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    //==============================================================================================
    // Setting
    //==============================================================================================

    protected void lockOrientationPortrait() {
        OrientationUtils.lockOrientationPortrait(this);
    }

    protected void lockOrientationLandscape() {
        OrientationUtils.lockOrientationLandscape(this);
    }

    protected void useAutoFocus(boolean useAutoFocus) {
        mUseAutoFocus = useAutoFocus;
    }

    //==============================================================================================
    // Flash
    //==============================================================================================

    protected void useTorch(boolean useTorch) {
        // The flag is always stored and onTorchChanged always fires, even when the value is
        // unchanged or no source has been built yet; only the flash mode push needs a live source.
        mUseTorch = useTorch;
        if (mCameraSource != null) {
            mCameraSource.setFlashMode(mUseTorch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        onTorchChanged(mUseTorch);
    }

    protected void onTorchChanged(boolean useTorch) {

    }

    protected boolean useTorch() {
        return mUseTorch;
    }

    /**
     * For example, with the torch off this calls useTorch(true), which sets FLASH_MODE_TORCH on
     * the source and fires onTorchChanged(true).
     */
    protected void toggleTorch() {
        useTorch(!mUseTorch);
    }

    //==============================================================================================
    // Camera Source
    //==============================================================================================

    /**
     * Creates the camera source that feeds camera frames to the detector provided by
     * {@link #onCreateDetector()}.
     */
    private CameraSource onCreateCameraSource() {
        Display display = getWindowManager().getDefaultDisplay();
        Point displayPoint = new Point();
        display.getSize(displayPoint);

        // For a 1080 by 1920 portrait display, the preview size requested below is 1920 wide by
        // 1080 high.
        int displayX = displayPoint.x;
        int displayY = displayPoint.y;

        // The detector is created here, during onCreate and after onBaseCreate, so subclasses can
        // prepare anything it needs in onBaseCreate.
        mObjectDetector = onCreateDetector();

        // The preview size is requested with the display width and height swapped.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), mObjectDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(displayY, displayX)
                .setRequestedFps(15.0f);

        // continuous picture focus mode requires API level 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Null leaves the focus mode unset when autofocus is turned off.
            builder = builder.setFocusMode(
                    mUseAutoFocus ?
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        // Flash at build time follows mUseTorch, which is false unless onBaseCreate changed it.
        return builder.setFlashMode(!mUseTorch ? null : Camera.Parameters.FLASH_MODE_TORCH)
                .build();
    }

    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {

        onStartCameraSource();

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The error dialog is only shown; execution continues and still tries to start the
        // preview.
        if (code != ConnectionResult.SUCCESS) {
            final Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // After a failed start the source is released and cleared, so later resumes skip
                // starting it and useTorch no longer reaches a camera.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }
}
