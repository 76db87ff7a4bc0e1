package com.wellero.vas.webcomponent.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * What a camera presenter asks of its screen: the camera, the shutter, the guide frame and the
 * sizes the captured frame is cropped by.
 */
public interface ICameraView {
    void openCamera();

    void takePicture();

    float getViewScale();

    void setTitleCamera(String title);

    Point getCameraSize();

    Point getPreviewSize();

    int getOffset();

    void setGuideWithRotation(int width, int height, int rotation);

    void hideShutter();

    Bitmap getBitmapFromData(byte[] data, Camera camera);
}
