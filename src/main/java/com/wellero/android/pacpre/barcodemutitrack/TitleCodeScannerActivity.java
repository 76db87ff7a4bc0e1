/*
 * Adds a toolbar overlay with a title and a flash button to the code scanner. doInitView adds the
 * overlay and binds its views. The barcode and QR init hooks set the title after the parent's own
 * work. The flash button toggles the torch, and onTorchChanged swaps the icon to match. Because
 * onTorchChanged uses mFlashButton, the overlay must be bound before any torch change reaches it.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;

public abstract class TitleCodeScannerActivity<Graphic extends GraphicOverlay.Graphic>
        extends BaseCodeScannerActivity<Graphic> {
    private TextView mTitleView;
    private ImageView mFlashButton;

    @Override
    protected void doInitView() {
        onInitTitleView();
    }

    protected void onInitTitleView() {
        View view = onAddTitleOverlay();
        onInitTitleOverlay(view);
    }

    protected void onInitTitleOverlay(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleView = (TextView) view.findViewById(R.id.txt_title_toolbar);
        mFlashButton = (ImageView) view.findViewById(R.id.bt_flash);
        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleTorch ends in onTorchChanged, which swaps the icon.
                toggleTorch();
            }
        });
        setSupportActionBar(toolbar);
        // The icon is synced once at bind time, since the torch state may have been set before the
        // button existed.
        onTorchChanged(useTorch());
    }

    protected View onAddTitleOverlay() {
        return addOverlay(R.layout.title_code_scanner_overlay_layout);
    }

    @Override
    protected void onInitScanBarcode() {
        super.onInitScanBarcode();
        mTitleView.setText(R.string.vbqr_title_barcode_name);
    }

    @Override
    protected void onInitScanQRCode() {
        super.onInitScanQRCode();
        mTitleView.setText(R.string.vbqr_title_qr_name);
    }

    @Override
    protected void onTorchChanged(boolean useTorch) {
        // The open-flash icon is shown while the torch is on and the plain icon while it is off.
        mFlashButton.setImageResource(
                useTorch ? R.drawable.ico_flash_open : R.drawable.ico_flash);
    }
}
