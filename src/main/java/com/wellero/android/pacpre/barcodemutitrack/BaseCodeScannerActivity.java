package com.wellero.android.pacpre.barcodemutitrack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.CameraSourcePreview;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;

/**
 * A code scanner screen: the camera preview with its graphic overlay, and a container on top for
 * the overlays that subclasses add. The intent's scan mode (barcode or QR code) picks the setup.
 */
public abstract class BaseCodeScannerActivity<Graphic extends GraphicOverlay.Graphic>
        extends BaseCameraActivity<Barcode, Graphic> {
    private static final String SCAN_MODE = "SCAN_MODE";
    private static final String MODE_BARCODE = "barcode";
    private static final String MODE_QR_CODE = "qrcode";

    private CameraSourcePreview mPreview;
    private GraphicOverlay<Graphic> mGraphicOverlay;
    private ViewGroup mOverlayContainer;

    /** An intent for a barcode scan; the caller sets the screen's class. */
    public static Intent createScanBarcode() {
        return new Intent().putExtra(SCAN_MODE, MODE_BARCODE);
    }

    /** An intent for a QR code scan; the caller sets the screen's class. */
    public static Intent createScanQRCode() {
        return new Intent().putExtra(SCAN_MODE, MODE_QR_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBaseCreate(Bundle icicle) {
        setContentView(R.layout.base_code_scanner_layout);
        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<Graphic>) findViewById(R.id.graphicOverlay);
        mOverlayContainer = (ViewGroup) findViewById(R.id.overlay_container);
        doInitView();
        if (isScanQRCode()) {
            onInitScanQRCode();
        } else {
            onInitScanBarcode();
        }
    }

    @Override
    protected CameraSourcePreview onGetCameraPreview() {
        return mPreview;
    }

    @Override
    protected GraphicOverlay<Graphic> onGetGraphicOverlay() {
        return mGraphicOverlay;
    }

    protected abstract void doInitView();

    protected void onInitScanBarcode() {
    }

    protected void onInitScanQRCode() {
    }

    /** Inflates the layout over the preview and returns it. */
    protected View addOverlay(int layoutRes) {
        View view = getLayoutInflater().inflate(layoutRes, mOverlayContainer, false);
        mOverlayContainer.addView(view);
        return view;
    }

    protected boolean isScanQRCode() {
        return MODE_QR_CODE.equals(getIntent().getStringExtra(SCAN_MODE));
    }
}
