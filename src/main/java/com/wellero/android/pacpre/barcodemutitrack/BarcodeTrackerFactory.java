/*
 * Supplies the multi-processor with one tracker per barcode that it starts following. Each tracker
 * owns a new BarcodeGraphic built with the factory's showBox. It updates that graphic and puts it
 * on the shared overlay on every sighting, and takes it off when the barcode goes missing or
 * tracking ends. The factory's listener is read at each sighting.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;

/**
 * Makes one tracker per detected barcode. A tracker keeps its graphic on the overlay while the
 * barcode is seen, tells the listener on each sighting, and takes the graphic off when it is lost.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private final boolean mShowBox;
    /**
     * This field is not final and may stay null. Trackers read it on each update, so a listener
     * set later also reaches trackers already made.
     */
    private BarcodeDetectorListener mListener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, boolean showBox) {
        mGraphicOverlay = graphicOverlay;
        mShowBox = showBox;
    }

    public void setBarcodeDetectorListener(BarcodeDetectorListener listener) {
        mListener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker(new BarcodeGraphic(mGraphicOverlay, mShowBox));
    }

    private class BarcodeGraphicTracker extends Tracker<Barcode> {
        private final BarcodeGraphic mGraphic;

        BarcodeGraphicTracker(BarcodeGraphic graphic) {
            mGraphic = graphic;
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
            mGraphic.updateItem(barcode);
            // The graphic is added on every update, not only the first, so one removed in
            // onMissing comes back when its barcode is seen again.
            mGraphicOverlay.add(mGraphic);
            if (mListener != null) {
                mListener.onObjectDetected();
            }
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            // The graphic comes off while the barcode is out of view; onUpdate puts it back if the
            // barcode reappears.
            mGraphicOverlay.remove(mGraphic);
        }

        @Override
        public void onDone() {
            mGraphicOverlay.remove(mGraphic);
        }
    }
}
