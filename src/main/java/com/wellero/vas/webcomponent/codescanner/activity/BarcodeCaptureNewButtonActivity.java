/*
 * Extends the inline scanner by preparing its intent before the base creates, then adding the
 * label, an optional typed-entry overlay and a custom title once the views exist. All settings
 * come from intent extras. create and createWithButton write the label, placeholder and button
 * text. The caller supplies "oreientation", input_barcode, custom_title, SAVE_FOLDER and
 * imagePath.
 */
package com.wellero.vas.webcomponent.codescanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellero.android.pacpre.barcodemutitrack.InLineCodeScannerActivity;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.webcomponent.codescanner.R;

import java.io.File;

/**
 * Scans one barcode, or one QR code when "input_barcode" is set, and returns its text and its
 * saved image ("imagePath" when given, else the temp folder). With a button label it also offers
 * a field where the code can be typed and sent with the button.
 */
public class BarcodeCaptureNewButtonActivity extends InLineCodeScannerActivity {
    private static final String BARCODE_LABEL = "barcodeLabel";
    private static final String INPUT_PLACEHOLDER = "input_placeholder";
    private static final String INPUT_BUTTON = "input_btn";

    public static Intent create(Context context, String barcodeLabel) {
        // The intent comes from createScanBarcode; only the target class and the label are added
        // to it.
        Intent intent = createScanBarcode();
        intent.setClass(context, BarcodeCaptureNewButtonActivity.class);
        intent.putExtra(BARCODE_LABEL, barcodeLabel);
        return intent;
    }

    /**
     * doInitView checks only whether the button key is present, so even a null buttonLabel turns
     * the typed-entry overlay on.
     */
    public static Intent createWithButton(Context context, String barcodeLabel, String placeholder, String buttonLabel) {
        return create(context, barcodeLabel)
                .putExtra(INPUT_PLACEHOLDER, placeholder)
                .putExtra(INPUT_BUTTON, buttonLabel);
    }

    @Override
    protected void onBaseCreate(Bundle icicle) {
        Intent intent = getIntent();
        if ("portrait".equals(intent.getStringExtra("oreientation"))) {
            lockOrientationPortrait();
        }
        // Both intent changes are made before super.onBaseCreate, so they are in place while the
        // base sets up. A SAVE_FOLDER given by the caller is left unchanged.
        if (!intent.hasExtra("SAVE_FOLDER")) {
            intent.putExtra("SAVE_FOLDER", SpaceXFolder.getTempFolder(this));
        }
        super.onBaseCreate(icicle);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        setCodeLabel(getIntent().getStringExtra(BARCODE_LABEL));
        if (getIntent().hasExtra(INPUT_BUTTON)) {
            View overlay = addOverlay(R.layout.barcode_manual_input_layout);
            final EditText input = (EditText) overlay.findViewById(R.id.input_barcode);
            input.setHint(getIntent().getStringExtra(INPUT_PLACEHOLDER));
            Button button = (Button) overlay.findViewById(R.id.bt_input_barcode);
            String buttonLabel = getIntent().getStringExtra(INPUT_BUTTON);
            // An empty or null label keeps the button text from the layout.
            if (!TextUtils.isEmpty(buttonLabel)) {
                button.setText(buttonLabel);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets ignore-code on the base, then sends the typed text with no image. The
                    // text may be empty.
                    setIgnoreCode(true);
                    sendResult(input.getText().toString(), null);
                }
            });
        }
    }

    @Override
    protected void onInitScanBarcode() {
        super.onInitScanBarcode();
        // Both scan modes set the custom title after the base has initialised, so the custom title
        // replaces the base's title. Without custom_title, the base's title stays.
        showCustomTitle();
    }

    @Override
    protected void onInitScanQRCode() {
        super.onInitScanQRCode();
        showCustomTitle();
    }

    private void showCustomTitle() {
        String title = getIntent().getStringExtra("custom_title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.txt_title_toolbar)).setText(title);
        }
    }

    @Override
    protected boolean isScanQRCode() {
        // input_barcode can only force QR mode on. When it is false, the base decides.
        return getIntent().getBooleanExtra("input_barcode", false) || super.isScanQRCode();
    }

    /** The image is saved in the folder, then moved to the caller's imagePath when one is given. */
    @Override
    protected String saveCenterBitmap() {
        String saved = super.saveCenterBitmap();
        String imagePath = getIntent().getStringExtra("imagePath");
        // For example, with the file saved at /tmp/a.jpg and imagePath /x/b.jpg, a successful
        // rename returns /x/b.jpg. If the rename fails, the file stays at /tmp/a.jpg and that path
        // is returned.
        if (saved != null && !TextUtils.isEmpty(imagePath) && new File(saved).renameTo(new File(imagePath))) {
            return imagePath;
        }
        return saved;
    }
}
