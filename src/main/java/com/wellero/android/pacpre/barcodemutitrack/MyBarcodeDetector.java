/*
 * Wraps a Play Services barcode detector and records each frame handed to detect before passing it
 * on, so the frame behind a result can be fetched afterwards with getFrame. Operational state and
 * release both go to the wrapped detector.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * A barcode detector that keeps the last frame it was given, so a hit's image can be saved.
 */
public class MyBarcodeDetector extends Detector<Barcode> {
    private final BarcodeDetector mDetector;
    /**
     * Holds only the most recent frame and is overwritten on every detect call; volatile so a
     * thread other than the one calling detect sees the latest value.
     */
    private volatile Frame mFrame;

    public MyBarcodeDetector(Context context) {
        mDetector = new BarcodeDetector.Builder(context).build();
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        mFrame = frame;
        return mDetector.detect(frame);
    }

    @Override
    public boolean isOperational() {
        return mDetector.isOperational();
    }

    @Override
    public void release() {
        super.release();
        mDetector.release();
    }

    public Frame getFrame() {
        return mFrame;
    }
}
