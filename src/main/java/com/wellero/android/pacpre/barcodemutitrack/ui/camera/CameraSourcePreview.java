/*
 * Holds a SurfaceView and starts the camera source only after both start has been called and the
 * surface exists, whichever happens second. Both start and surfaceCreated go through startIfReady.
 * Once the camera starts, the upright preview size goes to the overlay and a layout is requested.
 * onLayout then gives every child the preview's aspect ratio, filling the width first and falling
 * back to the height.
 */
package com.wellero.android.pacpre.barcodemutitrack.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera source's preview on a surface and starts the camera once both the start request
 * and the surface are there. Its children (the surface, and a graphic overlay laid in it) take the
 * preview's aspect ratio, as wide as the view allows.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * Cleared only after a start succeeds, so a later surfaceCreated does not restart the camera
     * unless start is called again.
     */
    private boolean mStartRequested;
    /**
     * Set and cleared only by the surface callbacks; losing the surface does not stop the camera.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        mCameraSource = cameraSource;
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (!mStartRequested || !mSurfaceAvailable) {
            return;
        }
        // If this throws, mStartRequested stays true, so the next surfaceCreated tries again.
        mCameraSource.start(mSurfaceView.getHolder());
        if (mOverlay != null) {
            Point size = mCameraSource.getPreviewSize();
            // The source reports its size in sensor orientation; the overlay receives the upright
            // size, so 1280x720 becomes 720 wide by 1280 high in portrait.
            int min = Math.min(size.x, size.y);
            int max = Math.max(size.x, size.y);
            if (isPortraitMode()) {
                mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
            } else {
                mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
            }
        }
        mStartRequested = false;
        requestLayout();
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Used as the aspect ratio until a source has a preview size.
        int previewWidth = 320;
        int previewHeight = 240;
        Point size = mCameraSource != null ? mCameraSource.getPreviewSize() : null;
        if (size != null) {
            previewWidth = size.x;
            previewHeight = size.y;
        }
        // Swaps to the upright orientation that the preview shows in portrait.
        if (isPortraitMode()) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;
        int childWidth = layoutWidth;
        // For example, a 1080x1920 view with a portrait 720x1280 preview gives 1080/720*1280 =
        // 1920, which fits. In a 1080x1600 view that is too tall, so the height becomes 1600 and
        // the width 1600/1280*720 = 900.
        int childHeight = (int) ((float) layoutWidth / previewWidth * previewHeight);
        if (childHeight > layoutHeight) {
            childHeight = layoutHeight;
            childWidth = (int) ((float) layoutHeight / previewHeight * previewWidth);
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the same top-left box, so the overlay lines up with the surface;
            // any space left over stays empty.
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }
}
