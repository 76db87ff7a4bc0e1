/*
 * Drives the code scanner services end to end under Robolectric. setUp builds a fresh protocol
 * engine with the scanner register and a window holding a page fragment, then installs one back
 * camera and grants camera permission. Each job test sends a request through the page web view's
 * client on a background thread and waits for the window to start a screen for a result. It builds
 * that screen, paints ZXing codes into NV21 preview frames for its camera, and hands the screen's
 * result back so the pending request completes. The in-line scanner tests build
 * InLineCodeScannerActivity directly and read its result intent.
 */
package com.wellero.vas.webcomponent.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rokejits.android.tool.utils.IOUtils;
import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.android.cprm.AppRun;
import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.android.pacpre.barcodemutitrack.InLineCodeScannerActivity;
import com.wellero.android.pacpre.barcodemutitrack.MyBarcodeDetector;
import com.wellero.android.pacpre.barcodemutitrack.R;
import com.wellero.android.pacpre.barcodemutitrack.ui.camera.GraphicOverlay;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.hybridprotocol.ProtocolWindowJobsTest.PageFragment;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;
import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;
import com.wellero.vas.webcomponent.codescanner.activity.BarcodeCaptureContinuousActivity;
import com.wellero.vas.webcomponent.codescanner.activity.BarcodeCaptureNewButtonActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The code scanner jobs, started as a web page starts them: requests through the page's API channel
 * to the engine that the app's register set up; the scanners that open are launched with the
 * intents that the window started. The scanners run on a device whose back camera (sensor turned 90 degrees, 320x240 preview)
 * is Robolectric's shadow camera, fed with preview frames that show codes made with ZXing. The
 * display has the preview's aspect ratio, as the scanners expect. Robolectric's legacy graphics
 * (the native ones have no Linux Arm build) keep image sizes but draw no pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h427dp")
public class CodeScannerJobsTest {
    /**
     * Encoded as EAN-13 by the barcode tests and expected back unchanged as the scanned result.
     */
    private static final String EAN = "5901234123457";
    private Application mApp;
    private BaseProtocolActivity mWindow;
    /**
     * The last start-for-result request that started() took from the window; returnResult()
     * answers that same request's intent, so for each screen started() must come before
     * returnResult().
     */
    private ShadowActivity.IntentForResult mStarted;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Cleared so that newInstance below runs with no engine left over from an earlier test.
        ProtocolEngine.self = null;
        // The engine gets the scanner service register, which answers the
        // /microservice/code_scanner/ paths that the tests request.
        ProtocolEngine.newInstance(mApp, new ProtocolEngineBuilder(new ProtocolEngineAdapter(
                new JSONProtocolManager(new TCCProtocolAdapter()))).addServiceRegister(CodeScannerServiceRegister.class));
        // setup() takes the window through create, start and resume, so the page fragment and its
        // web view exist before request() looks them up.
        mWindow = Robolectric.buildActivity(BaseProtocolActivity.class, ProtocolFactory.getProtocolIntent(ProtocolBuilder.create()
                .replaceView(PageFragment.class).build()).setClass(mApp, BaseProtocolActivity.class)).setup().get();
        // The shadow camera's info is static, so it is cleared before the single back camera is
        // added at id 0 with its sensor turned 90 degrees.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Granted for every test; the denial test revokes it itself.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Polls the condition, idling the main looper between tries so that posted UI work and results
     * run, and sleeping 5 ms so that background threads can progress. It fails with "timed out"
     * after 10 seconds; a condition that is already true returns at once without idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The page requests the path through its web view's API channel, on the web view's thread. */
    private Future<WebResourceResponse> request(String path) {
        // The window's last child view must be the page fragment that replaceView set up, or the
        // cast fails.
        WebView webView = ((PageFragment) mWindow.getLastChildView()).getWebView();
        // The proxy answers every method of the request with the same Uri, so the interception
        // path can only call methods that return a Uri, such as getUrl().
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("http://cprm.example" + path));
        // The call does not finish until the scanner's result reaches the window, so it runs on
        // its own executor to leave the test thread free to drive the scanner.
        return Executors.newSingleThreadExecutor().submit(() -> shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request));
    }

    /** The response that the page got: its body, with the HTTP status checked against the body's. */
    private static JSONObject answer(Future<WebResourceResponse> request) throws Exception {
        // Waits while idling the looper, because finishing the response can need main-thread work.
        waitFor(request::isDone);
        WebResourceResponse response = request.get();
        JSONObject body = new JSONObject(IOUtils.readStringFromInputStream(response.getData()));
        // Checking the HTTP status against the body's status here lets callers check only the
        // body.
        assertEquals(body.getInt("status"), response.getStatusCode());
        return body;
    }

    /** Starts the screen that the window was asked to start for a result. */
    private <T extends Activity> T started(Class<T> screen) throws Exception {
        // getNextStartedActivityForResult takes each request off the shadow's queue, so every call
        // gets the next one; the assignment inside the condition keeps it for returnResult.
        waitFor(() -> (mStarted = shadowOf(mWindow).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), mStarted.intent.getComponent().getClassName());
        // The screen is built from the very intent that the window sent, so the extras the service
        // put in it reach the screen.
        return Robolectric.buildActivity(screen, mStarted.intent).setup().get();
    }

    /** The finished screen's result reaches the window. */
    private void returnResult(Activity screen) throws Exception {
        // The screen sets its result as it finishes; waiting for isFinishing ensures that the
        // result code and intent are set before they are passed on.
        waitFor(screen::isFinishing);
        // Passing the original intent matches the result to the window's pending request, as
        // onActivityResult would be called on a device.
        shadowOf(mWindow).receiveResult(mStarted.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The device makes the scanner's preview surface; returns the camera that the scanner opened on it. */
    static Camera openCamera(Activity scanner) {
        // The preview container's first child is taken as the SurfaceView.
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The shadow holder creates no surface by itself, so each registered callback is told
        // surfaceCreated, which is when the scanner opens its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Runs the main-thread work that the camera start posted before the camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera sits two private fields deep: the scanner's mCameraSource, then its mCamera;
        // renaming either one breaks this lookup.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCameraSource"), "mCamera");
    }

    /** Feeds the camera an NV21 preview frame showing the code upright in its middle. */
    static void show(Camera camera, String text, BarcodeFormat format, int codeWidth, int codeHeight) throws Exception {
        show(camera, text, format, codeWidth, codeHeight, 0);
    }

    /** Feeds a frame showing the code upright, raised by the given pixels from the middle. */
    static void show(Camera camera, String text, BarcodeFormat format, int codeWidth, int codeHeight, int raise) throws Exception {
        // The frame takes the camera's preview size: with the 320x240 preview, w = 320 and h =
        // 240.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix code = new MultiFormatWriter().encode(text, format, codeWidth, codeHeight);
        // NV21 holds a w*h luma plane, then interleaved chroma at a quarter of the resolution
        // (w*h/2 bytes); for 320x240 that is 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Chroma bytes of 128 mean no colour, so the frame is grey; every luma byte is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        // The sensor is turned 90 degrees, so the code is centred in an upright image that is h
        // wide and w high. For a 150x150 matrix, left = (240-150)/2 = 45 and top = (320-150)/2 =
        // 85; raise lowers top, which lifts the code.
        int left = (h - code.getWidth()) / 2, top = (w - code.getHeight()) / 2 - raise;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps a sensor pixel to the upright image: the upright column runs against sensor
                // rows and the upright row follows sensor columns, so sensor pixel (x = top, y =
                // h-1-left) is the code's module (0, 0).
                int ux = h - 1 - y - left, uy = x - top;
                // Pixels outside the matrix stay white, which gives the code the quiet zone around
                // it that detection needs.
                boolean black = ux >= 0 && uy >= 0 && ux < code.getWidth() && uy < code.getHeight() && code.get(ux, uy);
                nv21[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        // The shadow hands the bytes to the preview callback that the scanner's camera source
        // registered, as one frame.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The size of a saved image, as "WxH". */
    static String imageSize(String path) throws Exception {
        // Decoding keeps the image size under the legacy graphics, so only the size is checked,
        // not the pixels.
        byte[] png = Files.readAllBytes(Paths.get(path));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void statusTellsWhetherTheDeviceCanScan() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        assertEquals(200, answer(request("/microservice/code_scanner/status")).getInt("status"));
        // Turning autofocus off, with the camera still present, is enough for the service to
        // answer 405.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, false);
        JSONObject unsupported = answer(request("/microservice/code_scanner/status"));
        assertEquals(405, unsupported.getInt("status"));
        assertEquals("not support scan code", unsupported.getString("message"));
    }

    @Test
    public void qrCodeAndBarcodeScansAnswerTheCodeAndItsImage() throws Exception {
        // custom_title becomes the scanner's toolbar title, as asserted below.
        Future<WebResourceResponse> qr = request("/microservice/code_scanner/qrcode?custom_title=Ticket");
        Activity scanner = started(BarcodeCaptureNewButtonActivity.class);
        assertEquals("Ticket", ((TextView) scanner.findViewById(R.id.txt_title_toolbar)).getText().toString());
        show(openCamera(scanner), "TICKET-0042", BarcodeFormat.QR_CODE, 150, 150);
        returnResult(scanner);
        JSONObject data = answer(qr).getJSONObject("data");
        assertEquals("TICKET-0042", data.getString("result"));
        // The in-line QR scanner below saves an image of this same size.
        assertEquals("180x181", imageSize(data.getString("imagePath")));

        // %20 is decoded, so the label shows with a space.
        Future<WebResourceResponse> barcode = request("/microservice/code_scanner/barcode?barcodeLabel=Box%20label");
        scanner = started(BarcodeCaptureNewButtonActivity.class);
        assertEquals("Box label", ((TextView) scanner.findViewById(R.id.barcodeLabelText)).getText().toString());
        show(openCamera(scanner), EAN, BarcodeFormat.EAN_13, 200, 60);
        returnResult(scanner);
        data = answer(barcode).getJSONObject("data");
        assertEquals(EAN, data.getString("result"));
        // Barcode images go into the temp folder with a barcode_ prefix.
        assertTrue(data.getString("imagePath").startsWith(SpaceXFolder.getTempFolder(mApp) + "/barcode_"));
        // The 300x150 dp scan frame at 240/320 = 0.75 pixels per dp is 225x112.5, rounded to
        // 225x113.
        assertEquals("225x113", imageSize(data.getString("imagePath")));
    }

    @Test
    public void leavingTheScannerCancelsAndARefusedCameraIsDenied() throws Exception {
        Future<WebResourceResponse> barcode = request("/microservice/code_scanner/barcode");
        Activity scanner = started(BarcodeCaptureNewButtonActivity.class);
        // Backing out finishes the scanner with no code, and the service answers 499.
        scanner.onBackPressed();
        returnResult(scanner);
        assertEquals(499, answer(barcode).getInt("status"));

        // With the camera permission denied, the service starts the permission screen instead of a
        // scanner.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        Future<WebResourceResponse> qr = request("/microservice/code_scanner/qrcode");
        PermissionRequestActivity asked = started(PermissionRequestActivity.class);
        // Delivers a refusal to the permission screen, which then finishes; the service then
        // answers 403.
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        returnResult(asked);
        assertEquals(403, answer(qr).getInt("status"));
    }

    @Test
    public void manualScanAnswersTheTypedCode() throws Exception {
        // label becomes the input's hint and buttonLabel the send button's text, as the asserts
        // below check.
        Future<WebResourceResponse> manual = request("/microservice/code_scanner/barcode/manual?label=Code&buttonLabel=Send");
        Activity scanner = started(BarcodeCaptureNewButtonActivity.class);
        EditText input = (EditText) scanner.findViewById(com.wellero.vas.webcomponent.codescanner.R.id.input_barcode);
        assertEquals("Code", input.getHint().toString());
        input.setText("TYPED-77");
        Button send = (Button) scanner.findViewById(com.wellero.vas.webcomponent.codescanner.R.id.bt_input_barcode);
        assertEquals("Send", send.getText().toString());
        // Send finishes the scanner with the typed text; no image is taken, so imagePath is null
        // in the answer.
        send.performClick();
        returnResult(scanner);
        JSONObject data = answer(manual).getJSONObject("data");
        assertEquals("TYPED-77", data.getString("result"));
        assertTrue(data.isNull("imagePath"));
    }

    /** The scanner's dialog with the message, once it shows. */
    private static AlertDialog dialog(String message) throws Exception {
        // Only an AlertDialog that is showing and has exactly this message satisfies the wait; an
        // older dialog with another message does not.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Shows the code, then a blank frame; returns once the scanner has taken the blank one, so the code's frame is done. */
    private static void showAndWait(Activity scanner, Camera camera, String text) throws Exception {
        // The detector's getFrame gives the last frame it took, and comparing references shows
        // when a new one was taken.
        MyBarcodeDetector detector = ReflectionHelpers.getField(scanner, "mMyBarcodeDetector");
        Frame before = detector.getFrame();
        show(camera, text, BarcodeFormat.CODE_128, 150, 60);
        waitFor(() -> detector.getFrame() != before);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame of zero bytes, which shows no code.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(blank);
        // The frame's grayscale data is the very array passed in, so this identity check shows
        // that the blank frame was taken after the code's frame.
        waitFor(() -> detector.getFrame().getGrayscaleImageData().array() == blank);
        // Runs the main-thread work, such as a dialog, that the code's frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void continuousScanAddsEachNewCodeOnceAndSavesTheList() throws Exception {
        // The scan list is JSON in the query: A-100 is not yet scanned, and B-200 is marked
        // scanned with "y".
        Future<WebResourceResponse> continuous = request("/microservice/code_scanner/barcode/continuous?scanList="
                + Uri.encode("[{\"code\":\"A-100\"},{\"code\":\"B-200\",\"scanned\":\"y\"}]"));
        Activity scanner = started(BarcodeCaptureContinuousActivity.class);
        RecyclerView list = scanner.findViewById(com.wellero.vas.webcomponent.codescanner.R.id.list);
        Camera camera = openCamera(scanner);
        // B-200 was scanned before; its dialog keeps scanning off past the resume's 3 seconds
        show(camera, "B-200", BarcodeFormat.CODE_128, 150, 60);
        AlertDialog duplicate = dialog("This code has already been scanned.");
        // Moves the clock past the 3-second resume; only the open dialog still keeps scanning off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the duplicate dialog is open, showing B-200 again must bring no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        showAndWait(scanner, camera, "B-200");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Dismissing the dialog lets scanning go on; the idle below runs the dismissal.
        duplicate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        show(camera, "A-100", BarcodeFormat.CODE_128, 150, 60);
        // A-100 is in the list but not scanned, so it is added with no dialog.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // scanning goes on 3 seconds after a code is added
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        show(camera, "A-100", BarcodeFormat.CODE_128, 150, 60);
        // A-100 now counts as scanned, so showing it again opens the duplicate dialog.
        dialog("This code has already been scanned.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's dismissal, which lets scanning go on, runs on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        show(camera, "C-300", BarcodeFormat.CODE_128, 150, 60);
        // A code that is not in the list asks before it is added; confirming makes it the second
        // item.
        dialog("C-300 is not in the list. Add it?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Save finishes the scanner with the added codes.
        scanner.findViewById(com.wellero.vas.webcomponent.codescanner.R.id.saveButton).performClick();
        returnResult(scanner);
        // The data is an array of the added codes, newest first; B-200, which was scanned before,
        // is not in it.
        JSONArray results = answer(continuous).getJSONArray("data");
        assertEquals(2, results.length());
        assertEquals("C-300", results.getJSONObject(0).getString("result"));
        assertEquals("A-100", results.getJSONObject(1).getString("result"));
        // Each added code's image is saved to a file.
        assertTrue(new File(results.getJSONObject(1).getString("imagePath")).isFile());
    }

    @Test
    public void inLineBarcodeScannerReturnsTheCodeAndItsCroppedImage() throws Exception {
        // Built directly rather than through the service; the cache dir given here is where the
        // scanner saves images.
        Activity scanner = Robolectric.buildActivity(InLineCodeScannerActivity.class,
                InLineCodeScannerActivity.createScanBarcode(mApp, mApp.getCacheDir().getPath())).setup().get();
        show(openCamera(scanner), EAN, BarcodeFormat.EAN_13, 200, 60);
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        // The result code is RESULT_CANCELED, while the intent still carries the code and its
        // image path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals(EAN, result.getStringExtra("data"));
        // In-line scans save images with a code_ prefix in the folder given at creation.
        assertTrue(result.getStringExtra("imagePath").startsWith(mApp.getCacheDir().getPath() + "/code_"));
        // The scan frame (300x150 dp) cropped from the frame (240 pixels across 320 dp).
        assertEquals("225x113", imageSize(result.getStringExtra("imagePath")));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void inLineBarcodeScannerOnADisplayOfAnotherShapeTakesOnlyABarcodeAcrossItsFrame() throws Exception {
        // A 320x470 dp display does not have the preview's 4:3 shape, which at 320 dp wide gives
        // 426.67, about 427 dp, as in the class's default.
        Activity scanner = Robolectric.buildActivity(InLineCodeScannerActivity.class,
                InLineCodeScannerActivity.createScanBarcode(mApp, mApp.getCacheDir().getPath())).setup().get();
        GraphicOverlay<?> overlay = scanner.findViewById(R.id.graphicOverlay);
        StringBuilder title = new StringBuilder();
        AppRun.collect(scanner.findViewById(R.id.toolbar), title);
        assertEquals(" [Scan barcode]", title.toString());
        Camera camera = openCamera(scanner);
        // Raised 100 pixels, the barcode is detected, so the overlay gets a graphic, but the
        // scanner must not finish, since the code is not across its frame on this display.
        show(camera, EAN, BarcodeFormat.EAN_13, 200, 60, 100);
        waitFor(() -> !overlay.mGraphics.isEmpty());
        // Runs any finish that the detection posted before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());

        // Centred, the same code lies across the frame, and the scanner finishes.
        show(camera, EAN, BarcodeFormat.EAN_13, 200, 60);
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(EAN, result.getStringExtra("data"));
        assertTrue(new File(result.getStringExtra("imagePath")).isFile());
    }

    @Test
    public void inLineQRCodeScannerTogglesTheTorchAndReturnsTheCode() throws Exception {
        Activity scanner = Robolectric.buildActivity(InLineCodeScannerActivity.class,
                InLineCodeScannerActivity.createScanQRCode(mApp, mApp.getCacheDir().getPath())).setup().get();
        Camera camera = openCamera(scanner);
        // Torch support is declared on the opened camera's parameters before the flash button is
        // used.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // Each click flips the flash mode between torch and off.
        scanner.findViewById(R.id.bt_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.bt_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // The QR text comes back unchanged in the data extra.
        show(camera, "https://cprm.example/item/42", BarcodeFormat.QR_CODE, 150, 150);
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("https://cprm.example/item/42", result.getStringExtra("data"));
        assertEquals("180x181", imageSize(result.getStringExtra("imagePath")));
    }
}
