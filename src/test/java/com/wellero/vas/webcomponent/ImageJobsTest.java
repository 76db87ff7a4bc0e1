package com.wellero.vas.webcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;
import com.wellero.vas.webcomponent.image.ImageProcessingServiceRegister;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * The image API's jobs, sent as a web page sends them: a request through the web view's API
 * manager, which the engine fills from the image register.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {
    private Application mApp;
    private ApiComponentManager mManager;

    @Before
    public void startEngine() {
        ProtocolEngine.self = null;
        mApp = RuntimeEnvironment.getApplication();
        ProtocolEngine engine = ProtocolEngine.newInstance(mApp, new ProtocolEngineBuilder(
                new ProtocolEngineAdapter(new JSONProtocolManager(new TCCProtocolAdapter())))
                .addServiceRegister(ImageProcessingServiceRegister.class));
        mManager = new ApiComponentManager();
        mManager.init(mApp, engine);
        engine.registerApiComponent(mApp, mManager);
    }

    private JSONObject request(String path, String... query) throws Exception {
        Uri.Builder uri = Uri.parse("http://cprm.example" + path).buildUpon();
        for (int i = 0; i < query.length; i += 2) uri.appendQueryParameter(query[i], query[i + 1]);
        ApiResourceProtocolRequest request = new ApiResourceProtocolRequest(uri.build());
        assertTrue(mManager.handleRequest(request));
        assertTrue(request.waitForResponse(1000));
        JSONObject response = new JSONObject(request.getResponse());
        assertEquals(response.getInt("status"), request.getStatusCode());
        return response;
    }

    private String image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(mApp.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static int countNot(Bitmap bitmap, int color, int top) {
        int count = 0;
        for (int y = top; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) != color) count++;
        }
        return count;
    }

    @Test
    public void mergeStacksImagesScaledToTheNarrowest() throws Exception {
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
    }

    @Test
    public void watermarkDrawsTheTextOrAnswersBadRequest() throws Exception {
        String gray = image("gray.png", 300, 300, Color.DKGRAY);
        for (String type : new String[]{"1", "2"}) {
            JSONObject response = request("/microservice/image/watermask",
                    "imagePath", gray, "waterMask", "CONFIDENTIAL", "type", type, "opacity", "100");
            assertEquals(200, response.getInt("status"));
            Bitmap marked = BitmapFactory.decodeFile(response.getJSONObject("data").getString("imagePath"));
            assertEquals(300, marked.getWidth());
            assertTrue("text drawn for type " + type, countNot(marked, Color.DKGRAY, type.equals("2") ? 270 : 0) > 50);
        }
        JSONObject missing = request("/microservice/image/watermask",
                "imagePath", new File(mApp.getFilesDir(), "none.png").getPath(), "waterMask", "X", "type", "1");
        assertEquals(400, missing.getInt("status"));
        assertTrue(missing.getString("message").startsWith("File not found"));
    }

    @Test
    public void reduceFileSizeWritesAJpegWithinTheLimit() throws Exception {
        Bitmap noise = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 500; y++) for (int x = 0; x < 500; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt());
        File source = new File(mApp.getFilesDir(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(source.length() > 150 * 1024);

        JSONObject response = request("/microservice/image/reduce/file-size", "imagePath", source.getPath(), "fileSize", "150");
        assertEquals(200, response.getInt("status"));
        File reduced = new File(response.getJSONObject("data").getString("imagePath"));
        assertEquals(reduced.length(), response.getJSONObject("data").getLong("length"));
        assertTrue(reduced.length() / 1024 <= 150);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reduced.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(500, options.outWidth);

        JSONObject tooSmall = request("/microservice/image/reduce/file-size", "imagePath", source.getPath(), "fileSize", "99");
        assertEquals(400, tooSmall.getInt("status"));
        assertNotEquals(-1, tooSmall.getString("message").indexOf("fileSize"));
    }
}
