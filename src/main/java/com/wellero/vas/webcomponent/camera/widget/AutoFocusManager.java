package com.wellero.vas.webcomponent.camera.widget;

import android.graphics.PointF;
import android.hardware.Camera;

/**
 * Focuses the camera on the middle of the preview and tells the listener when it starts and how
 * it ended.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {

    public interface OnAutoFocusListener {
        void onStartAutoFocus(PointF point);

        void onAutoFocus(boolean isSuccess);
    }

    private final Camera mCamera;
    private final OnAutoFocusListener mListener;
    private boolean mStopped;

    AutoFocusManager(Camera camera, OnAutoFocusListener listener) {
        mCamera = camera;
        mListener = listener;
    }

    void start(PointF point) {
        mListener.onStartAutoFocus(point);
        try {
            mCamera.autoFocus(this);
        } catch (RuntimeException e) {
            // a camera that is not previewing refuses to focus
            mListener.onAutoFocus(false);
        }
    }

    void stop() {
        mStopped = true;
        try {
            mCamera.cancelAutoFocus();
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!mStopped) mListener.onAutoFocus(success);
    }
}
