/*
 * Scanner screen that accepts only a code lying inside an on-screen border and returns it to the
 * caller. The two static factories build the launch intent and can add an optional save folder.
 * doInitView adds the inline overlay and then the title overlay, and the barcode and QR init hooks
 * size the border and start a blinking indicator. On each detector pass onDetectCode filters the
 * overlay graphics against the border. An accepted code turns off further detection, may save a
 * crop of the current camera frame as a PNG in the folder, and finishes the activity with the
 * value and the image path. The border rectangle is taken from the border view's layout position
 * on first use and then kept.
 */
package com.wellero.android.pacpre.barcodemutitrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

public class InLineCodeScannerActivity extends BarcodeScannerActivity {
    /**
     * Intent extra key that carries the folder where the cropped image is written.
     */
    private static final String SAVE_FOLDER = "SAVE_FOLDER";

    private View mCodeBorder;
    private View mCodeIndicator;
    private TextView mCodeLabelTextView;
    private String mSaveFolder;
    /**
     * Cached on first use by onDetectCode or getCenterBitmap, so later layout changes of the
     * border are not reflected.
     */
    private RectF mBorderRectF;

    /**
     * The folder extra is added only when non-empty; without it saveCenterBitmap writes nothing
     * and returns null.
     */
    public static Intent createScanBarcode(Context context, String saveFolder) {
        Intent intent = BaseCodeScannerActivity.createScanBarcode();
        intent.setClass(context, InLineCodeScannerActivity.class);
        if (!TextUtils.isEmpty(saveFolder)) {
            intent.putExtra(SAVE_FOLDER, saveFolder);
        }

        return intent;
    }

    public static Intent createScanQRCode(Context context, String saveFolder) {
        Intent intent = BaseCodeScannerActivity.createScanQRCode();
        intent.setClass(context, InLineCodeScannerActivity.class);
        if (!TextUtils.isEmpty(saveFolder)) {
            intent.putExtra(SAVE_FOLDER, saveFolder);
        }
        return intent;
    }

    @Override
    protected void doInitView() {
        onInitInlineView();
    }

    protected void onInitInlineView() {
        View view = addInLineOverlay();
        onInitInLineOverlay(view);
        onInitTitleView();
    }

    /**
     * The folder is reset to null before reading the intent, so a missing extra leaves it null.
     */
    protected void onInitInLineOverlay(View view) {
        mCodeBorder = view.findViewById(R.id.border_barcode);
        mCodeIndicator = view.findViewById(R.id.barcode_indicator);
        mCodeLabelTextView = (TextView) view.findViewById(R.id.barcodeLabelText);

        // save folder
        mSaveFolder = null;
        Intent intent = getIntent();
        if (intent != null) {
            mSaveFolder = intent.getStringExtra(SAVE_FOLDER);
        }
    }

    protected View addInLineOverlay() {
        return addOverlay(R.layout.inline_code_scanner_layout);
    }

    @Override
    protected void onInitScanBarcode() {
        super.onInitScanBarcode();
        // Updating object attribute width and height to an appropriate ratio.
        RelativeLayout.LayoutParams objParams =
                (RelativeLayout.LayoutParams) mCodeBorder.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates, so 150.7 px becomes 150.
        objParams.width = (int) getResources().getDimension(R.dimen.border_width);
        objParams.height = (int) getResources().getDimension(R.dimen.border_height);
        mCodeBorder.setLayoutParams(objParams);
        animateIndicator();
    }

    @Override
    protected void onInitScanQRCode() {
        super.onInitScanQRCode();
        // Updating border attribute size to an appropriate ratio.
        RelativeLayout.LayoutParams objParams =
                (RelativeLayout.LayoutParams) mCodeBorder.getLayoutParams();
        objParams.width = (int) getResources().getDimension(R.dimen.border_QR);
        objParams.height = (int) getResources().getDimension(R.dimen.border_QR);
        mCodeBorder.setLayoutParams(objParams);
        animateIndicator();
    }

    //==============================================================================================
    // UI
    //==============================================================================================

    private void animateIndicator() {
        // Alpha goes from 1 to 0 in 200 ms and then reverses, forever, so one full blink takes 400
        // ms.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mCodeIndicator.startAnimation(anim);

    }

    protected void setCodeLabel(int stringId) {
        mCodeLabelTextView.setText(stringId);
    }

    protected void setCodeLabel(String text) {
        mCodeLabelTextView.setText(text);
    }

    //==============================================================================================
    // Detector
    //==============================================================================================

    @Override
    protected void onDetectCode(Set<BarcodeGraphic> barcodeGraphics) {
        // Vertical middle of the border, for example 500 when the border spans 400 to 600.
        int centerY = mCodeBorder.getTop() +
                (mCodeBorder.getBottom() - mCodeBorder.getTop()) / 2;
        if (mBorderRectF == null) {
            mBorderRectF = new RectF(mCodeBorder.getLeft(), mCodeBorder.getTop(), mCodeBorder.getRight(), mCodeBorder.getBottom());
        }
        for (BarcodeGraphic graphic : barcodeGraphics) {
            RectF rectBarcode = graphic.getRectBarcode();
            // A code is kept only if its box lies fully inside the border and the border middle
            // falls within the box's top and bottom widened by 20 px; for a box from 470 to 490
            // the middle must lie between 450 and 510, and 500 passes.
            if (rectBarcode != null && mBorderRectF.contains(rectBarcode)
                    && (centerY > (rectBarcode.top - 20) && centerY < ((rectBarcode.bottom) + 20))
                    ) {
                // QR codes are accepted in any shape, but other barcodes only when their box is
                // wider than tall: 300 by 80 is accepted, 80 by 300 is not.
                if (isScanQRCode()) {
                    onDetectCode(graphic);
                } else if (rectBarcode.width() > rectBarcode.height()) {
                    onDetectCode(graphic);
                }
            }
        }
    }

    protected void onDetectCode(BarcodeGraphic barcodeGraphic) {
        // Turning detection off here stops later detector callbacks, but the loop in the caller
        // still goes on over the rest of the same set.
        setIgnoreCode(true);
        String imagePath = saveCenterBitmap();
        String codeValue = barcodeGraphic.getBarcode().displayValue;
        sendResult(codeValue, imagePath);
    }

    protected void sendResult(String data, String imagePath) {
        Intent intent = new Intent();
        // Each extra is added only when non-empty, so the caller may receive neither "data" nor
        // "imagePath".
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            intent.putExtra("imagePath", imagePath);
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    protected String saveCenterBitmap() {
        if (!TextUtils.isEmpty(mSaveFolder)) {
            // Files are named with the current time in milliseconds, for example code_1234.png for
            // time 1234.
            File photoFile = new File(mSaveFolder, "code_" + System.currentTimeMillis() + ".png");

            Bitmap bitmap = getCenterBitmap();

            if (bitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(photoFile);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();

                    // Returning here still runs the finally block, which closes the stream.
                    return photoFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Null means no folder was set, no bitmap was made, or writing failed.
        return null;
    }

    protected Bitmap getCenterBitmap() {
        // The overlay scales map between view coordinates and camera frame pixels, and the crop
        // below divides by them.
        GraphicOverlay<BarcodeGraphic> overlay = onGetGraphicOverlay();
        float scaleX = overlay.getScaleX();
        float scaleY = overlay.getScaleY();
        return getCenterBitmap(scaleX, scaleY);
    }

    private Bitmap getCenterBitmap(float scaleX, float scaleY) {
        if (mBorderRectF == null) {
            mBorderRectF = new RectF(mCodeBorder.getLeft(), mCodeBorder.getTop(), mCodeBorder.getRight(), mCodeBorder.getBottom());
        }

        Frame frame = getFrame();
        Frame.Metadata metaData = frame.getMetadata();
        // Pixel bytes of the latest frame the detector holds; the metadata supplies their size,
        // format and rotation.
        byte[] imageData = frame.getGrayscaleImageData().array();

        int width = metaData.getWidth();
        int height = metaData.getHeight();
        Rect rect = new Rect(0, 0, width, height);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Raw frame bytes reach a Bitmap by compressing the whole frame to JPEG at quality 100 and
        // then decoding it.
        YuvImage yuvImage = new YuvImage
                (imageData, metaData.getFormat(), metaData.getWidth(), metaData.getHeight(), null);
        yuvImage.compressToJpeg(rect, 100, baos);
        byte[] bytes = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        Rect rectCrop = new Rect();
        // Border edges in view pixels are divided by the overlay scale; a left edge of 200 with
        // scaleX 2.0 gives 100 frame pixels.
        rectCrop.left = (int) (mBorderRectF.left / scaleX);
        rectCrop.top = (int) (mBorderRectF.top / scaleY);
        rectCrop.right = (int) (mBorderRectF.right / scaleX);
        rectCrop.bottom = (int) (mBorderRectF.bottom / scaleY);

        // The canvas has the crop size, and the whole frame is drawn centered on it and rotated
        // around its center, so only the central part of that size is kept.
        Bitmap croppedBitmap =
                Bitmap.createBitmap(rectCrop.width(), rectCrop.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);

        int centerWidth = canvas.getWidth() / 2;
        int centerHeight = canvas.getHeight() / 2;

        int angle = 0;
        // Rotate the canvas correctly based on the frame rotation.
        switch (metaData.getRotation()) {
            // Rotation codes 1, 2 and 3 become 90, 180 and 270 degrees; any other value leaves the
            // angle at 0.
            case 1:
                angle = 90;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 270;
                break;
        }

        canvas.translate(centerWidth, centerHeight);
        canvas.rotate(angle);
        canvas.translate(-bmap.getWidth() / 2, -bmap.getHeight() / 2);
        canvas.drawBitmap(bmap, 0, 0, null);

        // The full-frame bitmap is no longer needed once drawn, and freeing its pixels leaves the
        // cropped bitmap intact.
        bmap.recycle();

        return croppedBitmap;
    }
}
