/*
 * Robolectric tests that drive the camera and image jobs the way a web page would. openPage builds
 * a fresh engine with the camera and image registers and opens a window showing a web view page.
 * send pushes a protocol string through the page's JavaScript channel and answer reads the
 * callback that the page got back; request runs an API url through the web view client on a worker
 * thread while the main looper keeps turning. Camera tests chain opened, shoot and closed, which
 * share mStarted, so each closed must follow the opened of the same window. Image tests write PNGs
 * to the files dir and check the returned files' sizes and pixels.
 */
package com.wellero.vas.webcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rokejits.android.tool.utils.IOUtils;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.view.webview.BaseWebViewProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;
import com.wellero.vas.webcomponent.camera.CameraServiceRegister;
import com.wellero.vas.webcomponent.camera.R;
import com.wellero.vas.webcomponent.camera.activity.CameraProtocolActivity;
import com.wellero.vas.webcomponent.camera.activity.PreviewProtocolActivity;
import com.wellero.vas.webcomponent.camera.impl.DocumentCameraFragment;
import com.wellero.vas.webcomponent.camera.impl.PersonCameraFragment;
import com.wellero.vas.webcomponent.camera.overlay.PersonCameraOverlay;
import com.wellero.vas.webcomponent.camera.preview.CameraPreviewProtocolFragment;
import com.wellero.vas.webcomponent.camera.widget.CameraManager;
import com.wellero.vas.webcomponent.camera.widget.CameraView;
import com.wellero.vas.webcomponent.image.ImageProcessingServiceRegister;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * The camera and image jobs, started as a web page starts them: the camera protocol through the
 * web view's JavaScript channel, image requests through its API channel, with the engine holding
 * the camera and image registers. The shadow camera gets its preview frames from the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebComponentJobsTest {
    /**
     * Size of the synthetic preview frame built in shoot; a normal photo is expected back at
     * exactly this size.
     */
    private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480;
    private Application mApp;
    private BaseProtocolActivity mWindow;
    private PageFragment mPage;
    /**
     * Set by opened, and directly in the pausing test; closed reuses its intent so that the result
     * is delivered against the same request.
     */
    private ShadowActivity.IntentForResult mStarted;

    /** A web page screen, as the app's web view fragment is. */
    public static class PageFragment extends BaseWebViewProtocolFragment {
        /**
         * Builds a bare WebView in code and gives it the webview id from the hybridprotocol
         * resources.
         */
        @Override
        protected View onWebViewProtocolCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(getContext());
            webView.setId(com.wellero.vas.hybridprotocol.R.id.webview);
            return webView;
        }
    }

    @Before
    public void openPage() {
        // Clears the static engine so that newInstance starts from no engine in every test, with
        // only this test's registers.
        ProtocolEngine.self = null;
        mApp = RuntimeEnvironment.getApplication();
        ProtocolEngine.newInstance(mApp, new ProtocolEngineBuilder(new ProtocolEngineAdapter(
                new JSONProtocolManager(new TCCProtocolAdapter())))
                .addServiceRegister(CameraServiceRegister.class)
                .addServiceRegister(ImageProcessingServiceRegister.class));
        // The protocol replaces the window's view with PageFragment; setClass points the intent at
        // BaseProtocolActivity so Robolectric can build it.
        Intent intent = ProtocolFactory.getProtocolIntent(ProtocolBuilder.create().replaceView(PageFragment.class).build())
                .setClass(mApp, BaseProtocolActivity.class);
        mWindow = Robolectric.buildActivity(BaseProtocolActivity.class, intent).setup().get();
        // Runs the posted fragment work, so getLastChildView returns the attached page.
        idle();
        mPage = (PageFragment) mWindow.getLastChildView();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock; idleFor also
        // advances the clock, so delayed posts become due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page sends a protocol string through its JavaScript channel. */
    private void send(String protocol) {
        ((BaseWebViewProtocolFragment.JavascriptChannel) shadowOf(mPage.getWebView())
                .getJavascriptInterface(BaseWebViewProtocolFragment.JAVASCRIPT_INTERFACE)).sendProtocol(protocol);
        // Idles so the engine's handling and the callback evaluation queued on the main thread
        // both finish before answer reads the script.
        idle();
    }

    /** The response in the last callback that the page got. */
    private JSONObject answer() throws Exception {
        String script = shadowOf(mPage.getWebView()).getLastEvaluatedJavascript();
        // Cuts the JSON argument out of the last callback call: the start skips the 19 characters
        // of "onProtocolCallback(" and length - 1 drops the closing parenthesis, so
        // "…onProtocolCallback({…})" yields "{…}".
        JSONObject callback = new JSONObject(script.substring(script.lastIndexOf("onProtocolCallback(") + 19, script.length() - 1));
        // The request code 5 is the one cameraProtocol sets; resultCode 1 is expected even for
        // error answers, so status and message are read from data.
        assertEquals(5, callback.getInt("requestCode"));
        assertEquals(1, callback.getInt("resultCode"));
        return callback.getJSONObject("data");
    }

    /** The page loads an API url: the web view asks its client, on the web view's own thread. */
    private JSONObject request(String path, String... query) throws Exception {
        Uri.Builder builder = Uri.parse("http://cprm.example" + path).buildUpon();
        // Query items come as name/value pairs; an odd count makes query[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < query.length; i += 2) builder.appendQueryParameter(query[i], query[i + 1]);
        Uri uri = builder.build();
        WebView webView = mPage.getWebView();
        // The client is called off the main thread, as a real web view does; the anonymous request
        // supplies a GET with no headers.
        FutureTask<WebResourceResponse> load = new FutureTask<>(() ->
                shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
                    public Uri getUrl() { return uri; }
                    public boolean isForMainFrame() { return false; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return null; }
                }));
        new Thread(load).start();
        // Keeps the main looper running while waiting, so any work the client hands to the main
        // thread still runs; a bare load.get() would leave that work unrun.
        while (!load.isDone()) {
            idle();
            Thread.sleep(2);
        }
        WebResourceResponse response = load.get();
        JSONObject json = new JSONObject(IOUtils.readStringFromInputStream(response.getData()));
        // The status field in the body must equal the HTTP status code of the response.
        assertEquals(json.getInt("status"), response.getStatusCode());
        return json;
    }

    // ---- camera ----

    private static String cameraProtocol(String type, String preview) {
        // requestCode 5 is what answer checks; the title and button texts are what the overlay
        // comparison and press use, and preview "YES" sends the photo to the preview window.
        return JSONObjectBuilder.create().put("action", 265).put("type", 147456).put("requestCode", 5)
                .put("params", JSONObjectBuilder.create().put("type", type).put("title", "Your ID card")
                        .put("waterMask", "FOR CPRM ONLY").put("preview", preview)
                        .put("titleRetake", "Again").put("titleOk", "Use it").build()).build().toString();
    }

    /** The window that the page's window opened for a result. */
    private <T extends Activity> T opened(Class<T> windowClass) {
        // Robolectric only records the start, so the next activity started for result is taken
        // from the page's window and checked by class name.
        mStarted = shadowOf(mWindow).getNextStartedActivityForResult();
        assertEquals(windowClass.getName(), mStarted.intent.getComponent().getClassName());
        // Builds that window from the recorded intent, since nothing launches it automatically.
        T window = Robolectric.buildActivity(windowClass, mStarted.intent).setup().get();
        idle();
        return window;
    }

    /** The opened window has closed: the page's window gets its result. */
    private void closed(Activity window) {
        idle();
        assertTrue(window.isFinishing());
        // Hands the closed window's result code and intent back to the page's window, which then
        // answers the page.
        shadowOf(mWindow).receiveResult(mStarted.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        idle();
    }

    /** Waits out the camera's start, presses the shutter and gives the camera one grey frame. */
    private static void shoot(CameraProtocolActivity window) {
        // 200 ms covers the camera's set-up, which the pausing test shows runs 100 ms after the
        // camera opens.
        idleFor(200);
        Camera camera = ((CameraView) window.findViewById(R.id.camera_fragment_2_cameraview)).getCameraManager().getActiveCamera();
        window.findViewById(R.id.camera_fragment_2_btn_shutter).performClick();
        // A YUV 4:2:0 frame has width × height luma bytes plus half as many chroma bytes: 640 ×
        // 480 × 3 / 2 = 460,800.
        byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        // Luma 100 with neutral chroma 128 gives a flat grey whose red channel stays below the 120
        // threshold in brighterPixels.
        Arrays.fill(frame, 0, FRAME_WIDTH * FRAME_HEIGHT, (byte) 100);
        Arrays.fill(frame, FRAME_WIDTH * FRAME_HEIGHT, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Counts pixels with red above 120 in rows fromY up to toY (exclusive); on the grey frame only
     * drawn light pixels count.
     */
    private static int brighterPixels(Bitmap bitmap, int fromY, int toY) {
        int count = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (Color.red(bitmap.getPixel(x, y)) > 120) count++;
        }
        return count;
    }

    /** The photo of a success answer: a JPEG at imagePath, of the length given, watermarked at its bottom. */
    private static Bitmap photo(JSONObject answer) throws Exception {
        assertEquals(200, answer.getInt("status"));
        File file = new File(answer.getJSONObject("data").getString("imagePath"));
        // The length reported in the answer must match the file on disk byte for byte.
        assertEquals(file.length(), answer.getJSONObject("data").getLong("length"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which is enough to learn the MIME type without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int height = bitmap.getHeight();
        // More than 20 bright pixels in the bottom 25 rows and none in the top half place the mark
        // at the bottom only.
        assertTrue("watermark drawn", brighterPixels(bitmap, height - 25, height) > 20);
        assertEquals(0, brighterPixels(bitmap, 0, height / 2));
        return bitmap;
    }

    private static Bitmap draw(View view) {
        // Uses the view's laid-out size; a view of zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void normalPhotoShowsTheTitleAndReturnsTheWatermarkedFrame() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("normal", null));
        CameraProtocolActivity camera = opened(CameraProtocolActivity.class);
        assertTrue(camera.getLastChildView() instanceof PersonCameraFragment);
        ViewGroup body = camera.findViewById(R.id.camera_fragment_2_relativelayout_body);
        // The overlay is taken to be the body's last child.
        View overlay = body.getChildAt(body.getChildCount() - 1);
        // A second overlay with the same title and size is rendered, so sameAs compares the two
        // pixel by pixel.
        PersonCameraOverlay expected = new PersonCameraOverlay(camera);
        expected.setTitle("Your ID card");
        expected.layout(0, 0, overlay.getWidth(), overlay.getHeight());
        assertTrue(draw(overlay).sameAs(draw(expected)));

        shoot(camera);
        closed(camera);
        Bitmap photo = photo(answer());
        assertEquals(FRAME_WIDTH, photo.getWidth());
        assertEquals(FRAME_HEIGHT, photo.getHeight());
    }

    @Test
    public void cardPhotoIsCroppedToTheCardFrame() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("card", null));
        CameraProtocolActivity camera = opened(CameraProtocolActivity.class);
        assertTrue(camera.getLastChildView() instanceof DocumentCameraFragment);
        shoot(camera);
        closed(camera);
        Bitmap photo = photo(answer());
        assertTrue(photo.getWidth() < FRAME_WIDTH);
        // The width-to-height ratio must be within 0.02 of 428 / 270, about 1.585.
        assertEquals(428f / 270f, (float) photo.getWidth() / photo.getHeight(), 0.02f);
    }

    @Test
    public void unknownTypeRefusedPermissionAndLeavingTheCameraAnswerTheirErrors() throws Exception {
        send(cameraProtocol("video", null));
        // The unknown type is refused in the callback itself, with the offending value in the
        // message.
        assertEquals("Invalid parameter 'type' (video)", answer().getString("message"));

        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("normal", null));
        PermissionRequestActivity asking = opened(PermissionRequestActivity.class);
        // Feeds the permission window a denial as if the user had tapped it; the page then gets
        // status 403.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        closed(asking);
        assertEquals(403, answer().getInt("status"));

        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("normal", null));
        CameraProtocolActivity camera = opened(CameraProtocolActivity.class);
        // Backing out of the camera closes it without a photo, and the page gets status 499.
        camera.onBackPressed();
        closed(camera);
        assertEquals(499, answer().getInt("status"));
    }

    @Test
    public void pausingTheCameraBeforeItsSetUpReleasesItAndResumingOpensItAgain() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("normal", null));
        // Built through a controller rather than opened, so the test can pause and resume the
        // camera window.
        mStarted = shadowOf(mWindow).getNextStartedActivityForResult();
        ActivityController<CameraProtocolActivity> controller = Robolectric.buildActivity(CameraProtocolActivity.class, mStarted.intent).setup();
        idle();
        CameraManager manager = ((CameraView) controller.get().findViewById(R.id.camera_fragment_2_cameraview)).getCameraManager();
        assertNotNull(manager.getActiveCamera());
        // paused before the set-up that follows the camera's opening by 100 ms
        controller.pause();
        // 200 ms passes the 100 ms set-up point; after the early pause, no camera may stay active.
        idleFor(200);
        assertNull(manager.getActiveCamera());
        controller.resume();
        // 700 ms gives the resumed window time to reopen the camera.
        idleFor(700);
        assertNotNull(manager.getActiveCamera());
    }

    /** Presses the preview button with the given text; the preview closes 50 ms later. */
    private static void press(PreviewProtocolActivity preview, String text) {
        // Clicks every button in layout_bt whose text equals the given text; 60 ms then passes the
        // 50 ms close.
        ViewGroup buttons = preview.findViewById(R.id.layout_bt);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (text.equals(button.getText().toString())) button.performClick();
        }
        idleFor(60);
    }

    @Test
    public void previewRetakesThenConfirmsThePhoto() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        send(cameraProtocol("normal", "YES"));
        CameraProtocolActivity camera = opened(CameraProtocolActivity.class);
        shoot(camera);
        closed(camera);
        PreviewProtocolActivity preview = opened(PreviewProtocolActivity.class);
        ProtocolFragment shown = preview.getLastChildView();
        assertTrue(shown instanceof CameraPreviewProtocolFragment);
        // The preview gets the photo's path from its source protocol's data.
        String path = shown.getSourceProtocol().getData().getString("imagePath");
        assertTrue(new File(path).isFile());
        SubsamplingScaleImageView image = preview.findViewById(R.id.img_document);
        // Polls up to 500 times, 10 ms apart, until the image view has decoded the photo and
        // reports a source width.
        for (int i = 0; i < 500 && image.getSWidth() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(FRAME_WIDTH, image.getSWidth());

        press(preview, "Again");
        closed(preview);
        // Retake opens a new camera window, so the whole shoot-and-close cycle runs again.
        camera = opened(CameraProtocolActivity.class);
        shoot(camera);
        closed(camera);
        preview = opened(PreviewProtocolActivity.class);
        press(preview, "Use it");
        closed(preview);
        photo(answer());
        // After the retake the confirmed answer still names the first path, so the new photo
        // replaces the file at that path.
        assertEquals(path, answer().getJSONObject("data").getString("imagePath"));
    }

    // ---- image ----

    private String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(mApp.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private String image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(bitmap, name);
    }

    /**
     * Counts pixels that differ from color, scanning from row top to the bottom.
     */
    private static int countNot(Bitmap bitmap, int color, int top) {
        int count = 0;
        for (int y = top; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) != color) count++;
        }
        return count;
    }

    @Test
    public void mergeStacksImagesScaledToTheNarrowest() throws Exception {
        // Worked case: the 200 × 100 image is scaled to the narrower 100 width, becoming 100 × 50;
        // stacked on the 100 × 100 one it gives 100 × 150, red at y 25 and blue at y 100.
        String wide = image("wide.png", 200, 100, Color.RED);
        String narrow = image("narrow.png", 100, 100, Color.BLUE);
        JSONObject response = request("/microservice/image/merge",
                "imagePaths", new JSONArray().put(wide).put(narrow).toString());
        assertEquals(200, response.getInt("status"));
        Bitmap merged = BitmapFactory.decodeFile(response.getJSONObject("data").getString("imagePath"));
        assertEquals(100, merged.getWidth());
        assertEquals(150, merged.getHeight());
        assertEquals(Color.RED, merged.getPixel(50, 25));
        assertEquals(Color.BLUE, merged.getPixel(50, 100));

        // A missing input file in the merge list gives status 500.
        JSONObject missing = request("/microservice/image/merge",
                "imagePaths", new JSONArray().put(wide).put(new File(mApp.getFilesDir(), "none.png").getPath()).toString());
        assertEquals(500, missing.getInt("status"));
    }

    @Test
    public void watermarkDrawsTheTextOrAnswersBadRequest() throws Exception {
        String gray = image("gray.png", 300, 300, Color.DKGRAY);
        // Both watermark types are run over the same grey source at full opacity.
        for (String type : new String[]{"1", "2"}) {
            JSONObject response = request("/microservice/image/watermask",
                    "imagePath", gray, "waterMask", "CONFIDENTIAL", "type", type, "opacity", "100");
            assertEquals(200, response.getInt("status"));
            Bitmap marked = BitmapFactory.decodeFile(response.getJSONObject("data").getString("imagePath"));
            assertEquals(300, marked.getWidth());
            // type 2 writes along the bottom edge only
            assertTrue("text drawn for type " + type, countNot(marked, Color.DKGRAY, type.equals("2") ? 270 : 0) > 50);
        }
        // A missing file for the watermark gives 400 with a "File not found" message, not the 500
        // of merge.
        JSONObject missing = request("/microservice/image/watermask",
                "imagePath", new File(mApp.getFilesDir(), "none.png").getPath(), "waterMask", "X", "type", "1");
        assertEquals(400, missing.getInt("status"));
        assertTrue(missing.getString("message").startsWith("File not found"));
    }

    @Test
    public void anUnwritableTempFolderAnswersAnErrorInsteadOfAPath() throws Exception {
        String gray = image("gray.png", 100, 100, Color.DKGRAY);
        // The temp folder is replaced by a plain file at the same path, so writing output into it
        // fails; the assert also requires that the delete succeeded.
        File temp = new File(SpaceXFolder.getTempFolder(mApp));
        assertTrue(temp.delete() && temp.createNewFile());
        assertEquals(500, request("/microservice/image/watermask", "imagePath", gray, "waterMask", "X", "type", "1").getInt("status"));
        assertEquals(500, request("/microservice/image/merge", "imagePaths", new JSONArray().put(gray).toString()).getInt("status"));

        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        // Both camera types must answer 500 when the photo can't be written.
        for (String type : new String[]{"normal", "card"}) {
            send(cameraProtocol(type, null));
            CameraProtocolActivity camera = opened(CameraProtocolActivity.class);
            shoot(camera);
            closed(camera);
            assertEquals(500, answer().getInt("status"));
        }
    }

    @Test
    public void reduceFileSizeWritesAJpegWithinTheLimit() throws Exception {
        Bitmap noise = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // Seeded noise makes the run repeatable and compresses poorly, so the PNG is asserted to
        // exceed 150 KB before reducing.
        Random random = new Random(1);
        for (int y = 0; y < 500; y++) for (int x = 0; x < 500; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt());
        String source = save(noise, "noise.png");
        assertTrue(new File(source).length() > 150 * 1024);

        JSONObject response = request("/microservice/image/reduce/file-size", "imagePath", source, "fileSize", "150");
        assertEquals(200, response.getInt("status"));
        File reduced = new File(response.getJSONObject("data").getString("imagePath"));
        assertEquals(reduced.length(), response.getJSONObject("data").getLong("length"));
        // Integer division: 154,000 bytes gives 150 and passes, so the file may run up to 151 ×
        // 1024 - 1 bytes.
        assertTrue(reduced.length() / 1024 <= 150);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reduced.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The width stays 500, so the limit is met without shrinking the width.
        assertEquals(500, options.outWidth);

        // 99 KB is refused; the message gives 100 as the lowest allowed limit.
        JSONObject tooSmall = request("/microservice/image/reduce/file-size", "imagePath", source, "fileSize", "99");
        assertEquals("Invalid parameter 'fileSize' (Must be >= 100)", tooSmall.getString("message"));

        File text = new File(mApp.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // A text file can't be decoded as an image, so the reduce answers its generic failure
        // message.
        JSONObject notAnImage = request("/microservice/image/reduce/file-size", "imagePath", text.getPath(), "fileSize", "150");
        assertEquals("Can not reduce file size", notAnImage.getString("message"));
    }
}
