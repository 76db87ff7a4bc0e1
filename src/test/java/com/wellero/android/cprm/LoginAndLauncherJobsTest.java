/*
 * Covers login, the stored session, the launcher web page and the host callbacks that page uses,
 * reaching each page the way a user would. loginPage starts ConfigUpdateActivity and waits for
 * LoginFragment, logIn types into the fields and clicks, and launcherPage logs in with the dealer
 * account. Sign-in calls are observed through a default CookieHandler that records each request
 * made to the sign-in host. Page requests go to the WebView client on a worker thread while the
 * main looper is advanced, and permission prompts are answered by building the permission screen
 * from the requested intent. mRun is created on demand unless a test first builds it with its own
 * update folder.
 */
package com.wellero.android.cprm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import com.rokejits.android.tool.utils.IOUtils;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.android.cprm.hybrid.TCCWebViewProtocolFragment;
import com.wellero.android.cprm.model.repository.executor.GetHeaderRepositoryImpl;
import com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity;
import com.wellero.android.cprm.page.launcher.LauncherProtocolActivity;
import com.wellero.android.cprm.page.login.LoginFragment;
import com.wellero.android.cprm.page.main.MainProtocolActivity;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.component.container.ContainerProtocolBuilder;
import com.wellero.vas.hybridprotocol.ui.view.webview.BaseWebViewProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Login, the stored session, the launcher page and what its page calls, each started as the user
 * starts it: the login page reached through the config update, fields typed and buttons clicked,
 * the page's requests and protocols sent through the web view host's own channels, with the
 * stand-in sign-in, profile and update servers up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginAndLauncherJobsTest {
    /**
     * Built by loginPage when a test has not already made its own run.
     */
    private AppRun mRun;

    @After
    public void stop() {
        // Also removes the recording CookieHandler, which signInRequests installs process-wide.
        if (mRun != null) mRun.stop();
        CookieHandler.setDefault(null);
    }

    /** The sign-in requests made from now on, by their X-OpenAM-Username header (null in a form login). */
    private static List<String> signInRequests() {
        // Filled by the handler below as requests go out, so callers read it only after the calls
        // they make.
        List<String> users = new ArrayList<>();
        // HttpURLConnection asks the default CookieHandler for cookies of every request, passing
        // the request headers, which makes it a hook on outgoing calls.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Only the sign-in host counts; a request without the username header adds null.
                if (uri.getHost().equals("sso.example")) {
                    users.add(headers.containsKey("X-OpenAM-Username") ? headers.get("X-OpenAM-Username").get(0) : null);
                }
                // No cookies are supplied, and put ignores the responses, so no cookie is kept
                // through this handler.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        return users;
    }

    /** The config update installs the bundles, then the login page opens (no session stored). */
    private Activity loginPage() throws Exception {
        // Reuses a run a test built itself, for example with its own update folder; otherwise
        // builds one with the default servers.
        if (mRun == null) mRun = new AppRun().withServer();
        // Starts the config update directly, so the splash and the access check are skipped.
        mRun.start(new Intent(mRun.app, ConfigUpdateActivity.class));
        mRun.runUntil(() -> child() instanceof LoginFragment, 30);
        // Fails here, with a clear cause, when the 30 seconds run out.
        assertTrue(child() instanceof LoginFragment);
        return mRun.current();
    }

    private Object child() {
        // current() fails on an empty controller list, so null is used until an activity has
        // started.
        Activity activity = mRun.controllers.isEmpty() ? null : mRun.current();
        // Only protocol activities have a last child view; any other activity gives null, which
        // fails every instanceof check.
        return activity instanceof BaseProtocolActivity ? ((BaseProtocolActivity) activity).getLastChildView() : null;
    }

    private void logIn(String user, String password) {
        // Acts on the latest started activity, so it must be called while the login page is
        // current.
        Activity login = mRun.current();
        ((EditText) login.findViewById(R.id.login_layout_edittext_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_layout_edittext_password)).setText(password);
        login.findViewById(R.id.login_layout_button_login_btn).performClick();
        // Runs only 100 ms of main-thread work; a server answer needs runUntil afterwards.
        AppRun.idle(100);
    }

    private TCCWebViewProtocolFragment launcherPage() throws Exception {
        // Goes through the config update unless the login page is already showing.
        if (mRun == null || !(child() instanceof LoginFragment)) loginPage();
        // The same dealer account that the login test shows the sign-in server accepting.
        logIn("dealer0001", "dealer-pass");
        mRun.runUntil(() -> child() instanceof TCCWebViewProtocolFragment, 20);
        return (TCCWebViewProtocolFragment) child();
    }

    /** The message of the alert on screen, or null. */
    private static String alert() {
        // Only an alert that is still showing counts; ProgressDialog extends AlertDialog, so
        // loading dialogs are left out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** The page requests a path of its own origin; the web view client answers it. */
    private JSONObject pageRequest(WebView web, String path) throws Exception {
        Uri url = Uri.parse("file://" + path);
        // A plain GET request with no headers, not for the main frame, with no redirect and no
        // gesture.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // The client runs on its own thread while this thread keeps idling the main looper, so
        // work the client posts to the main thread can run.
        FutureTask<WebResourceResponse> call = new FutureTask<>(() -> shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request));
        new Thread(call).start();
        // At most 500 rounds of 10 ms looper time and 2 ms real time; if the call has not finished
        // by then, call.get blocks until it does.
        for (int i = 0; i < 500 && !call.isDone(); i++) {
            AppRun.idle(10);
            Thread.sleep(2);
        }
        // The intercepted response body is parsed as JSON, since tests read its status and data
        // fields.
        return new JSONObject(IOUtils.readStringFromInputStream(call.get().getData()));
    }

    /**
     * Sends a protocol string the way the page's script does, through the interface the fragment
     * registered on its WebView.
     */
    private static void pageSends(TCCWebViewProtocolFragment page, String protocol) {
        ((BaseWebViewProtocolFragment.JavascriptChannel) shadowOf(page.getWebView())
                .getJavascriptInterface(BaseWebViewProtocolFragment.JAVASCRIPT_INTERFACE)).sendProtocol(protocol);
        AppRun.idle(100);
    }

    /** The window asked for a permission; the user grants it on the permission screen. */
    private void grant(String permission) {
        // Lets the window start the permission screen first.
        AppRun.idle(100);
        Activity window = mRun.current();
        // Intents started for result before the permission screen's are passed over.
        ShadowActivity.IntentForResult asked = shadowOf(window).getNextStartedActivityForResult();
        while (asked.intent.getComponent() == null
                || !asked.intent.getComponent().getClassName().equals(PermissionRequestActivity.class.getName())) {
            asked = shadowOf(window).getNextStartedActivityForResult();
        }
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, asked.intent).setup().get();
        // The screen must have asked Android for exactly this permission as its first one.
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Also granted to the app, so later permission checks find it held.
        shadowOf(mRun.app).grantPermissions(permission);
        // The user's answer goes to the screen, which sets its result from it.
        screen.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen's result is handed back to the window that asked, as onActivityResult would
        // deliver it.
        shadowOf(window).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(100);
    }

    @Test
    public void loginWarnsWithoutCallingTheServerThenLogsInAgainstTheSignInService() throws Exception {
        loginPage();
        // Recording starts only once the login page is up.
        List<String> signIns = signInRequests();
        logIn("", "secret123");
        assertEquals("Please enter your user name.", alert());
        logIn("123456789", "secret123");
        // Nine characters fail; only 8 or 10 are allowed.
        assertEquals("The user name must have 8 or 10 characters.", alert());
        logIn("12345678", "");
        assertEquals("Please enter your password.", alert());
        // None of the three input checks reached the sign-in host.
        assertTrue(signIns.isEmpty());

        logIn("12345678", "wrong");
        // A wrong password does reach the server; this waits for its answer's alert.
        mRun.runUntil(() -> alert() != null && alert().contains("incorrect"), 20);
        assertEquals("The user name or password is incorrect.", alert());
        assertFalse(TCCDataCenter.getInstance().isLogin());

        logIn("dealer0001", "dealer-pass");
        mRun.runUntil(() -> mRun.current() instanceof LauncherProtocolActivity, 20);
        assertTrue(mRun.current() instanceof LauncherProtocolActivity);
        TCCDataCenter session = TCCDataCenter.getInstance();
        assertTrue(session.isLogin());
        assertEquals("dealer0001", session.getUserName());
        assertEquals(AccountType.Dealer, session.getAccountType());
        assertEquals("dealer0001", session.getHeader().getJSONObject("User").getString("UserName"));
        assertEquals("dealer-pass", session.getPassword());
        // Two form logins, the wrong one and the right one, each recorded as null because neither
        // sends the username header.
        assertEquals(Arrays.asList(null, null), signIns);
    }

    @Test
    public void withTheNewSignInTheHeaderLoginIsUsed() throws Exception {
        loginPage();
        File config = new File(ContainerFolder.getApplicationFolderAsFile(mRun.app), "tcc-native-config/config.json");
        String json = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        // Turns the new sign-in on in the installed config before login; the replace needs the
        // exact spacing used in config.json.
        Files.write(config.toPath(), json.replace("\"use_new_sso\": false", "\"use_new_sso\": true").getBytes("UTF-8"));
        List<String> signIns = signInRequests();

        logIn("12345678", "secret123");
        mRun.runUntil(() -> mRun.current() instanceof LauncherProtocolActivity, 20);
        assertTrue(mRun.current() instanceof LauncherProtocolActivity);
        assertTrue(TCCDataCenter.getInstance().isLogin());
        // A single request, carrying the user name in its header.
        assertEquals(Collections.singletonList("12345678"), signIns);
    }

    @Test
    public void nextStartWithASavedTokenChecksItAgainBeforeTheLauncherPage() throws Exception {
        launcherPage();
        // Empties the saved header, so the next start must fetch it again with the saved token.
        TCCDataCenter.getInstance().setHeader(new JSONObject());

        AppRun first = mRun;
        // A new AppRun acts as the next process start: its constructor clears the statics, while
        // the login saved by the first run is what this start reads.
        mRun = new AppRun().withChrome("120.0.6099.144");
        // Keeps the first run's servers; their proxy properties are still set, so withServer is
        // not called again.
        mRun.server = first.server;
        shadowOf(mRun.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mRun.launch();
        mRun.runUntil(() -> mRun.current() instanceof LauncherProtocolActivity, 30);
        // The path must pass BeforeLoginActivity, where the saved token is checked.
        assertTrue(mRun.screens.toString(), mRun.screens.toString().contains("BeforeLoginActivity"));
        assertTrue(mRun.current() instanceof LauncherProtocolActivity);
        // The header must have been fetched again for the saved user.
        assertEquals("dealer0001", TCCDataCenter.getInstance().getHeader().getJSONObject("User").getString("UserName"));

        // a header asked for before another token's is still asked with its own token
        GetHeaderRepositoryImpl headers = new GetHeaderRepositoryImpl(mRun.app);
        // Two header requests with different tokens are made one after the other; the first is
        // subscribed only after the second exists and must still be answered for its own token.
        Single<JSONObjectBuilder> asked = headers.getHeader(TCCDataCenter.getInstance().getToken(), AccountType.Dealer);
        headers.getHeader("a-token-the-server-never-issued", AccountType.Dealer);
        TestObserver<JSONObjectBuilder> header = asked.test();
        mRun.runUntil(() -> header.valueCount() + header.errorCount() > 0, 10);
        assertEquals("dealer0001", header.values().get(0).getJSONObject("User").getString("UserName"));

        // With a token the server never issued, the config update must end on the login page.
        TCCDataCenter.getInstance().setToken("a-token-the-server-never-issued");
        mRun.start(new Intent(mRun.app, ConfigUpdateActivity.class));
        mRun.runUntil(() -> child() instanceof LoginFragment, 30);
        assertTrue(child() instanceof LoginFragment);
    }

    @Test
    public void loginLinksOpenTheBrowserAtTheConfigUrlsAndTheEyeShowsThePassword() throws Exception {
        Activity login = loginPage();
        int[] links = {R.id.login_layout_textview_forgot_password, R.id.login_layout_textview_change_password,
                R.id.login_layout_textview_first_use};
        String[] urls = {"http://sso.example/reset-password", "http://sso.example/change-password", "http://sso.example/first-use"};
        // Each link must open a VIEW intent at the matching URL from the config.
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent browser = shadowOf(mRun.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(urls[i], browser.getDataString());
        }

        EditText password = login.findViewById(R.id.login_layout_edittext_password);
        // Masked input is the text class plus the password variation; the eye toggle removes the
        // variation and then puts it back.
        int masked = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(masked, password.getInputType());
        login.findViewById(R.id.passwordToggle).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.passwordToggle).performClick();
        assertEquals(masked, password.getInputType());
    }

    @Test
    public void launcherPageShowsTheInstalledWebAppWithoutTitleAndKeepsBack() throws Exception {
        TCCWebViewProtocolFragment page = launcherPage();
        String index = new File(ContainerFolder.getApplicationFolderAsFile(mRun.app), "cprm-launcher/index.html").getPath();
        // The page must load the installed launcher index from the application folder.
        assertEquals("file://" + index, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertFalse(page.getView().findViewById(R.id.titleView).isShown());

        Activity launcher = mRun.current();
        // Back is kept by the launcher, which must not finish.
        launcher.onBackPressed();
        AppRun.idle(100);
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void pageAsksForTheProfileAndLogsOutThroughTheMicroserviceApi() throws Exception {
        TCCWebViewProtocolFragment page = launcherPage();
        // The client answers this path itself with the session's account type, portal URL and
        // header.
        JSONObject profile = pageRequest(page.getWebView(), "/microservice/profile");
        assertEquals(profile.toString(), 200, profile.getInt("status"));
        assertEquals("Dealer", profile.getJSONObject("data").getString("type"));
        assertEquals("http://portal-two.example/", profile.getJSONObject("data").getString("url"));
        assertEquals("dealer0001", profile.getJSONObject("data").getJSONObject("header").getJSONObject("User").getString("UserName"));

        Activity launcher = mRun.current();
        // Logout must clear the session, finish the launcher and return to the login page.
        assertEquals(200, pageRequest(page.getWebView(), "/microservice/logout").getInt("status"));
        assertFalse(TCCDataCenter.getInstance().isLogin());
        assertTrue(launcher.isFinishing());
        mRun.runUntil(() -> child() instanceof LoginFragment, 10);
        assertTrue(child() instanceof LoginFragment);
        // the saved password goes with the session
        assertEquals("", ((EditText) mRun.current().findViewById(R.id.login_layout_edittext_password)).getText().toString());
    }

    @Test
    public void pageFinishingOnALogoutUrlOrAnXxoGotoUrlLogsOut() throws Exception {
        String[] urls = {"http://sso.example/logout?user=dealer0001", "http://sso.example/login?goto=http%3A%2F%2Fportal-two.example"};
        for (String url : urls) {
            // A fresh login each round, because the previous round logged out.
            WebView web = launcherPage().getWebView();
            // A sign-in page that finishes loading must leave the session in place.
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://sso.example/login");
            assertTrue(TCCDataCenter.getInstance().isLogin());

            Activity launcher = mRun.current();
            // A logout URL, or a login URL with a goto parameter, must end the session.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertFalse(url, TCCDataCenter.getInstance().isLogin());
            assertTrue(launcher.isFinishing());
            mRun.runUntil(() -> child() instanceof LoginFragment, 10);
            assertTrue(child() instanceof LoginFragment);
        }
    }

    @Test
    public void geolocationPromptAsksForTheLocationPermissionAndAnswersTheWebView() throws Exception {
        TCCWebViewProtocolFragment page = launcherPage();
        List<Object> answers = new ArrayList<>();
        // The callback records the origin and the answer; nothing may be answered before the
        // permission is granted.
        shadowOf(page.getWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("file://",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        assertTrue(answers.isEmpty());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("[file:// true]", answers.toString());
    }

    @Test
    public void dataImageDownloadIsSavedAsPngAndShownThroughTheFileProtocol() throws Exception {
        // as on a device, the public Download folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TCCWebViewProtocolFragment page = launcherPage();
        // A 2x2 PNG, sent as a base64 data URL.
        android.graphics.Bitmap dot = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // a data url without data, or with broken base64, saves nothing
        for (String empty : new String[]{"data:image/png;base64,A", "data:image/png;base64"}) {
            shadowOf(page.getWebView()).getDownloadListener().onDownloadStart(empty, "", "", "image/png", 0);
            // Each download asks for storage permission before it saves, so each one is granted on
            // the permission screen.
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        shadowOf(page.getWebView()).getDownloadListener().onDownloadStart(dataUrl, "", "", "image/png", 0);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent view = shadowOf(mRun.app).getNextStartedActivity();
        // Skips other started intents; a chooser carries the view intent in EXTRA_INTENT.
        while (!Intent.ACTION_VIEW.equals(view.getAction()) && !Intent.ACTION_CHOOSER.equals(view.getAction())) {
            view = shadowOf(mRun.app).getNextStartedActivity();
        }
        if (Intent.ACTION_CHOOSER.equals(view.getAction())) view = view.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.wellero.android.app.cprm.fileprovider/external/"));
        // The file name is download_ followed by digits, with the png extension.
        assertTrue(uri.getLastPathSegment().matches("download_\\d+\\.png"));
        byte[] saved = new byte[4];
        // Reads the first four bytes; a PNG file starts with one byte followed by the letters PNG.
        mRun.app.getContentResolver().openInputStream(uri).read(saved);
        assertEquals("PNG", new String(saved, 1, 3, "US-ASCII"));
    }

    @Test
    public void containerUpdateShowsTheBlockingLoadingDialogWithItsPercentUntilItEnds() throws Exception {
        // Copies the bundles into a temporary folder, so the test can change a file's date without
        // touching target/assets.
        File published = Files.createTempDirectory("update-server").toFile();
        for (File bundle : new File("target/assets/bundles").listFiles()) {
            Files.copy(bundle.toPath(), new File(published, bundle.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        mRun = new AppRun().withServer(published);
        TCCWebViewProtocolFragment page = launcherPage();
        // a newer launcher is published
        new File(published, "cprm-launcher.zip.enc").setLastModified(System.currentTimeMillis() + 86400000L);

        // Asks the host, as the page would, to update the launcher app from the update server.
        pageSends(page, ContainerProtocolBuilder.create().updateApplication("http://update-server.example/resources/ui/cprm-launcher.zip.enc").build());
        // Waits until the loading dialog has been hidden again.
        mRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Updating...", shadowOf(loading).getMessage());
        // The progress must have reached 100 before the dialog closed.
        assertEquals(100, loading.getProgress());
        assertFalse(shadowOf(loading).isCancelable());
        assertFalse(loading.isShowing());

        // An update of a file the server does not hold must still show a loading dialog and close
        // it.
        pageSends(page, ContainerProtocolBuilder.create().updateApplication("http://update-server.example/resources/ui/none.zip.enc").build());
        mRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);
        ProgressDialog again = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Each update must show a new dialog rather than reuse the old one.
        assertTrue(again != loading);
        assertFalse(again.isShowing());
    }

    @Test
    public void uncaughtExceptionSchedulesTheCrashMailThenGoesOnToThePreviousHandler() throws Exception {
        // Kept so it can be restored in finally, because the app installs its own handler on
        // create.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Set before AppRun, so the handler that the app installs on create takes this one as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            mRun = new AppRun();
            Throwable crash = new IllegalStateException("page crashed");
            // Calls the app's handler directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mRun.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
            // The crash mail is scheduled for a later time rather than sent at once.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Intent chooser = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"crash.reports@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: page crashed"));
            // The crash must reach the previous handler exactly once, as the same object.
            assertEquals(1, passedOn.size());
            assertEquals(crash, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
