/*
 * Draws a white outlined rectangle centred in the view with a centred title above it, both rotated
 * together around the view centre. Chained setters store rotation, frame size and title, and
 * onDraw reads them. None of the setters requests a redraw, so changes appear only on the view's
 * next draw.
 */
package com.wellero.vas.webcomponent.camera.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rokejits.android.tool.utils.UiUtils;

public class CameraOverlay extends View implements ICameraOverlay {

    private String mTitle;
    private Rect mTextBound = new Rect();
    private TextPaint mTextPaint;
    private Paint mFramePaint;

    /**
     * Rotation in degrees, passed as-is to canvas.rotate. Frame width and height start at 0, which
     * draws a zero-size rectangle until setFrame is called.
     */
    private int mRotation;
    private int mFrameWidth;
    private int mFrameHeight;

    public CameraOverlay(Context context) {
        super(context);
        init();
    }

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    public CameraOverlay setRotation(int rotation){
        mRotation = rotation;
        return this;
    }

    @Override
    public CameraOverlay setFrame(int width, int height){
        mFrameWidth = width;
        mFrameHeight = height;
        return this;
    }

    /**
     * Measures the title with mTextPaint into mTextBound, so value must be non-null and the paint
     * must already exist.
     */
    @Override
    public CameraOverlay setTitle(String value) {
        mTitle = value;
        mTextPaint.getTextBounds(
                mTitle,
                0,
                mTitle.length(),
                mTextBound);

        return this;
    }

    private void init() {
        int text_size_sp      = 20;
        int stroke_width_dpi  = 1;
        float txtSizePixel    = UiUtils.getSPToPixel(getContext(), text_size_sp);
        float framePixel      = UiUtils.convertDpiToPixel(getContext(), stroke_width_dpi);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        // 204 of 255 is about 80% opacity.
        mTextPaint.setAlpha(204);
        mTextPaint.setTextSize(txtSizePixel);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);

        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStrokeWidth(framePixel);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);

        // Runs after the paint is built because setTitle measures with it, and gives onDraw a
        // non-null title.
        setTitle("Test");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cvWidth       = getWidth() / 2;
        int cvHeight      = getHeight() / 2;

        int frameStartX   = -mFrameWidth / 2;
        int frameStartY   = -mFrameHeight / 2;
        int frameStopX    = frameStartX + mFrameWidth;
        int frameStopY    = frameStartY + mFrameHeight;
        int topMargin     = 20;
        // drawText treats y as the baseline, so by default the title baseline sits half a text
        // height above the frame top.
        int textAlignY    = frameStartY - (mTextBound.height() / 2);

        // when the title would go above the top edge of the view, draw it inside the frame instead
        if(frameStartY - mTextBound.height() + cvHeight < topMargin){
            // Example: view height 1000 (cvHeight 500), frame height 900 (frameStartY -450) and
            // text height 40 give -450 - 40 + 500 = 10, which is below 20, so the baseline moves
            // to -450 + 40 + 20 = -390. The check ignores mRotation.
            textAlignY = frameStartY + mTextBound.height() + topMargin;
        }

        int degree = mRotation;

        canvas.save();
        canvas.translate(cvWidth, cvHeight);
        // Coordinates are relative to the view centre, so frame and title turn together; restore
        // undoes both transforms.
        canvas.rotate(degree);

        canvas.drawRect(frameStartX, frameStartY, frameStopX, frameStopY, mFramePaint);
        canvas.drawText(mTitle, 0, textAlignY, mTextPaint);
        canvas.restore();

    }

}
