/*
 * Ties a SurfaceView to a CameraManager: onResume and onPause open and close the camera, and the
 * surface callbacks record the holder and start or stop the preview. Either event can come first.
 * Whichever of the open camera and the created surface arrives second starts the preview, because
 * startPreview does nothing without a camera or while it is already previewing.
 */
package com.wellero.vas.webcomponent.camera.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview. onResume opens the camera and tells the listener whether it could; the
 * preview runs on this surface while both the camera and the surface exist.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnCameraViewListener {
        void onInitCameraFailed(String throwable);

        void onInitCameraSuccess(CameraManager cameraManager);
    }

    private final CameraManager mCameraManager = new CameraManager();
    private OnCameraViewListener mListener;
    /**
     * Null until the surface is created and again after it is destroyed. onResume uses it to start
     * the preview when the surface came first.
     */
    private SurfaceHolder mSurfaceHolder;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public void setOnCameraViewManager(OnCameraViewListener listener) {
        mListener = listener;
    }

    public void onResume() {
        try {
            mCameraManager.openDriver();
            if (mSurfaceHolder != null) mCameraManager.startPreview(mSurfaceHolder);
        } catch (IOException | RuntimeException e) {
            mCameraManager.closeDriver();
            if (mListener != null) mListener.onInitCameraFailed(String.valueOf(e));
            return;
        }
        if (mListener != null) mListener.onInitCameraSuccess(mCameraManager);
    }

    public void onPause() {
        // Releasing the camera also stops focus and preview. The holder is kept, so the next
        // onResume restarts the preview on the same surface.
        mCameraManager.closeDriver();
    }

    public void stopPreview() {
        mCameraManager.stopPreview();
    }

    /** The next preview frame goes to callback. */
    public void takePhoto(Camera.PreviewCallback callback) {
        mCameraManager.requestPreviewFrame(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        try {
            mCameraManager.startPreview(holder);
        } catch (IOException e) {
            // Only IOException is caught here. A RuntimeException from the camera is not handled.
            if (mListener != null) mListener.onInitCameraFailed(String.valueOf(e));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview while the surface still exists. The camera stays open until onPause.
        mSurfaceHolder = null;
        mCameraManager.stopPreview();
    }
}
