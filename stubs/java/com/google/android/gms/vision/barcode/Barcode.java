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
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }
}
