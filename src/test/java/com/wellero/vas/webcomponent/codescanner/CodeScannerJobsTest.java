package com.wellero.vas.webcomponent.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wellero.android.pacpre.barcodemutitrack.InLineCodeScannerActivity;
import com.wellero.android.pacpre.barcodemutitrack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The code scanner jobs on a device whose back camera (sensor turned 90 degrees, 320x240 preview)
 * is Robolectric's shadow camera, fed with preview frames that show codes made with ZXing. The
 * display has the preview's aspect ratio, as the scanners expect. Robolectric's legacy graphics
 * (the native ones have no Linux Arm build) keep image sizes but draw no pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h427dp")
public class CodeScannerJobsTest {
    private static final String EAN = "5901234123457";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The device makes the scanner's preview surface; returns the camera that the scanner opened on it. */
    static Camera openCamera(Activity scanner) {
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCameraSource"), "mCamera");
    }

    /** Feeds the camera an NV21 preview frame showing the code upright in its middle. */
    static void show(Camera camera, String text, BarcodeFormat format, int codeWidth, int codeHeight) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix code = new MultiFormatWriter().encode(text, format, codeWidth, codeHeight);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int left = (h - code.getWidth()) / 2, top = (w - code.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ux = h - 1 - y - left, uy = x - top;
                boolean black = ux >= 0 && uy >= 0 && ux < code.getWidth() && uy < code.getHeight() && code.get(ux, uy);
                nv21[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The size of a saved image, as "WxH". */
    static String imageSize(String path) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(path));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void inLineBarcodeScannerReturnsTheCodeAndItsCroppedImage() throws Exception {
        Activity scanner = Robolectric.buildActivity(InLineCodeScannerActivity.class,
                InLineCodeScannerActivity.createScanBarcode(mApp, mApp.getCacheDir().getPath())).setup().get();
        show(openCamera(scanner), EAN, BarcodeFormat.EAN_13, 200, 60);
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals(EAN, result.getStringExtra("data"));
        assertTrue(result.getStringExtra("imagePath").startsWith(mApp.getCacheDir().getPath() + "/code_"));
        // The scan frame (300x150 dp) cropped from the frame (240 pixels across 320 dp).
        assertEquals("225x113", imageSize(result.getStringExtra("imagePath")));
    }

    @Test
    public void inLineQRCodeScannerTogglesTheTorchAndReturnsTheCode() throws Exception {
        Activity scanner = Robolectric.buildActivity(InLineCodeScannerActivity.class,
                InLineCodeScannerActivity.createScanQRCode(mApp, mApp.getCacheDir().getPath())).setup().get();
        Camera camera = openCamera(scanner);
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        scanner.findViewById(R.id.bt_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.bt_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        show(camera, "https://cprm.example/item/42", BarcodeFormat.QR_CODE, 150, 150);
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("https://cprm.example/item/42", result.getStringExtra("data"));
        assertEquals("180x181", imageSize(result.getStringExtra("imagePath")));
    }
}
