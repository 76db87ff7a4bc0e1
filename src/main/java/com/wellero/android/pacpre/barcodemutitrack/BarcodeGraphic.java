/*
 * Draws one detected barcode on a graphic overlay. updateItem stores the newest detection and asks
 * for a redraw, and draw then outlines the box converted to overlay coordinates when showBox was
 * set. getRectBarcode is also public, so callers can read the box without drawing.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;

/**
 * One tracked barcode on the overlay: its box in overlay coordinates, drawn when showBox is set.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint mPaint = new Paint();
    private final boolean mShowBox;
    /**
     * It is volatile because updates come from the detector thread while draw runs on the UI
     * thread.
     */
    private volatile Barcode mBarcode;

    public BarcodeGraphic(GraphicOverlay overlay, boolean showBox) {
        super(overlay);
        mShowBox = showBox;
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
    }

    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /** The barcode's bounding box in overlay coordinates, or null before the first update. */
    public RectF getRectBarcode() {
        // The field is read once into a local, so the null check and the box both use the same
        // barcode even if an update lands in between.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return null;
        }
        RectF box = new RectF(barcode.getBoundingBox());
        float left = translateX(box.left);
        float right = translateX(box.right);
        // Left and right pass through min and max, so the rect keeps left no greater than right
        // even if the x translation flips them. Top and bottom are not reordered.
        return new RectF(Math.min(left, right), translateY(box.top), Math.max(left, right), translateY(box.bottom));
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = getRectBarcode();
        if (mShowBox && rect != null) {
            canvas.drawRect(rect, mPaint);
        }
    }
}
