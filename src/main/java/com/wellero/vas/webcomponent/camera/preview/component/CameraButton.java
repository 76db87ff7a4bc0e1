/*
 * Builds a horizontal row of two buttons in code and sends their clicks to one listener, which
 * init sets. Until init runs, clicks do nothing. The text setters can replace the default labels
 * at any time.
 */
package com.wellero.vas.webcomponent.camera.preview.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellero.vas.webcomponent.camera.R;

/**
 * The preview's two buttons side by side: retake and OK, each telling the listener.
 */
public class CameraButton extends LinearLayout implements View.OnClickListener {

    public interface OnCameraListener {
        void onReNewCamera();

        void onAgreePicture();
    }

    private final Button mRenewButton;
    private final Button mOkButton;
    private OnCameraListener mListener;

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Retake is added first, so it comes before OK in the row.
        mRenewButton = addButton(R.string.camera_button_retake);
        mOkButton = addButton(R.string.camera_button_ok);
    }

    private Button addButton(int text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        // Width 0 with weight 1 for each button splits the row into two equal halves, whatever the
        // label lengths.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void init(OnCameraListener listener) {
        mListener = listener;
    }

    public void setTextButtonRenew(String text) {
        mRenewButton.setText(text);
    }

    public void setTextButtonOk(String text) {
        mOkButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the retake button counts as OK. This class is the click
        // listener of only these two buttons.
        if (mListener == null) return;
        if (v == mRenewButton) {
            mListener.onReNewCamera();
        } else {
            mListener.onAgreePicture();
        }
    }
}
