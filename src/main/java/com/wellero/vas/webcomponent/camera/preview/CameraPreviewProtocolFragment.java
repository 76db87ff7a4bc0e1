/*
 * Shows an image full screen and reports the user's retake or confirm choice as the protocol
 * result. onCreateView reads the image path, labels and a preview-only flag from the protocol
 * data. displayView then either swaps the camera buttons for a close button or keeps them, and
 * loads the image from a URL through Picasso or from a local URI. The close, retake and confirm
 * paths all leave through finishLoading.
 */
package com.wellero.vas.webcomponent.camera.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rokejits.android.tool.os.UIHandler;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.webcomponent.camera.R;
import com.wellero.vas.webcomponent.camera.preview.component.CameraButton;

public class CameraPreviewProtocolFragment extends ProtocolFragment implements CameraButton.OnCameraListener {
    private String TAG = "CameraPreviewProtocolFragment";
    private CameraButton cameraButton;
    private String titleRetake, titleOk, path, titleEmboss, titleClose;
    private SubsamplingScaleImageView mDocumentImageView;
    /**
     * Replaced by the protocol data's value in onCreateView before displayView reads it.
     */
    private boolean preview_only = true;
    private ProgressBar progress;
    private TextView txt_emboss, txt_close;
    private LinearLayout layout_emboss;
    private RelativeLayout closeView;

    public static final String CONFIRM = "confirm";
    public static final String RETAKE = "retake";
    public static final String PREVIEW_ONLY = "preview_only";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_layout, container, false);

        mDocumentImageView = (SubsamplingScaleImageView) v.findViewById(R.id.img_document);
        layout_emboss = (LinearLayout) v.findViewById(R.id.layout_emboss);
        txt_emboss = (TextView) v.findViewById(R.id.txt_emboss);
        closeView = (RelativeLayout) v.findViewById(R.id.close_view);
        txt_close = (TextView) v.findViewById(R.id.txt_close);
        progress = (ProgressBar) v.findViewById(R.id.progress);

        cameraButton = (CameraButton) v.findViewById(R.id.layout_bt);
        // Registers this fragment for the button's retake and confirm callbacks.
        cameraButton.init(this);

        JSONObjectBuilder data = getSourceProtocol().getData();
        path = data.getString("imagePath");
        titleRetake = data.getString("titleRetake");
        titleOk = data.getString("titleOk");
        titleEmboss = data.getString("titleEmboss");
        titleClose = data.getString("titleClose");
        preview_only = data.getBoolean(PREVIEW_ONLY);

        // Each label is replaced only when the protocol supplies non-empty text; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(titleRetake)) {
            cameraButton.setTextButtonRenew(titleRetake);
        }
        if (!TextUtils.isEmpty(titleOk)) {
            cameraButton.setTextButtonOk(titleOk);
        }
        if (!TextUtils.isEmpty(titleEmboss)) {
            txt_emboss.setText(titleEmboss);
        }
        if (!TextUtils.isEmpty(titleClose)) {
            txt_close.setText(titleClose);
        }

        displayView();

        return v;
    }

    private void displayView() {
        // The close button finishes without calling setResult, unlike retake and confirm.
        if (preview_only) {
            cameraButton.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishLoading();
                }
            });
        }

        // A null path leaves the image view empty. Only http and https prefixes are fetched
        // through Picasso; anything else is handed to the image view as a URI.
        if(path != null) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                // Hidden again by both onBitmapLoaded and onBitmapFailed.
                progress.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(path).into(target);
            } else
                mDocumentImageView.setImage(ImageSource.uri(path));
        }
    }

    /**
     * Held in a field because Picasso keeps targets only weakly, so a local instance could be
     * collected before the bitmap arrives. onDestroy also needs this same reference to cancel the
     * request.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            progress.setVisibility(View.GONE);
            mDocumentImageView.setImage(ImageSource.bitmap(bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            progress.setVisibility(View.GONE);
            // On failure the emboss layout is shown, with titleEmboss as its text when one was
            // supplied.
            layout_emboss.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            progress.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling stops a pending load from calling back into this fragment's views after
        // destruction.
        Picasso.with(getActivity()).cancelRequest(target);
        super.onDestroy();
    }

    @Override
    public void onReNewCamera() {
        // Sends RESULT_FIRST_USER with a success response wrapping action retake and the image
        // path. onAgreePicture sends the same shape with action confirm.
        setResult(Activity.RESULT_FIRST_USER, JSONObjectBuilder.create(SpaceXResponse.success(JSONObjectBuilder.create().put("action", RETAKE).put("imagePath", path).build()).toJson()));
        finishLoading();
    }

    @Override
    public void onAgreePicture() {
        setResult(Activity.RESULT_FIRST_USER, JSONObjectBuilder.create(SpaceXResponse.success(JSONObjectBuilder.create().put("action", CONFIRM).put("imagePath", path).build()).toJson()));
        finishLoading();
    }

    private void finishLoading() {
        // Defers finish by 50 ms through UIHandler instead of calling it directly.
        new UIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }
}
