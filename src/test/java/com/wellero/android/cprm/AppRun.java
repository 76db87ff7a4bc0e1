package com.wellero.android.cprm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/**
 * Runs the app as Android would under Robolectric: the manifest's Application, started activities
 * followed one after another, the main looper's clock moved on so the timers run. Each screen
 * reached is kept (and printed) as its activity and visible texts.
 */
public class AppRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> screens = new ArrayList<>();
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public StandInServer server;

    /**
     * Restarts the Application on a fresh process state: the statics that a new process would not
     * hold (the engine, the session store, the container folders) are cleared first.
     */
    public AppRun() throws Exception {
        ProtocolEngine.self = null;
        clear(TCCDataCenter.class, "self");
        for (String name : new String[]{"CONTAINER_FOLDER", "TEMP_FOLDER", "APPLICATION_FOLDER"}) {
            clear(ContainerFolder.class, name);
        }
        app.onCreate();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The stand-in servers on 127.0.0.1, reached through the JVM's proxy settings. */
    public AppRun withServer() throws Exception {
        return withServer(new File("target/assets/bundles"));
    }

    /** The stand-in servers, the update server serving the files of the given folder. */
    public AppRun withServer(File updateFolder) throws Exception {
        return withServer(updateFolder, StandInServer.ACCESS_RULES);
    }

    /** The stand-in servers, the access-blocking service answering by the given rules file. */
    public AppRun withServer(File updateFolder, File accessRules) throws Exception {
        server = StandInServer.start(updateFolder, StandInServer.USERS, accessRules);
        server.setAsHttpProxy();
        return this;
    }

    /** Installs a Chrome of the given version as the system WebView provider. */
    public AppRun withChrome(String version) {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(chrome);
        return this;
    }

    public void stop() {
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.wellero.android.cprm.page.start.StartActivity");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        closeFinished();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle(100);
        record(controller.get());
        return controller.get();
    }

    /** Lets the clock run in 100 ms steps until the condition holds, following started activities. */
    public void runUntil(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            idle(100);
            closeFinished();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            }
            Thread.sleep(10);
        }
    }

    /** Finished activities go through pause, stop and destroy, as Android takes them down. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public Activity current() {
        return controllers.get(controllers.size() - 1).get();
    }

    /** The screen now: the activity and its visible texts. */
    public String describe(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + ":" + texts;
    }

    private void record(Activity activity) {
        String screen = describe(activity);
        screens.add(screen);
        System.out.println("[screen] " + screen);
    }

    public void recordNow() {
        record(current());
    }

    /** Appends the view's visible texts (an empty field's hint) as " [text]". */
    public static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text instanceof EditText ? text.getHint() : null;
            if (shown != null && shown.length() > 0) out.append(" [").append(shown).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
