package com.wellero.vas.webcomponent.camera.widget;

import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the open camera: opens the back camera with its preview size, runs the preview on a
 * surface, hands out preview frames and drives auto-focus.
 */
public class CameraManager {
    private final CameraConfigurationManager mConfigurationManager = new CameraConfigurationManager();
    private Camera mCamera;
    private AutoFocusManager mAutoFocusManager;
    private boolean mPreviewing;

    public CameraConfigurationManager getCameraConfigurationManager() {
        return mConfigurationManager;
    }

    /** The open camera, or null. */
    public Camera getActiveCamera() {
        return mCamera;
    }

    /** Opens the back camera unless it is open; throws when the device has none. */
    void openDriver() throws IOException {
        if (mCamera != null) return;
        Camera camera = Camera.open();
        if (camera == null) throw new IOException("No back-facing camera");
        mConfigurationManager.configure(camera);
        mCamera = camera;
    }

    void startPreview(SurfaceHolder holder) throws IOException {
        if (mCamera == null || mPreviewing) return;
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
        mPreviewing = true;
    }

    void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    void closeDriver() {
        if (mCamera == null) return;
        if (mAutoFocusManager != null) {
            mAutoFocusManager.stop();
            mAutoFocusManager = null;
        }
        stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /** The next preview frame goes to callback. */
    void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (mCamera != null) mCamera.setOneShotPreviewCallback(callback);
    }

    /** Focuses on the middle of the preview, telling listener. */
    public void registerAutoFocusListener(AutoFocusManager.OnAutoFocusListener listener) {
        if (mCamera == null) return;
        if (mAutoFocusManager != null) mAutoFocusManager.stop();
        mAutoFocusManager = new AutoFocusManager(mCamera, listener);
        Point resolution = mConfigurationManager.getCameraResolution();
        mAutoFocusManager.start(new PointF(resolution.x / 2f, resolution.y / 2f));
    }
}
