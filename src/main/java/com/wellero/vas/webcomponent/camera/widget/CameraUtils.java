package com.wellero.vas.webcomponent.camera.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * Camera helpers: a preview frame made into a bitmap, and the auto-focus feature check.
 */
public class CameraUtils {

    /**
     * The NV21 preview frame, of the view's camera resolution, as an ARGB bitmap; null when the
     * camera sends another format or the frame is short.
     */
    public static Bitmap convertToJpeg(byte[] data, CameraView cameraView, Camera camera) {
        Point size = cameraView.getCameraManager().getCameraConfigurationManager().getCameraResolution();
        int width = size.x;
        int height = size.y;
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2
                || camera.getParameters().getPreviewFormat() != ImageFormat.NV21) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // each pair of rows shares one row of interleaved V and U samples
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((data[y * width + x] & 0xFF) - 16, 0);
                int uvIndex = uvRow + (x & ~1);
                int v = (data[uvIndex] & 0xFF) - 128;
                int u = (data[uvIndex + 1] & 0xFF) - 128;
                int y1192 = 1192 * luma;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /** BT.601 in fixed point (scaled by 1024) to one 8-bit channel. */
    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }

    public static boolean isSupportAutoFocus(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
