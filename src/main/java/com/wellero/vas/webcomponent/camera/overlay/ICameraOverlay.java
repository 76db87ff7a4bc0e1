package com.wellero.vas.webcomponent.camera.overlay;

/**
 * A view drawn over the camera preview: a title and a guide frame, turned with the device.
 */
public interface ICameraOverlay {
    ICameraOverlay setTitle(String title);

    ICameraOverlay setFrame(int width, int height);

    ICameraOverlay setRotation(int rotation);

    void invalidate();
}
