/*
 * Supplies the two hooks the base camera fragment calls when it builds its screen: the presenter
 * that runs the camera, and the overlay placed over the preview layout.
 */
package com.wellero.vas.webcomponent.camera.impl;

import android.view.ViewGroup;

import com.wellero.vas.webcomponent.camera.CameraFragment;
import com.wellero.vas.webcomponent.camera.CameraPresenter;
import com.wellero.vas.webcomponent.camera.overlay.ICameraOverlay;
import com.wellero.vas.webcomponent.camera.overlay.PersonCameraOverlay;

/**
 * The normal camera: the whole frame, with only the title over the preview.
 */
public class PersonCameraFragment extends CameraFragment {

    @Override
    protected CameraPresenter onInitCameraPresenter() {
        return new PersonCameraPresenter(this);
    }

    @Override
    protected ICameraOverlay initCameraOverlay(ViewGroup cameraLayout) {
        // The overlay is built with the hosting activity and added to cameraLayout before it is
        // returned, so the caller gets a view that is already in the tree.
        PersonCameraOverlay cameraOverlay = new PersonCameraOverlay(getActivity());
        cameraLayout.addView(cameraOverlay);
        return cameraOverlay;
    }
}
