/*
 * Draws only a centred white title, placed beside whichever view edge is on top for the current
 * rotation and turned to match. Chained setters store the title and rotation, and onDraw reads
 * them on each draw, choosing an anchor point from the absolute rotation. It then rotates the text
 * about that point.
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

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.UiUtils;

public class PersonCameraOverlay extends View implements ICameraOverlay {

    private String mTitle;
    private Rect mTextBound = new Rect();
    private TextPaint mTextPaint;
    private Paint mBGPaint;
    private int mRotation;

    public PersonCameraOverlay(Context context) {
        super(context);
        init();
    }

    public PersonCameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int text_size_sp      = 20;
        float txtSizePixel    = UiUtils.getSPToPixel(getContext(), text_size_sp);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAlpha(204);
        mTextPaint.setTextSize(txtSizePixel);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);

        mBGPaint = new Paint();
        mBGPaint.setStyle(Paint.Style.FILL);
        mBGPaint.setColor(Color.BLACK);

        // Must follow the paint setup because setTitle measures with mTextPaint; it also leaves a
        // non-null title for onDraw.
        setTitle("Test");
    }


    @Override
    public ICameraOverlay setTitle(String value) {
        mTitle = value;
        mTextPaint.getTextBounds(
                mTitle,
                0,
                mTitle.length(),
                mTextBound);

        return this;
    }

    @Override
    public ICameraOverlay setFrame(int width, int height) {
        return this;
    }

    @Override
    public ICameraOverlay setRotation(int degree) {
        mRotation = degree;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int degree = mRotation;
        boolean isLandscape = (degree % 180 == 0);

        Log.e("canvas degree = " + degree);
        Log.e("isLandscape = " + isLandscape);

        int w = getWidth();
        int h = getHeight();
        int cvWidth = w / 2;
        int cvHeight = h / 2;
        int offset = 20;

        // Distance from an edge to the text position: a 20 px margin plus half the text height.
        // For example, 20 + 40 / 2 = 40 for a 40 px tall title.
        int textOffset = offset + (mTextBound.height() / 2);
        int textAlignX = cvWidth;
        int textAlignY = cvHeight;

        // place the title next to the edge that is on top for the current rotation
        switch (Math.abs(degree)) {
            // Only the absolute value is matched, so -90 picks the same left edge as 90, while
            // canvas.rotate still gets the signed degree.
            case 90:
                textAlignX = textOffset;
                break;
            case 180:
                // With h 1000 and textOffset 40, the baseline lands at 960.
                textAlignY = h - textOffset;
                break;
            case 270:
                textAlignX = w - textOffset;
                break;
            // Any value other than 90, 180 or 270, such as 0, 360 or 45, uses the top edge.
            default:
                textAlignY = textOffset;
                break;
        }


        canvas.save();
        // Moving the origin to the anchor first makes the rotation turn the text around its own
        // position.
        canvas.translate(textAlignX, textAlignY);
        canvas.rotate(degree);
        canvas.drawText(mTitle, 0, 0, mTextPaint);
        canvas.restore();
    }

}
