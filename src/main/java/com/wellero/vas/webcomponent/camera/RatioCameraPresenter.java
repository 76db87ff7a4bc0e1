/*
 * Sizes the capture guide to a fixed width-to-height ratio, 16:9 unless the protocol data gives
 * "ratio", and stores that size for the base class's crop. The guide width is 90% of the usable
 * camera width, taken from the view height when the picture is a quarter turn off.
 */
package com.wellero.vas.webcomponent.camera;

import android.graphics.Point;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.tool.logviewer.xlog.XLog;

public class RatioCameraPresenter extends CameraPresenter<CameraFragment> {

    private float mRatio = 16f / 9f;

    public RatioCameraPresenter(CameraFragment pView) {
        super(pView);
    }

    protected float getRatio() {
        return mRatio;
    }

    @Override
    protected void doInitialView(JSONObjectBuilder pData) {
        String ratioString = pData.getString("ratio");
        if (!TextUtils.isEmpty(ratioString)) {
            try {
                // An unparsable value keeps the previous ratio, 16:9 by default.
                mRatio = Float.parseFloat(ratioString);
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }
    }

    @Override
    protected void onRotationChange(int pFrameOrientation, int pRotation, int pDiffDegree, Point pSizeOfFrame) {
        ICameraView cameraView = getView();
        Point sizeOfCamera = cameraView.getCameraSize();
        XLog.e("RatioCamera", "pRotation = " + pRotation);
        XLog.e("RatioCamera", "pDiffDegree = " + pDiffDegree);
        XLog.e("RatioCamera", "Camera size.x = " + sizeOfCamera.x);
        XLog.e("RatioCamera", "Camera size.y = " + sizeOfCamera.y);

        int width = sizeOfCamera.x;
        int height = sizeOfCamera.y;
        // Java's % keeps the sign, so offsets -90 and -270 take this branch. For example, a
        // 1920x1080 camera with offset 120 at rotation 0 gives width 1800, then 1620 and height
        // 1620/1.78=911.
        if (pDiffDegree % 180 != 0) {
            width = height;
        } else {
            width -= cameraView.getOffset();
        }
        XLog.e("RatioCamera", "Camera width = " + width);
        XLog.e("RatioCamera", "Camera height = " + height);

        width = (int) (width * 0.9f);
        height = (int) (width / mRatio);

        XLog.e("RatioCamera", "Camera width2 = " + width);
        XLog.e("RatioCamera", "Camera height2 = " + height);
        // Writing into the shared guide size is what lets the base onGetPicture crop to this
        // frame.
        pSizeOfFrame.x = width;
        pSizeOfFrame.y = height;

        cameraView.setGuideWithRotation(width, height, pDiffDegree);
    }

}
