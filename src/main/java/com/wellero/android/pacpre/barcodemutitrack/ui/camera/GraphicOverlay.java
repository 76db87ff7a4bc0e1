/*
 * Keeps a set of graphics under a lock and draws each one in onDraw. add, remove and setCameraInfo
 * can be called off the UI thread and schedule a redraw with postInvalidate. Graphics map frame
 * coordinates to view coordinates through translateX and translateY, which use the overridden
 * scale factors and mirror x for the front camera.
 */
package com.wellero.android.pacpre.barcodemutitrack.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view over the camera preview that draws graphics given in preview-frame coordinates. Its
 * getScaleX/getScaleY are the frame-to-view scale factors (view pixels per frame pixel).
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object mLock = new Object();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * A HashSet, so the drawing order between graphics is unspecified and adding the same graphic
     * twice keeps one copy.
     */
    public Set<T> mGraphics = new HashSet<>();

    /** Something drawn on the overlay; maps frame coordinates to the overlay's. */
    public static abstract class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            float scaled = x * mOverlay.getScaleX();
            // Front-camera frames are mirrored against the view, so x is flipped: at scale 1.5 in
            // a 1080-wide view, x 100 maps to 1080 - 150 = 930.
            return mOverlay.mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? mOverlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return y * mOverlay.getScaleY();
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The size of the upright preview frame and the camera's facing. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    @Override
    public float getScaleX() {
        // Until setCameraInfo supplies a width the scale is 1, which avoids dividing by zero; a
        // 1080-pixel view over a 720-pixel frame gives 1.5.
        return mPreviewWidth == 0 ? 1f : (float) getWidth() / mPreviewWidth;
    }

    @Override
    public float getScaleY() {
        return mPreviewHeight == 0 ? 1f : (float) getHeight() / mPreviewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            // Iterates under the lock, so add or remove from another thread cannot change the set
            // mid-draw.
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
