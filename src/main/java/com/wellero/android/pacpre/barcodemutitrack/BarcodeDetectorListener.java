package com.wellero.android.pacpre.barcodemutitrack;

/**
 * Told, on the detector thread, each time a tracked barcode is seen in a frame.
 */
public interface BarcodeDetectorListener {
    void onObjectDetected();
}
