/*
 * Base camera screen that shows the live preview in landscape, sizes it to fit the screen, and
 * passes frames and button presses to a CameraPresenter supplied by a subclass. initPresenter
 * takes the presenter from onInitCameraPresenter, and onResume hands control to the presenter,
 * which is expected to call openCamera to start the CameraView. When the view reports
 * onInitCameraSuccess, init runs 100 ms later: it picks a flash mode, hooks autofocus, scales the
 * layout, records the sizes, calls presenter.initCamera and then starts sending preview frames to
 * the presenter. The shutter goes to presenter.onTakePicture; takePicture turns one frame into a
 * Bitmap for presenter.onGetPicture.
 */
package com.wellero.vas.webcomponent.camera;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.os.UIHandler;
import com.rokejitsx.android.tool.logviewer.xlog.XLog;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;
import com.wellero.vas.webcomponent.camera.overlay.CameraOverlay;
import com.wellero.vas.webcomponent.camera.overlay.ICameraOverlay;
import com.wellero.vas.webcomponent.camera.widget.AutoFocusManager;
import com.wellero.vas.webcomponent.camera.widget.CameraManager;
import com.wellero.vas.webcomponent.camera.widget.CameraSetting;
import com.wellero.vas.webcomponent.camera.widget.CameraUtils;
import com.wellero.vas.webcomponent.camera.widget.CameraView;

import java.util.Collection;

/**
 * Base camera screen. It owns the camera view, the shutter and flash buttons, and the overlay.
 * Subclasses supply the presenter and may replace the overlay. The camera is torn down on pause
 * once it has opened, even before init has run.
 */
public abstract class CameraFragment extends ProtocolFragment implements
        ICameraView, CameraView.OnCameraViewListener, View.OnClickListener {

    /**
     * Set in initPresenter and used by every callback below, so it must exist before onResume.
     */
    private CameraPresenter mCameraPresenter;

    private ViewGroup mCameraLayout;
    private CameraView mCameraView;

    private View mShutterLayout;
    private ImageButton mShutterButton;
    private ImageButton mFlashButton;

    private ICameraOverlay mCameraOverlay;

    /**
     * Scale from camera resolution to screen size, set by initCameraView and returned by
     * getViewScale.
     */
    private float mScale;
    /**
     * Size in pixels the camera layout was set to after scaling, while mPreviewSize holds the
     * camera's preview size before scaling.
     */
    private Point mCameraSize = new Point();
    private Point mPreviewSize = new Point();

    private boolean mFinishInit = false;

    /**
     * Flash mode used when the flash is turned on; FLASH_MODE_OFF here means the device offers no
     * usable flash, and the flash button stays hidden.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * True until the first onResume, which is the only one that calls the presenter without a
     * delay.
     */
    private boolean mIsFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The CameraSetting singleton is created only if it does not exist yet.
        if (CameraSetting.getInstance() == null) {
            CameraSetting.newInstance(getActivity());
        }
        View view = inflater.inflate(R.layout.camera_fragment_2, container, false);

        mCameraLayout = (ViewGroup) view.findViewById(R.id.camera_fragment_2_relativelayout_body);
        mShutterLayout = view.findViewById(R.id.camera_fragment_2_shutter_layout);

        mCameraView = (CameraView) view.findViewById(R.id.camera_fragment_2_cameraview);

        mCameraOverlay = initCameraOverlay(mCameraLayout);

        mShutterButton = (ImageButton) view.findViewById(R.id.camera_fragment_2_btn_shutter);
        mFlashButton = (ImageButton) view.findViewById(R.id.camera_fragment_2_btn_flash);
        // Hidden until init finds a supported flash mode.
        mFlashButton.setVisibility(View.GONE);

        mCameraView.getCameraManager().getCameraConfigurationManager().setMaxPreviewPixels(1440000);

        mShutterButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);

        // Makes this fragment receive onInitCameraSuccess and onInitCameraFailed from the view.
        mCameraView.setOnCameraViewManager(this);

        return view;
    }

    /**
     * Default overlay drawn over the camera layout; subclasses may override this to add and return
     * their own.
     */
    protected ICameraOverlay initCameraOverlay(ViewGroup cameraLayout) {
        CameraOverlay cameraOverlay = new CameraOverlay(getActivity());
        cameraLayout.addView(cameraOverlay);

        return cameraOverlay;
    }

    @Override
    protected ProtocolPresenter initPresenter() {
        mCameraPresenter = onInitCameraPresenter();
        return mCameraPresenter;
    }

    protected abstract CameraPresenter onInitCameraPresenter();

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Resets both views to full size because initCameraView shrinks the camera layout to the
        // scaled preview; the next init measures the full area again.
        ViewGroup.LayoutParams cameraLayoutParams = mCameraLayout.getLayoutParams();
        cameraLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cameraLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mCameraLayout.setLayoutParams(cameraLayoutParams);

        ViewGroup.LayoutParams cameraViewParams = mCameraView.getLayoutParams();
        cameraViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cameraViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mCameraView.setLayoutParams(cameraViewParams);

        // The first resume calls the presenter at once; later resumes wait 500 ms first.
        if (mIsFirst) {
            mIsFirst = false;
            mCameraPresenter.onResume();
        } else {
            new UIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCameraPresenter.onResume();
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        // Before the camera has opened there is nothing to undo. The callback is cleared first so
        // that no frames reach the presenter during stop.
        if (mFinishInit) {
            Camera camera = mCameraView.getCameraManager().getActiveCamera();
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
            mCameraView.stopPreview();
            mCameraView.onPause();
        }
        mCameraPresenter.onPause();
        super.onPause();
    }

    @Override
    public void openCamera() {
        // Starts the camera view, which reports back through onInitCameraSuccess or
        // onInitCameraFailed.
        mCameraView.onResume();
    }

    @Override
    public int getOffset() {
        // Returns twice the flash button's width. While the button is GONE it has no measured
        // width, so it is measured with at most 1000 px each way; e.g. 48 px gives 96.
        int width = mFlashButton.getMeasuredWidth();
        if (width <= 0) {
            mFlashButton.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
            width = mFlashButton.getMeasuredWidth();
        }
        return width * 2;
    }

    @Override
    public void takePicture() {
        // The photo comes as a preview frame, turned into a Bitmap in onGetFrame.
        mCameraView.takePhoto(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                CameraFragment.this.onGetFrame(data, camera);
            }
        });
    }

    @Override
    public Bitmap getBitmapFromData(byte[] data, Camera camera) {
        return CameraUtils.convertToJpeg(data, mCameraView, camera);
    }

    protected void onGetFrame(byte[] data, Camera camera) {
        Bitmap bitmap = getBitmapFromData(data, camera);
        // A null or zero-size bitmap is dropped, and the presenter gets no picture for that frame.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            mCameraPresenter.onGetPicture(bitmap);
        }
    }

    @Override
    public void setTitleCamera(String title) {
        mCameraOverlay.setTitle(title);
        mCameraOverlay.invalidate();
    }

    @Override
    public void setGuideWithRotation(int width, int height, int rotation) {
        mCameraOverlay.setRotation(rotation);
        mCameraOverlay.setFrame(width, height);
        mCameraOverlay.invalidate();

        rotateButton(mShutterButton, rotation);
        rotateButton(mFlashButton, rotation);
    }

    /**
     * Rotates the icon about the centre of its drawable bounds; the MATRIX scale type is needed
     * for setImageMatrix to take effect.
     */
    private void rotateButton(ImageButton button, int rotation) {
        Drawable drawable = button.getDrawable();
        Rect bounds = drawable.getBounds();
        Matrix matrix = new Matrix();
        button.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(rotation, bounds.width() / 2, bounds.height() / 2);
        button.setImageMatrix(matrix);
    }

    @Override
    public Point getCameraSize() {
        return mCameraSize;
    }

    @Override
    public Point getPreviewSize() {
        return mPreviewSize;
    }

    @Override
    public void hideShutter() {
        mShutterLayout.setVisibility(View.GONE);
    }

    @Override
    public float getViewScale() {
        return mScale;
    }

    /**
     * A failed camera init is only logged, and the screen shows no error.
     */
    @Override
    public void onInitCameraFailed(String throwable) {
        Log.e("onInitCameraFailed = " + throwable);
    }

    @Override
    public void onInitCameraSuccess(CameraManager cameraManager) {
        // The camera is open from here on, so a pause within the 100 ms before init releases it.
        mFinishInit = true;
        new UIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 100);
    }

    private void init() {
        CameraManager cameraManager = mCameraView.getCameraManager();
        Camera camera = cameraManager.getActiveCamera();
        // Without an active camera (released by a pause before this ran) nothing is set up.
        if (camera != null) {
            // The preview size is read before initCameraView so it can be stored in mPreviewSize
            // afterwards.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Only torch mode is asked for; a camera without it gets FLASH_MODE_OFF, and the flash
            // is treated as unsupported.
            mFlashMode = findSettableFlashMode(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH);

            boolean hasAutoFocus = CameraUtils.isSupportAutoFocus(getActivity());
            boolean hasFlash = isSupportFlashMode();

            if (hasAutoFocus) {
                cameraManager.registerAutoFocusListener(new AutoFocusManager.OnAutoFocusListener() {
                    @Override
                    public void onStartAutoFocus(PointF point) {
                        mCameraPresenter.onStartAutoFocus();
                    }

                    @Override
                    public void onAutoFocus(boolean isSuccess) {
                        mCameraPresenter.onAutoFocus(isSuccess);
                    }
                });
            }

            if (hasFlash) {
                mFlashButton.setVisibility(View.VISIBLE);
            } else {
                mFlashButton.setVisibility(View.GONE);
            }

            // The scale and both sizes are set before presenter.initCamera, so the presenter can
            // read them through getViewScale, getCameraSize and getPreviewSize.
            mScale = initCameraView();

            mPreviewSize.x = size.width;
            mPreviewSize.y = size.height;

            mCameraPresenter.initCamera();

            Camera activeCamera = mCameraView.getCameraManager().getActiveCamera();
            // Installed last so frames reach the presenter only after its initCamera; onPause
            // clears this callback before stopping the preview.
            activeCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    mCameraPresenter.onPreviewFrame(data, camera);
                }
            });
        }
    }

    /**
     * Returns null when there is no camera manager or no active camera.
     */
    private Camera.Parameters getCurrentParameters() {
        CameraManager cameraManager = mCameraView.getCameraManager();
        if (cameraManager != null) {
            Camera camera = cameraManager.getActiveCamera();
            if (camera != null) {
                return camera.getParameters();
            }
        }
        return null;
    }

    private boolean isSupportFlashMode() {
        return !Camera.Parameters.FLASH_MODE_OFF.equals(mFlashMode);
    }

    /**
     * The flash counts as on only when the camera's current mode equals the chosen mode; without
     * parameters it reads as off.
     */
    private boolean isFlashOn() {
        if (isSupportFlashMode()) {
            Camera.Parameters params = getCurrentParameters();
            String flashMode = null;
            if (params != null) {
                flashMode = params.getFlashMode();
            }
            return mFlashMode.equals(flashMode);
        }
        return false;
    }

    /**
     * Switches between off and the chosen mode, swaps the icon, and applies the change with
     * setParameters.
     */
    private void toggleFlash() {
        if (isSupportFlashMode()) {
            Camera.Parameters params = getCurrentParameters();

            if (params != null) {
                if (isFlashOn()) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashButton.setImageResource(R.drawable.ic_flash);
                } else {
                    params.setFlashMode(mFlashMode);
                    mFlashButton.setImageResource(R.drawable.ic_flash_open);
                }
                mCameraView.getCameraManager().getActiveCamera().setParameters(params);
            }
        }
    }

    /**
     * Returns the first desired mode the camera supports, in the order given; null lists or no
     * match give FLASH_MODE_OFF.
     */
    private String findSettableFlashMode(Collection<String> supportedFlashModes, String... desiredFlashModes) {
        String desiredFlashMode;
        if (supportedFlashModes != null && desiredFlashModes != null) {
            for (int i = 0; i < desiredFlashModes.length; ++i) {
                desiredFlashMode = desiredFlashModes[i];
                if (supportedFlashModes.contains(desiredFlashMode)) {
                    return desiredFlashMode;
                }
            }
        }

        return Camera.Parameters.FLASH_MODE_OFF;
    }

    /**
     * Fits the camera resolution into the measured layout while keeping its aspect ratio. E.g.
     * 1920x1080 in a 1280x800 layout: width scale 0.667, height scale 0.741, the smaller is used,
     * and the result is 1280x720.
     */
    private float initCameraView() {
        CameraManager cameraManager = mCameraView.getCameraManager();

        ViewGroup.LayoutParams layoutParams = mCameraLayout.getLayoutParams();

        Point resolution = cameraManager.getCameraConfigurationManager().getCameraResolution();

        int screenWidth = mCameraLayout.getMeasuredWidth();
        int screenHeight = mCameraLayout.getMeasuredHeight();

        int cameraWidth = resolution.x;
        int cameraHeight = resolution.y;

        // In portrait the camera's long side is vertical, so width and height are swapped before
        // scaling.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraWidth = resolution.y;
            cameraHeight = resolution.x;
        }

        XLog.e("Bug 1", "cameraWidth = " + cameraWidth);
        XLog.e("Bug 1", "cameraHeight = " + cameraHeight);

        float scale = getScale(cameraWidth, screenWidth, cameraHeight, screenHeight);
        XLog.e("Bug 1", "scale = " + scale);

        int newWidth = (int) (cameraWidth * scale);
        int newHeight = (int) (cameraHeight * scale);

        // The scaled size becomes the layout size and is also stored in mCameraSize for
        // getCameraSize.
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;

        mCameraSize.x = newWidth;
        mCameraSize.y = newHeight;

        XLog.e("Bug 1", "mCameraSize.x = " + mCameraSize.x);
        XLog.e("Bug 1", "mCameraSize.y = " + mCameraSize.y);

        mCameraLayout.setLayoutParams(layoutParams);

        return scale;
    }

    @Override
    public void onClick(View v) {
        // The shutter goes to the presenter, and the flash button toggles the flash here.
        if (v.equals(mShutterButton)) {
            mCameraPresenter.onTakePicture();
        } else if (v.equals(mFlashButton)) {
            toggleFlash();
        }
    }

    /**
     * 计算缩放比例
     */
    private float getScale(int width, int realWidth, int height, int realHeight) {
        float scale;

        // The smaller ratio is taken so both sides fit inside the real size; the other side ends
        // up smaller than its limit.
        float widthScale = (float) realWidth / width;
        float heightScale = (float) realHeight / height;

        if (widthScale < heightScale)
            scale = widthScale;
        else
            scale = heightScale;
        return scale;
    }
}
