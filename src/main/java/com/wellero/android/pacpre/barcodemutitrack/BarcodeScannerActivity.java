package com.wellero.android.pacpre.barcodemutitrack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Set;

/**
 * Barcode scanner that passes the overlay's graphics to onDetectCode on each detection, until
 * setIgnoreCode(true) is called.
 */
public class BarcodeScannerActivity extends TitleCodeScannerActivity<BarcodeGraphic> {
    private final static String TAG = BarcodeScannerActivity.class.getName();

    private MyBarcodeDetector mMyBarcodeDetector;
    private boolean mIgnoreCode;

    @Override
    protected Detector onCreateDetector() {
        // The detector is built once on first call; later calls return the same instance.
        if (mMyBarcodeDetector == null) {
            onInitDetector();
        }

        return mMyBarcodeDetector;
    }

    //==============================================================================================
    // Detector
    //==============================================================================================

    protected Detector.Processor<Barcode> initProcessor() {
        // getGraphicOverlay() is already set here, because BaseCameraActivity assigns the overlay
        // before it builds the camera source, which calls onCreateDetector.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(getGraphicOverlay(), true);
        barcodeFactory.setBarcodeDetectorListener(new BarcodeDetectorListener() {
            @Override
            public void onObjectDetected() {
                BarcodeScannerActivity.this.onObjectDetected();
            }
        });

        // MultiProcessor gives every tracked barcode its own tracker from the factory.
        return new MultiProcessor.Builder<>(barcodeFactory).build();
    }

    public void setIgnoreCode(boolean ignoreCode) {
        mIgnoreCode = ignoreCode;
    }

    /**
     * The whole graphics set of the overlay is passed on, not only the barcode just detected.
     */
    protected void onObjectDetected() {
        if (!mIgnoreCode) {
            onDetectCode(getGraphicOverlay().mGraphics);
        }
    }

    /**
     * Does nothing by default; subclasses decide which graphics count as a hit.
     */
    protected void onDetectCode(Set<BarcodeGraphic> barcodeGraphics) {

    }

    private void onInitDetector() {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.
        MyBarcodeDetector barcodeDetector = new MyBarcodeDetector(context);
        mMyBarcodeDetector = barcodeDetector;

        Detector.Processor<Barcode> processor = initProcessor();
        barcodeDetector.setProcessor(processor);

        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode API is installed on a
            // device, GMS will download native libraries to the device in order to do detection.
            // If that download has not yet completed, the detector will not detect any barcodes.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver nothing is registered; a non-null result is the current sticky
            // low-storage broadcast.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }
    }

    /**
     * Returns null until the detector exists.
     */
    protected Frame getFrame() {
        if (mMyBarcodeDetector != null) {
            return mMyBarcodeDetector.getFrame();
        }

        return null;
    }
}
