package com.wellero.vas.webcomponent.camera.impl;

import com.wellero.vas.webcomponent.camera.CameraFragment;
import com.wellero.vas.webcomponent.camera.CameraPresenter;
import com.wellero.vas.webcomponent.camera.RatioCameraPresenter;

/**
 * The card camera: a guide frame of the data's ratio, and the photo cropped to it.
 */
public class DocumentCameraFragment extends CameraFragment {

    @Override
    protected CameraPresenter onInitCameraPresenter() {
        return new RatioCameraPresenter(this);
    }
}
