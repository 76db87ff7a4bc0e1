/*
 * Drives BaseProtocolActivity windows built by Robolectric from protocol intents, with an engine
 * that has the app's protocol adapter, its file provider and the dialog register. Pages are
 * PageFragment instances. send hands a protocol string to the web view's JavaScript interface
 * object, as page script would, and callback parses the last JavaScript the web view evaluated to
 * read the answer. slot finds title bar children by their RelativeLayout rule, and click presses
 * them. The main looper is idled after each action so posted work finishes before any assertion.
 */
package com.wellero.vas.hybridprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.android.cprm.hybrid.TCCProtocolFileProvider;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolTitleLayout;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolTitleView;
import com.wellero.vas.hybridprotocol.ui.view.webview.BaseWebViewProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;
import com.wellero.vas.webcomponent.dialog.DialogServiceRegister;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Protocol windows, activity requests, dialogs and file Uris, through an engine started as the
 * Application starts it and windows launched by intent. Pages send their protocols through the
 * web view's JavaScript channel and get their callbacks back in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolWindowJobsTest {
    private Application mApp;

    /** A web page screen with a title bar, as the app's web view fragment has. */
    public static class PageFragment extends BaseWebViewProtocolFragment {
        /**
         * Set in onWebViewProtocolCreateView and returned by getProtocolTitleView, so title
         * protocols sent to this page act on this bar; tests read its slots directly.
         */
        ProtocolTitleLayout mTitle;

        @Override
        protected View onWebViewProtocolCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title bar goes first, then a web view carrying the id R.id.webview, both stacked
            // in a LinearLayout.
            LinearLayout root = new LinearLayout(getContext());
            root.addView(mTitle = new ProtocolTitleLayout(getContext()));
            WebView webView = new WebView(getContext());
            webView.setId(R.id.webview);
            root.addView(webView);
            return root;
        }

        @Override
        public ProtocolTitleView getProtocolTitleView() {
            return mTitle;
        }
    }

    @Before
    public void startEngine() {
        // Resets the static engine instance, so each test builds its own engine.
        ProtocolEngine.self = null;
        mApp = RuntimeEnvironment.getApplication();
        // The file provider lets createFileUri produce content Uris, and the dialog register
        // handles the alert, progress, loading and action sheet protocols.
        ProtocolEngine.newInstance(mApp, new ProtocolEngineBuilder(new ProtocolEngineAdapter(
                new JSONProtocolManager(new TCCProtocolAdapter())).setProtocolFileProvider(new TCCProtocolFileProvider(mApp)))
                .addServiceRegister(DialogServiceRegister.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pushPage(int rightAction) {
        // Pushes a new PageFragment with the given rightAction. Tests pass 268, 0 and 267 and
        // check what the title bar's slots then do.
        return ProtocolBuilder.create().push().type("view").putParam("viewClass", PageFragment.class.getName())
                .putParam("rightAction", rightAction).build();
    }

    private static BaseProtocolActivity window(Intent intent) {
        // setup runs the activity up to resumed; the idle that follows lets the window's pending
        // work, such as showing its first page, complete.
        BaseProtocolActivity window = Robolectric.buildActivity(BaseProtocolActivity.class, intent).setup().get();
        idle();
        return window;
    }

    private static BaseProtocolActivity pageWindow() {
        // The replaceView protocol becomes an intent, and setClass points it at
        // BaseProtocolActivity inside the app.
        return window(ProtocolFactory.getProtocolIntent(ProtocolBuilder.create().replaceView(PageFragment.class).build())
                .setClass(RuntimeEnvironment.getApplication(), BaseProtocolActivity.class));
    }

    private static PageFragment page(BaseProtocolActivity window) {
        // The top page of the window's stack; the cast holds because only PageFragment screens are
        // ever shown.
        return (PageFragment) window.getLastChildView();
    }

    /** The page sends a protocol string through its JavaScript channel. */
    private static void send(PageFragment page, String protocol) {
        ((BaseWebViewProtocolFragment.JavascriptChannel) shadowOf(page.getWebView())
                .getJavascriptInterface(BaseWebViewProtocolFragment.JAVASCRIPT_INTERFACE)).sendProtocol(protocol);
        // Idling here lets the protocol's effects finish before the caller asserts.
        idle();
    }

    /** The last callback that the page got. */
    private static JSONObject callback(PageFragment page) throws Exception {
        // Only the last evaluated script is read, so a test must call this after the callback it
        // expects has arrived; repeated calls re-read the same script.
        String script = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        // Skips the 19 characters of "onProtocolCallback(" and drops the final closing
        // parenthesis. For example, a script ending in onProtocolCallback({"requestCode":7})
        // yields {"requestCode":7}.
        return new JSONObject(script.substring(script.lastIndexOf("onProtocolCallback(") + 19, script.length() - 1));
    }

    /** The title bar's child in the slot with the given layout rule. */
    private static View slot(ProtocolTitleLayout title, int rule) {
        // Returns the first child whose layout params have the given rule set to a non-zero value,
        // or null if none does, as for the left slot of the first page. Every child is assumed to
        // carry RelativeLayout.LayoutParams.
        for (int i = 0; i < title.getChildCount(); i++) {
            View child = title.getChildAt(i);
            if (((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()[rule] != 0) return child;
        }
        return null;
    }

    private static void click(ProtocolTitleLayout title, int rule) {
        // Throws NullPointerException if the slot is empty, so callers click only filled slots.
        slot(title, rule).performClick();
        idle();
    }

    @Test
    public void windowPushesPopsOpensModalWindowsAndActsOnItsTitleBar() throws Exception {
        BaseProtocolActivity window = pageWindow();
        PageFragment first = page(window);
        assertEquals(1, window.getChildStackCount());
        // A window's first page has nothing in its left slot.
        assertEquals(null, slot(first.mTitle, RelativeLayout.ALIGN_PARENT_LEFT));

        // After a push with rightAction 268, the HTML title "<b>Second</b>" shows as plain
        // "Second" and the right slot reads "Cancel". Clicking it pops back to the same first
        // fragment instance.
        send(first, pushPage(268));
        PageFragment second = page(window);
        assertEquals(2, window.getChildStackCount());
        send(second, ProtocolBuilder.create().setTitleProtocol("<b>Second</b>").build());
        assertEquals("Second", ((TextView) slot(second.mTitle, RelativeLayout.CENTER_IN_PARENT)).getText().toString());
        assertEquals("Cancel", ((TextView) slot(second.mTitle, RelativeLayout.ALIGN_PARENT_RIGHT)).getText().toString());
        click(second.mTitle, RelativeLayout.ALIGN_PARENT_RIGHT);
        assertEquals(1, window.getChildStackCount());
        assertSame(first, page(window));

        // After a push with rightAction 0, clicking the left slot also pops back to the first
        // page.
        send(first, pushPage(0));
        click(page(window).mTitle, RelativeLayout.ALIGN_PARENT_LEFT);
        assertSame(first, page(window));

        // The modal is started for result with request code 7, and its window is built from that
        // started intent.
        send(first, ProtocolBuilder.create().modalView(PageFragment.class, BaseProtocolActivity.class).forResult(7, null).build());
        ShadowActivity.IntentForResult started = shadowOf(window).getNextStartedActivityForResult();
        BaseProtocolActivity modal = window(started.intent);
        PageFragment modalPage = page(modal);
        assertEquals(7, modalPage.getSourceProtocol().getRequestCode());
        // Robolectric does not pass a finished activity's result back by itself. receiveResult
        // hands the modal's code and intent to the opener, and the first page then gets
        // requestCode 7, resultCode 1 and the picked data.
        modalPage.setResult(1, JSONObjectBuilder.create().put("picked", "x"));
        modalPage.finish();
        idle();
        assertTrue(modal.isFinishing());
        shadowOf(window).receiveResult(started.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        idle();
        JSONObject result = callback(first);
        assertEquals(7, result.getInt("requestCode"));
        assertEquals(1, result.getInt("resultCode"));
        assertEquals("x", result.getJSONObject("data").getString("picked"));

        // With rightAction 267, the right slot closes the whole window instead of popping one
        // page.
        send(first, pushPage(267));
        click(page(window).mTitle, RelativeLayout.ALIGN_PARENT_RIGHT);
        assertTrue(window.isFinishing());

        BaseProtocolActivity single = pageWindow();
        // A back protocol on a window holding a single page finishes the window.
        send(page(single), "{\"action\":\"back\"}");
        assertTrue(single.isFinishing());
    }

    @Test
    public void requestedActivityAnswersOneZeroOrMinusOne() throws Exception {
        BaseProtocolActivity window = pageWindow();
        PageFragment page = page(window);
        // The requested intent is started as given, extras included. RESULT_OK comes back as
        // resultCode 1, with the result's extras as data.
        send(page, ProtocolBuilder.create().requestActivity(new Intent(mApp, BaseProtocolActivity.class)
                .putExtra("k", "v")).forResult(9, null).build());
        ShadowActivity.IntentForResult started = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(BaseProtocolActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("v", started.intent.getStringExtra("k"));
        shadowOf(window).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "yes"));
        idle();
        assertEquals(1, callback(page).getInt("resultCode"));
        assertEquals("yes", callback(page).getJSONObject("data").getString("answer"));

        Uri pdf = Uri.parse("content://com.wellero.android.app.cprm.fileprovider/files/shared/a.pdf");
        send(page, ProtocolBuilder.create().requestActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(pdf, "application/pdf")).forResult(13, null).build());
        // For the view intent, the started intent carries it under EXTRA_INTENT rather than being
        // the view intent itself.
        Intent view = shadowOf(window).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pdf, view.getData());
        assertEquals("application/pdf", view.getType());

        send(page, ProtocolBuilder.create().requestActivity(new Intent(mApp, BaseProtocolActivity.class)).forResult(10, null).build());
        // RESULT_CANCELED with no result intent comes back as resultCode 0.
        shadowOf(window).receiveResult(shadowOf(window).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(10, callback(page).getInt("requestCode"));
        assertEquals(0, callback(page).getInt("resultCode"));

        // An empty intent cannot be started, so the callback comes straight after send, with no
        // result simulated, as resultCode -1 plus an error text.
        send(page, ProtocolBuilder.create().requestActivity(new Intent()).forResult(11, null).build());
        assertEquals(11, callback(page).getInt("requestCode"));
        assertEquals(-1, callback(page).getInt("resultCode"));
        assertEquals("Can not start activity", callback(page).getJSONObject("data").getString("error"));
    }

    @Test
    public void permissionRequestAnswersWhatTheSystemGranted() throws Exception {
        BaseProtocolActivity window = pageWindow();
        PageFragment page = page(window);
        send(page, ProtocolBuilder.create().requestPermission(Manifest.permission.CAMERA).forResult(12, null).build());
        // The engine asks through PermissionRequestActivity, started for result. The test builds
        // that screen, checks it asked for CAMERA, grants it, then hands the screen's result back
        // to the window.
        ShadowActivity.IntentForResult asked = shadowOf(window).getNextStartedActivityForResult();
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, asked.intent).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(window).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        assertEquals(12, callback(page).getInt("requestCode"));
        assertEquals(1, callback(page).getInt("resultCode"));
    }

    @Test
    public void dialogsAnswerTheirCallerAndFollowTheirProgress() throws Exception {
        PageFragment page = page(pageWindow());
        send(page, ProtocolBuilder.create().showAlert("Title", "Go on?", "Yes", "No").forResult(3, null).build());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Go on?", shadowOf(alert).getMessage().toString());
        // another protocol passing the window's components leaves the alert's caller as it was
        send(page, BroadcastProtocolBuilder.create().registerReceiver("A").build());
        // Clicking the negative button answers the alert's caller with resultCode 1 and
        // dialogAction 1 in data.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, callback(page).getInt("requestCode"));
        assertEquals(1, callback(page).getInt("resultCode"));
        assertEquals(1, callback(page).getJSONObject("data").getInt("dialogAction"));

        // Progress show and hide act on the same ProgressDialog, which stops showing once hidden.
        send(page, ProtocolBuilder.create().showProgress().build());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        send(page, ProtocolBuilder.create().hideProgress().build());
        assertFalse(progress.isShowing());

        // Loading starts indeterminate. updateLoading(40) sets progress to 40 and turns
        // indeterminate off.
        send(page, ProtocolBuilder.create().showLoading("Loading", "Please wait").build());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && loading.isIndeterminate());
        send(page, ProtocolBuilder.create().updateLoading(40).build());
        assertEquals(40, loading.getProgress());
        assertFalse(loading.isIndeterminate());
        send(page, ProtocolBuilder.create().hideLoading().build());
        assertFalse(loading.isShowing());

        // Clicking item 1 of the action sheet answers with that choice's text, "second", and its
        // selectedIndex, 1.
        send(page, ProtocolBuilder.create().action("show").type("actionSheet")
                .putParam("choices", new JSONArray().put("first").put("second")).forResult(4, null).build());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(4, callback(page).getInt("requestCode"));
        assertEquals("second", callback(page).getJSONObject("data").getString("value"));
        assertEquals(1, callback(page).getJSONObject("data").getInt("selectedIndex"));
    }

    @Test
    public void titleBarOfAThemeWithoutItsAttributesKeepsItsHeightAndShowsItsTexts() {
        // The plain Material theme lacks the title bar's own attributes. The bar still keeps its
        // WRAP_CONTENT height, and its texts get a non-zero colour (a colour of 0 is fully
        // transparent).
        LinearLayout root = new LinearLayout(new ContextThemeWrapper(mApp, android.R.style.Theme_Material_Light));
        ProtocolTitleLayout title = new ProtocolTitleLayout(root.getContext());
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, title.getLayoutParams().height);
        assertNotEquals(0, title.setTitleText("Title").getCurrentTextColor());
        assertNotEquals(0, title.setRightMenuText("Done").getCurrentTextColor());
    }

    @Test
    public void fileUriIsAContentUriOfTheAppFileProvider() throws Exception {
        // A path under the files directory maps to a content Uri of the app's file provider, built
        // as a "files" segment followed by the relative path.
        File file = new File(mApp.getFilesDir(), "shared/picture.png");
        assertEquals("content://com.wellero.android.app.cprm.fileprovider/files/shared/picture.png",
                ProtocolEngine.getInstance().createFileUri(file.getPath()).toString());
    }
}
