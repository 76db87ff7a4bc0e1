/*
 * Captures a full, uncropped photo turned upright for the current orientation instead of cropping
 * to a guide. onRotationChange only turns the view's guide and passes a zero size. onGetPicture is
 * replaced, so the unfilled guide size never reaches the base crop. Saving and returning follow
 * the same steps as the base class.
 */
package com.wellero.vas.webcomponent.camera.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.webcomponent.camera.CameraPresenter;

public class PersonCameraPresenter extends CameraPresenter<PersonCameraFragment> {

    public PersonCameraPresenter(PersonCameraFragment pView) {
        super(pView);
    }

    @Override
    protected void onRotationChange(int pFrameOrientation, int pRotation, int pDiffDegree, Point pSizeOfFrame) {
        // Leaves pSizeOfFrame untouched, since only the guide's rotation matters here.
        getView().setGuideWithRotation(0, 0, pDiffDegree);
    }

    @Override
    public void onGetPicture(Bitmap pBitmap) {
        stopListenerOrientationChange();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        int cameraWidth = pBitmap.getWidth();
        int cameraHeight = pBitmap.getHeight();
        // The base offset is 0, -90, -180 or -270, so its absolute value is the clockwise turn
        // needed, the same turn the base crop applies.
        int rotate = Math.abs(getCurrentRotation());
        Rect rect;
        // Quarter turns swap the output size; for example, a 4000x3000 picture at 90 gives a
        // 3000x4000 bitmap.
        if (rotate % 180 != 0) {
            int temp = cameraWidth;
            cameraWidth = cameraHeight;
            cameraHeight = temp;
        }

        int startX = cameraWidth / 2;
        int startY = cameraHeight / 2;

        int right, bottom;
        switch (rotate) {
            case 90:
                right = cameraWidth;
                bottom = cameraHeight;
                startX = 0;
                break;
            case 180:
                right = startX;
                bottom = cameraHeight;
                startX = 0;
                startY = 0;
                break;
            case 270:
                right = cameraWidth;
                bottom = startY;
                startX = 0;
                startY = 0;
                break;
            case 0:
            default:
                startY = 0;
                right = cameraWidth;
                bottom = cameraHeight;
                break;
        }
        rect = new Rect(startX, startY, right, bottom);

        Bitmap bitmap = Bitmap.createBitmap(cameraWidth, cameraHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Green fills any area the turned picture does not cover.
        canvas.drawColor(Color.GREEN);
        canvas.save();

        canvas.translate((canvas.getWidth() / 2), (canvas.getHeight() / 2));
        canvas.rotate(rotate);
        // Drawing centred on the turned canvas places the whole picture upright inside the swapped
        // bounds.
        canvas.drawBitmap(pBitmap, -pBitmap.getWidth() / 2, -pBitmap.getHeight() / 2, null);
        canvas.restore();
        // The source is recycled once drawn, so callers must not reuse it.
        pBitmap.recycle();

        preSendResult(bitmap);
    }

    @Override
    protected void preSendResult(Bitmap pBitmap) {
        JSONObjectBuilder json = JSONObjectBuilder.create();
        pBitmap = addWaterMask(pBitmap, getWaterMask());
        String filePath = saveBitmap(pBitmap);
        pBitmap.recycle();
        if (filePath == null) {
            sendInternalServerError();
            return;
        }
        json.put("imagePath", filePath);
        sendResult(json);
    }
}
