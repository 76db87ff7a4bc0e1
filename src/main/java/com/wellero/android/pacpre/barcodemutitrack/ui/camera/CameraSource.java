/*
 * Opens the first camera with the requested facing and picks the supported preview size and fps
 * range closest to the requested ones. It then sets orientation, focus and flash, and sends NV21
 * preview frames through a daemon FrameProcessor thread to the detector's receiveFrame. The
 * Builder fills in the requests before start. start and stop run under mCameraLock, and each start
 * creates a fresh FrameProcessor, so the preview callback drops frames while there is none.
 * createCamera computes mPreviewSize and mRotation, which the processor reads when it wraps each
 * frame.
 */
package com.wellero.android.pacpre.barcodemutitrack.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera's preview and passes its frames to a detector. Frames are handed on on a worker
 * thread; when the detector is busy, only the newest waiting frame is kept.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    private final Context mContext;
    private final Detector<?> mDetector;
    /**
     * Guards mCamera, mFrameProcessor and immediate flash changes across start, stop and
     * setFlashMode.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Quarter turns (0 to 3) that the detector applies to frames: the angle from createCamera
     * divided by 90, so 90 degrees gives 1.
     */
    private int mRotation;
    private Point mPreviewSize;
    /**
     * In frames per second; createCamera multiplies it by 1000 because the camera reports fps
     * ranges in thousandths.
     */
    private float mRequestedFps = 30.0f;
    /**
     * A target only: createCamera picks the supported size nearest to it, which need not match
     * exactly.
     */
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private String mFocusMode;
    private String mFlashMode;
    private FrameProcessor mFrameProcessor;

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Every setter writes straight into one CameraSource instance, so build returns that same
     * object each time it is called.
     */
    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /** Opens the camera, shows its preview on the surface and starts passing frames on. */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while the camera is open does nothing and keeps the surface it was
            // first given.
            if (mCamera != null) {
                return this;
            }
            // createCamera throws a RuntimeException when no camera has the requested facing;
            // mCamera then stays null and no processor is started.
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            // The processor is created before the preview starts, so the first preview callback
            // finds it instead of dropping the frame.
            mFrameProcessor = new FrameProcessor();
            mFrameProcessor.start();
            mCamera.startPreview();
            return this;
        }
    }

    /** Closes the camera and stops passing frames on; the source can be started again. */
    public void stop() {
        synchronized (mCameraLock) {
            if (mFrameProcessor != null) {
                // finish waits for the worker to exit, unless it is called from the worker itself,
                // before the camera is released.
                mFrameProcessor.finish();
                mFrameProcessor = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                // Removes the callback so no further frames are offered before the camera is
                // released.
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /** Stops the source and releases the detector. */
    public void release() {
        // Stops first, so the worker no longer passes frames to the detector when the detector is
        // released.
        stop();
        mDetector.release();
    }

    /** The preview frame size in camera (sensor) orientation, or null before the first start. */
    public Point getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    /**
     * Sets the flash mode, at once when the camera is open and it supports the mode; the mode is
     * also applied at the next start.
     */
    public boolean setFlashMode(String mode) {
        synchronized (mCameraLock) {
            // The mode is stored even when it cannot be applied now, so createCamera tries it
            // again at the next start; a null mode is stored and returns false.
            mFlashMode = mode;
            if (mCamera != null && mode != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    mCamera.setParameters(parameters);
                    return true;
                }
            }
            return false;
        }
    }

    private Camera createCamera() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop ends as soon as cameraId is set, so the lowest-numbered camera with that facing
        // is used.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size previewSize = null;
        // Nearest by summed width and height difference: for 1024x768, 1280x720 scores 256+48=304
        // and 800x600 scores 224+168=392, so 1280x720 wins; on a tie the earlier size stays
        // because the test is strict.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (previewSize == null || distance(size) < distance(previewSize)) {
                previewSize = size;
            }
        }
        // Kept in the sensor orientation the camera reports; CameraSourcePreview swaps it for
        // portrait.
        mPreviewSize = new Point(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        int[] fpsRange = null;
        // For example, 30.0 fps becomes 30000, matching the units of the supported ranges.
        int fps = (int) (mRequestedFps * 1000.0f);
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            // Each range is scored by the distance of both its ends from the target; for 30000,
            // [15000,30000] scores 15000 and [30000,30000] scores 0, so the fixed range wins.
            if (fpsRange == null || Math.abs(fps - range[0]) + Math.abs(fps - range[1])
                    < Math.abs(fps - fpsRange[0]) + Math.abs(fps - fpsRange[1])) {
                fpsRange = range;
            }
        }
        // Stays null when the camera lists no ranges, and the camera's default range is then left
        // as it is.
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 matches the format FrameProcessor declares when it wraps the raw preview bytes.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Display rotation in degrees; any value other than 90, 180 or 270 leaves 0.
        int degrees = 0;
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // The clockwise angle that makes the frame upright on this display.
        int angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // For example, a back camera with sensor orientation 90 on an unrotated display gives
        // angle (90-0+360)%360 = 90 and mRotation 1.
        mRotation = angle / 90;
        // The front camera's preview is mirrored, so the display uses the opposite angle: an angle
        // of 270 is shown as 90.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - angle) % 360 : angle);
        // Also records the angle as the rotation for still pictures taken with these parameters.
        parameters.setRotation(angle);

        // A focus or flash mode the camera does not list is skipped rather than passed to
        // setParameters.
        if (mFocusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        if (mFlashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        camera.setParameters(parameters);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Reads the field once, so a stop that clears it between the null check and the
                // call cannot cause a null dereference.
                FrameProcessor processor = mFrameProcessor;
                if (processor != null) {
                    processor.offer(data);
                }
            }
        });
        return camera;
    }

    /**
     * Summed absolute difference from the requested width and height.
     */
    private int distance(Camera.Size size) {
        return Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
    }

    /** Passes the newest waiting frame to the detector, one at a time, until finished. */
    private class FrameProcessor extends Thread {
        /**
         * Guards mActive and mPending between the preview callback thread and this worker.
         */
        private final Object mLock = new Object();
        private boolean mActive = true;
        /**
         * Holds only the newest frame not yet taken; each offer overwrites it, so frames that
         * arrive while the detector is busy are dropped except the last one.
         */
        private byte[] mPending;

        FrameProcessor() {
            // Frames are not work that should keep the process alive.
            setDaemon(true);
        }

        void offer(byte[] data) {
            synchronized (mLock) {
                mPending = data;
                mLock.notifyAll();
            }
        }

        void finish() {
            synchronized (mLock) {
                mActive = false;
                mLock.notifyAll();
            }
            // Skips join when called on the worker itself, which would otherwise wait forever for
            // its own exit.
            if (Thread.currentThread() != this) {
                try {
                    join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; stop then carries on without
                    // waiting for the worker.
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (mLock) {
                    // Loops because wait can return without a notify; it proceeds on a new frame
                    // or after finish.
                    while (mActive && mPending == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker the same way finish does.
                            return;
                        }
                    }
                    // After finish, a waiting frame is dropped rather than processed.
                    if (!mActive) {
                        return;
                    }
                    data = mPending;
                    // Clearing the slot means the same buffer is never processed twice, and the
                    // next wait blocks until a new offer.
                    mPending = null;
                }
                // The data stays in the sensor orientation; mRotation tells the detector how to
                // turn it upright.
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), mPreviewSize.x, mPreviewSize.y, ImageFormat.NV21)
                        .setRotation(mRotation)
                        .build();
                try {
                    mDetector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Exception thrown from receiver.", e);
                }
            }
        }
    }
}
