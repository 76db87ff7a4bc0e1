/*
 * Drives the app's start path under Robolectric through AppRun. Each test builds a fresh run,
 * optionally with the local servers and a WebView provider package, starts the launcher or a
 * single activity, and lets the looper clock run until a screen or an alert appears. It then
 * checks the order of recorded screens, how the dialogs behave, and the files the update
 * installed. All tests share the mRun field, which the @After method stops so that servers and
 * proxy properties do not carry over to the next test.
 */
package com.wellero.android.cprm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellero.vas.component.container.ContainerFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start path, launched as Android launches it. Run alone, the first test is the app's
 * start command (README): it prints each screen and saves the last one as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private AppRun mRun;

    /**
     * Runs after every test, failed ones included; mRun is still null when a test fails before
     * building its run, hence the check.
     */
    @After
    public void stop() {
        if (mRun != null) mRun.stop();
    }

    /**
     * Matches the start of describe's "SimpleName: [text] ..." string, so only the current
     * activity's class name decides it, whatever its texts.
     */
    private boolean on(String screenStart) {
        return mRun.describe(mRun.current()).startsWith(screenStart);
    }

    @Test
    public void startGoesFromSplashThroughTheConfigUpdateToTheLoginPage() throws Exception {
        // Uses the default bundle folder and access rules; the provider package is needed, because
        // without it the splash stops at an install prompt.
        mRun = new AppRun().withServer().withChrome("120.0.6099.144");
        // Granted before launch so that the start path already finds the permission held.
        shadowOf(mRun.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        mRun.launch();
        // Up to 300 steps of 100 ms looper time; the "Log in" text tells the login screen apart
        // from the earlier MainProtocolActivity on the path.
        mRun.runUntil(() -> on("MainProtocolActivity") && mRun.describe(mRun.current()).contains("Log in"), 30);
        // start records an activity right after it starts, before its page loads; this call adds
        // the screen with the login fields, which is the last MainProtocolActivity in the expected
        // path.
        mRun.recordNow();
        AppRun.savePng(mRun.current(), new File("target/start-screen.png"));

        StringBuilder path = new StringBuilder();
        // Keeps only the class name before ':' of each recorded screen, each followed by a space,
        // which is why the expected string ends in a space.
        for (String screen : mRun.screens) path.append(screen, 0, screen.indexOf(':')).append(' ');
        assertEquals("StartActivity MainProtocolActivity AccessBlockingActivity StartActivity"
                + " ConfigUpdateActivity MainProtocolActivity MainProtocolActivity ", path.toString());
        // Controller index 2 is the third started activity, AccessBlockingActivity in the path
        // above; it must have finished rather than stay under the later screens.
        assertTrue(mRun.controllers.get(2).get().isFinishing());
        String login = mRun.screens.get(mRun.screens.size() - 1);
        // Texts are matched in collect's " [text]" form; the whole screen string is the failure
        // message.
        assertTrue(login, login.contains("[User name]") && login.contains("[Password]") && login.contains("[Log in]")
                && login.contains("[V.1.0.0]"));
        assertFalse(TCCDataCenter.getInstance().getUDID().isEmpty());
        File apps = ContainerFolder.getApplicationFolderAsFile(mRun.app);
        // Both bundles must have been unpacked into the application folder by the config update.
        assertTrue(new File(apps, "tcc-native-config/config.json").isFile());
        assertTrue(new File(apps, "cprm-launcher/index.html").isFile());
    }

    @Test
    public void aVersionTheAccessRulesHoldTooOldGoesFromTheAccessCheckToTheConfigUpdate() throws Exception {
        // A rules file written for this test and deleted when the JVM exits; with it the access
        // check must reject the installed version.
        File rules = File.createTempFile("access-rules", ".properties");
        rules.deleteOnExit();
        Files.write(rules.toPath(), "cprm.android=10.0\n".getBytes(StandardCharsets.UTF_8));
        mRun = new AppRun().withServer(new File("target/assets/bundles"), rules).withChrome("120.0.6099.144");
        shadowOf(mRun.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        mRun.launch();
        // runUntil stops as soon as ConfigUpdateActivity is the current activity.
        mRun.runUntil(() -> on("ConfigUpdateActivity"), 30);
        StringBuilder path = new StringBuilder();
        for (String screen : mRun.screens) path.append(screen, 0, screen.indexOf(':')).append(' ');
        // Unlike the first test, the access check leads straight to the config update, with no
        // second StartActivity.
        assertEquals("StartActivity MainProtocolActivity AccessBlockingActivity ConfigUpdateActivity ", path.toString());
        assertTrue(mRun.controllers.get(2).get().isFinishing());
    }

    @Test
    public void withoutAnAcceptableWebViewTheSplashAsksToInstallIt() throws Exception {
        // No provider package is installed and no server is started, so the splash finds no
        // acceptable WebView.
        mRun = new AppRun();
        shadowOf(mRun.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = mRun.launch();
        mRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        splash = mRun.current();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The prompt cannot be dismissed, so its positive button is the only way on.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);

        // The click must start a VIEW intent whose data names the provider package, and it must
        // finish the splash.
        Intent store = shadowOf(mRun.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.android.chrome"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUnreachableUpdateServerEndsInTheFailAlertWhichRetriesOrQuits() throws Exception {
        // The provider is installed but no server runs, so only the unreachable update server
        // stops the start.
        mRun = new AppRun().withChrome("120.0.6099.144");
        // Started directly, so the splash and the access check are skipped.
        Activity update = mRun.start(new Intent().setClassName(mRun.app,
                "com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity"));
        mRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(fail);

        // Clears the latest dialog, so the null check below sees only alerts raised after the
        // retry.
        ShadowAlertDialog.reset();
        // The servers come up before retry is clicked, so the retried update succeeds and finishes
        // the activity without another alert.
        mRun.withServer();
        fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mRun.runUntil(() -> update.isFinishing(), 20);
        assertTrue(update.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Stops the servers and clears the proxy properties before the second attempt.
        mRun.stop();
        Activity again = mRun.start(new Intent().setClassName(mRun.app,
                "com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity"));
        // Points the proxy at port 1 on the loopback address, where the update request is expected
        // to fail again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        mRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
        // The negative button quits, which must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(100);
        assertTrue(again.isFinishing());
    }
}
