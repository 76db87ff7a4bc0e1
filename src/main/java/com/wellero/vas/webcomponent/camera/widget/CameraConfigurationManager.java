package com.wellero.vas.webcomponent.camera.widget;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * Picks the camera's preview size: among the supported sizes of at most the maximum pixels, the one
 * nearest the screen's shape, and of those the largest. The chosen size is the camera resolution
 * that frames come in.
 */
public class CameraConfigurationManager {
    private int mMaxPreviewPixels = Integer.MAX_VALUE;
    private final Point mCameraResolution = new Point();

    public void setMaxPreviewPixels(int maxPreviewPixels) {
        mMaxPreviewPixels = maxPreviewPixels;
    }

    public Point getCameraResolution() {
        return mCameraResolution;
    }

    void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        CameraSetting setting = CameraSetting.getInstance();
        Point screen = setting != null ? setting.getScreenResolution() : null;
        // The shape as long side over short side, so portrait and landscape compare alike.
        float screenRatio = screen != null && screen.x > 0 && screen.y > 0
                ? (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y) : 0;
        float bestDiff = Float.MAX_VALUE;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if ((long) size.width * size.height > mMaxPreviewPixels) continue;
                float diff = screenRatio > 0
                        ? Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio) : 0;
                if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        mCameraResolution.set(best.width, best.height);
    }
}
