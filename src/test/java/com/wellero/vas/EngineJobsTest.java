/*
 * Runs a protocol engine under Robolectric and checks each job by sending protocol strings from
 * in-test handlers and reading what comes back. Before each test, startEngine clears the engine
 * singleton and the container folder statics, then builds a new engine, so no state carries over
 * between tests. The inner Caller keeps the protocols with action 275 or 286 that the engine hands
 * it. waitFor polls a condition while draining the main looper, because results arrive
 * asynchronously. containerReceiver and update combine these to drive a container install and wait
 * for its outcome broadcast.
 */
package com.wellero.vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.rokejitsx.android.architecture.eventbus.EventBus;
import com.rokejitsx.android.architecture.eventbus.EventListener;
import com.wellero.android.cprm.BuildConfig;
import com.wellero.android.cprm.hybrid.TCCApiComponent;
import com.wellero.android.cprm.hybrid.TCCServiceRegister;
import com.wellero.android.cprm.hybrid.TCCApiComponentManager;
import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.vas.component.container.ContainerFolder;
import com.wellero.vas.component.container.ContainerProtocolBuilder;
import com.wellero.vas.component.container.ContainerServiceRegister;
import com.wellero.vas.component.container.utils.Decrypt;
import com.wellero.vas.component.modulelauncher.ModuleLauncherServiceRegister;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.engine.event.UiProtocolHandleEvent;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

/**
 * The engine's jobs, through an engine started as the Application starts it: the app's protocol
 * adapter, the container register (with the BuildConfig key) and the module launcher register.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * Prefix of every container broadcast action; broadcasts() strips it, so tests compare short
     * names such as UPDATE_APPLICATION_SUCCESS.
     */
    private static final String ACTION_PREFIX = "com.wellero.vas.component.container.action.";
    private Application mApp;
    /**
     * Set in startEngine before each test; Caller.send and Caller.getProtocolParent both read it,
     * so no Caller may be used before startEngine has run.
     */
    private ProtocolEngine mEngine;

    /** A window-like caller: keeps the callbacks and broadcasts addressed to it. */
    private class Caller implements ProtocolHandler {
        /**
         * Protocols accepted by handleProtocol, in arrival order; the lookup methods scan from the
         * front, so the earliest match wins.
         */
        final List<Protocol> received = new ArrayList<>();
        /**
         * Counts every handleProtocol call, declined ones included, so a test can check how often
         * the engine consulted this handler.
         */
        int asked;

        void send(String protocol) {
            mEngine.sendProtocol(protocol, this);
        }

        /**
         * Polls through waitFor until a protocol with action 275 and this request code has arrived
         * (failing after 15 seconds), then searches again to return it.
         */
        Protocol callback(int requestCode) throws Exception {
            waitFor(() -> find(275, requestCode) != null);
            return find(275, requestCode);
        }

        /**
         * The request code is compared only when action is 275; for any other action, the first
         * protocol with that action matches.
         */
        Protocol find(int action, int requestCode) {
            for (Protocol p : received) {
                if (p.action == action && (action != 275 || p.getRequestCode() == requestCode)) return p;
            }
            return null;
        }

        /**
         * Keeps only protocols with action 286 and type 768, stripped of ACTION_PREFIX and in
         * arrival order. For example, ACTION_PREFIX + "UPDATING_APPLICATION" becomes
         * "UPDATING_APPLICATION". Order matters because one test compares the list's toString.
         */
        List<String> broadcasts() {
            List<String> actions = new ArrayList<>();
            for (Protocol p : received) {
                if (p.action == 286 && p.type == 768) actions.add(p.getStringParam("action").replace(ACTION_PREFIX, ""));
            }
            return actions;
        }

        /**
         * Unlike broadcasts(), this ignores the type and compares the full action string, so
         * "UPDATE_APPLICATION_FAIL" matches only ACTION_PREFIX + "UPDATE_APPLICATION_FAIL".
         */
        Protocol broadcast(String action) {
            for (Protocol p : received) {
                if (p.action == 286 && (ACTION_PREFIX + action).equals(p.getStringParam("action"))) return p;
            }
            return null;
        }

        @Override
        public boolean handleProtocol(Protocol protocol) {
            // Counted before the filter, so declined protocols are counted as well.
            asked++;
            // Declining everything except 275 and 286 is what makes the first test see exactly two
            // calls: one declined for its own request and one accepted callback.
            if (protocol.action != 275 && protocol.action != 286) return false;
            received.add(protocol);
            return true;
        }

        @Override
        public ProtocolParent getProtocolParent() {
            return mEngine;
        }

        @Override
        public void setProtocolParent(ProtocolParent parent) {
        }

        /**
         * No source protocol is kept; the setter below discards whatever it is given, and
         * setProtocolParent likewise ignores its argument.
         */
        @Override
        public Protocol getSourceProtocol() {
            return null;
        }

        @Override
        public void setSourceProtocol(Protocol protocol) {
        }
    }

    @Before
    public void startEngine() throws Exception {
        // Resets the static engine instance, so the newInstance call below starts this test from a
        // new engine.
        ProtocolEngine.self = null;
        // The three static folder fields of ContainerFolder are nulled by reflection, so no folder
        // from an earlier test's Application carries over.
        for (String name : new String[]{"CONTAINER_FOLDER", "TEMP_FOLDER", "APPLICATION_FOLDER"}) {
            Field field = ContainerFolder.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        mApp = RuntimeEnvironment.getApplication();
        // JSON protocol manager over the app's adapter. The module launcher and TCC registers are
        // added by class, and the container register as a live instance whose Decrypt holds
        // BuildConfig.BUNDLE_KEY for reading the encrypted .zip.enc bundles.
        ProtocolEngineBuilder builder = new ProtocolEngineBuilder(
                new ProtocolEngineAdapter(new JSONProtocolManager(new TCCProtocolAdapter())))
                .addServiceRegister(ModuleLauncherServiceRegister.class)
                .addServiceRegister(TCCServiceRegister.class)
                .addActiveServiceRegister(new ContainerServiceRegister(mApp, new Decrypt(BuildConfig.BUNDLE_KEY)));
        mEngine = ProtocolEngine.newInstance(mApp, builder);
    }

    @After
    public void clearProxy() {
        // The HTTP proxy properties are JVM-wide, so they are cleared after each test to keep a
        // proxy set in one test from reaching the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first wait, so a condition that already holds
        // returns at once. Otherwise each round asserts the 15000 ms deadline, runs the main
        // looper's pending work, and sleeps 5 ms so background work can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static JSONObject response(Protocol callback) {
        // Builds the callback's data into a JSONObject, from which tests read status, message and
        // data.
        return callback.getData().build();
    }

    private Caller containerReceiver() {
        Caller receiver = new Caller();
        // One registration covers all five container actions, so the same Caller collects the
        // start, progress, success, fail and remove broadcasts.
        receiver.send(BroadcastProtocolBuilder.create().registerReceiver(ACTION_PREFIX + "UPDATING_APPLICATION",
                ACTION_PREFIX + "UPDATE_APPLICATION_PROGRESS", ACTION_PREFIX + "UPDATE_APPLICATION_SUCCESS",
                ACTION_PREFIX + "UPDATE_APPLICATION_FAIL", ACTION_PREFIX + "REMOVE_APPLICATION_SUCCESS").build());
        return receiver;
    }

    /** Sends a container update and waits for its success or fail broadcast. */
    private Caller update(String... paths) throws Exception {
        Caller receiver = containerReceiver();
        receiver.send(ContainerProtocolBuilder.create().updateApplication(paths).build());
        waitFor(() -> receiver.broadcast("UPDATE_APPLICATION_SUCCESS") != null
                || receiver.broadcast("UPDATE_APPLICATION_FAIL") != null);
        // Unregistering after the outcome keeps later updates from reaching this receiver; the
        // returned Caller still holds everything it collected.
        receiver.send(BroadcastProtocolBuilder.create().unregisterReceiver().build());
        return receiver;
    }

    private File installed(String path) {
        // Resolves a path inside the container's application folder for this test's Application.
        return new File(ContainerFolder.getApplicationFolder(mApp), path);
    }

    @Test
    public void protocolReachesItsComponentAndTheResultComesBackToTheCaller() throws Exception {
        Caller caller = new Caller();
        // A list request before anything is installed answers resultCode 1, status 200 and an
        // empty data array.
        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.LIST_APPLICATION).forResult(7, null).build());
        Protocol callback = caller.callback(7);
        assertEquals(1, callback.getResultCode());
        assertEquals(200, response(callback).getInt("status"));
        assertEquals(0, response(callback).getJSONArray("data").length());
        // asked once about its own request, which it declines, and once with the callback
        assertEquals(2, caller.asked);

        // Launching a module with no 'module' parameter answers status 400 with a message naming
        // the missing parameter.
        caller.send(ProtocolBuilder.create().action("launch").type("module").forResult(8, null).build());
        JSONObject missing = response(caller.callback(8));
        assertEquals(400, missing.getInt("status"));
        assertEquals("Missing parameter 'module'", missing.getString("message"));
    }

    @Test
    public void broadcastReachesRegisteredReceiversUntilUnregistered() throws Exception {
        // first listens for A, second for B and A, and other only for B. A broadcast of A must
        // reach first and second but not other, with its data n=1 intact. The counts are checked
        // right after send, with no waitFor, so delivery is expected to happen within the send
        // call.
        Caller first = new Caller(), second = new Caller(), other = new Caller();
        first.send(BroadcastProtocolBuilder.create().registerReceiver("A").build());
        second.send(BroadcastProtocolBuilder.create().registerReceiver("B", "A").build());
        other.send(BroadcastProtocolBuilder.create().registerReceiver("B").build());
        new Caller().send(BroadcastProtocolBuilder.create().sendBroadcast("A", null)
                .putData(JSONObjectBuilder.create().put("n", 1).build()).build());
        assertEquals(1, first.received.size());
        assertEquals(1, second.received.size());
        assertEquals(0, other.received.size());
        assertEquals("A", first.received.get(0).getStringParam("action"));
        assertEquals(1, first.received.get(0).getData().getInt("n"));

        // After first unregisters, a second broadcast of A raises only second's count, to 2, while
        // first stays at 1.
        first.send(BroadcastProtocolBuilder.create().unregisterReceiver().build());
        new Caller().send(BroadcastProtocolBuilder.create().sendBroadcast("A", null).build());
        assertEquals(1, first.received.size());
        assertEquals(2, second.received.size());
    }

    @Test
    public void apiRequestReachesTheComponentWhoseFilterMatches() throws Exception {
        // The manager is initialised with the engine before being registered with it.
        ApiComponentManager manager = new TCCApiComponentManager();
        manager.init(mApp, mEngine);
        mEngine.registerApiComponent(mApp, manager);

        ApiResourceProtocolRequest logout = new ApiResourceProtocolRequest(Uri.parse("http://cprm.example/microservice/logout"));
        assertTrue(manager.handleRequest(logout));
        assertTrue(logout.waitForResponse(1000));
        assertEquals(200, logout.getStatusCode());
        assertEquals(200, new JSONObject(logout.getResponse()).getInt("status"));

        // "logoutx" is refused while "logout" matched, so the filter does not accept a mere prefix
        // of the resource path.
        assertFalse(manager.handleRequest(new ApiResourceProtocolRequest(Uri.parse("http://cprm.example/microservice/logoutx"))));
    }

    @Test
    public void containerInstallsFromAssetAndServerOnlyWhenChanged() throws Exception {
        // The first install from an asset path sends the start, progress and success broadcasts
        // and writes config.json into the application folder.
        Caller first = update("bundles/tcc-native-config.zip.enc");
        assertTrue(first.broadcasts().contains("UPDATING_APPLICATION"));
        assertTrue(first.broadcasts().contains("UPDATE_APPLICATION_PROGRESS"));
        assertTrue(first.broadcasts().contains("UPDATE_APPLICATION_SUCCESS"));
        String config = new String(Files.readAllBytes(installed("tcc-native-config/config.json").toPath()), "UTF-8");
        assertEquals("http://portal-one.example/", new JSONObject(config).getString("domain_for_employee"));

        // Updating the same unchanged bundle again yields only start and success, in that order,
        // with no progress broadcast.
        Caller again = update("bundles/tcc-native-config.zip.enc");
        assertEquals("[UPDATING_APPLICATION, UPDATE_APPLICATION_SUCCESS]", again.broadcasts().toString());

        StandInServer server = StandInServer.start(new File("target/assets/bundles"));
        try {
            server.setAsHttpProxy();
            Caller http = update("http://update-server.example/resources/ui/cprm-launcher.zip.enc");
            assertNotNull(http.broadcast("UPDATE_APPLICATION_SUCCESS"));
            assertTrue(installed("cprm-launcher/index.html").isFile());

            // A file the server lacks produces a fail broadcast whose data carries errorCode 404.
            Caller missing = update("http://update-server.example/resources/ui/missing.zip.enc");
            assertEquals(404, missing.broadcast("UPDATE_APPLICATION_FAIL").getData().getInt("errorCode"));
        } finally {
            // Stopped in finally, so the server shuts down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void listAndRemoveInstalledApplications() throws Exception {
        update("bundles/tcc-native-config.zip.enc");
        Caller caller = containerReceiver();
        // Each request uses its own request code (1 to 5) because received accumulates;
        // callback(n) must tell the answers apart.
        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.LIST_APPLICATION).forResult(1, null).build());
        JSONArray list = response(caller.callback(1)).getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("tcc-native-config", list.getJSONObject(0).getString("name"));

        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.APPLICATION_INFO)
                .putParam("name", "tcc-native-config").forResult(4, null).build());
        // The info answer for an installed name must equal that name's list entry exactly, as
        // compared through toString.
        assertEquals(list.getJSONObject(0).toString(), response(caller.callback(4)).getJSONObject("data").toString());
        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.APPLICATION_INFO)
                .putParam("name", "not-installed").forResult(5, null).build());
        assertEquals(400, response(caller.callback(5)).getInt("status"));

        // Removal answers 200 on its callback. The folder is checked only after the
        // REMOVE_APPLICATION_SUCCESS broadcast has arrived.
        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.REMOVE_APPLICATION)
                .putParam("list", new JSONArray().put("tcc-native-config")).forResult(2, null).build());
        assertEquals(200, response(caller.callback(2)).getInt("status"));
        waitFor(() -> caller.broadcast("REMOVE_APPLICATION_SUCCESS") != null);
        assertFalse(installed("tcc-native-config").exists());

        // Removing a name that is not installed answers status 400.
        caller.send(ProtocolBuilder.create().action(ContainerProtocolBuilder.REMOVE_APPLICATION)
                .putParam("list", new JSONArray().put("not-installed")).forResult(3, null).build());
        assertEquals(400, response(caller.callback(3)).getInt("status"));
    }

    @Test
    public void moduleLaunchOpensTheModuleWebViewOrAnswersNotFound() throws Exception {
        update("bundles/cprm-launcher.zip.enc");
        List<Protocol> ui = new ArrayList<>();
        // Every UiProtocolHandleEvent the engine posts on the app's EventBus is collected, to see
        // what a module launch asks the UI to show.
        EventBus.with(mApp).addListener(new EventListener<UiProtocolHandleEvent>() {
            @Override
            public void onEvent(UiProtocolHandleEvent event) {
                ui.add(event.getProtocol());
            }
        });
        Caller caller = new Caller();
        caller.send(ProtocolBuilder.create().action("launch").type("module")
                .putParam("module", "cprm-launcher").forResult(4, null).build());
        // A successful launch answers 200 and emits exactly one UI protocol, with action 257 and
        // type 514, whose url is the absolute path of the installed index.html.
        assertEquals(200, response(caller.callback(4)).getInt("status"));
        assertEquals(1, ui.size());
        assertEquals(257, ui.get(0).action);
        assertEquals(514, ui.get(0).type);
        assertEquals(installed("cprm-launcher/index.html").getAbsolutePath(), ui.get(0).getData().getString("url"));

        caller.send(ProtocolBuilder.create().action("launch").type("module")
                .putParam("module", "unknown").forResult(5, null).build());
        JSONObject notFound = response(caller.callback(5));
        // An unknown module answers status 500 with a message naming the module.
        assertEquals(500, notFound.getInt("status"));
        assertEquals("'unknown' module not found", notFound.getString("message"));
    }
}
