package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for play-services-vision's Barcode (not served): a decoded code, its text and its
 * corner points in the upright frame.
 */
public class Barcode {
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;

    /** The smallest rectangle around the corner points. */
    public Rect getBoundingBox() {
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point point : cornerPoints) {
            box.left = Math.min(box.left, point.x);
            box.top = Math.min(box.top, point.y);
            box.right = Math.max(box.right, point.x);
            box.bottom = Math.max(box.bottom, point.y);
        }
        return box;
    }
}
