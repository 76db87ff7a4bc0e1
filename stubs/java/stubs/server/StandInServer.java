// Stand-in for the app's outside servers, one program on the JDK's com.sun.net.httpserver bound
// to 127.0.0.1 on a free port. Clients reach it as an HTTP proxy: the JVM settings
// http.proxyHost=127.0.0.1 and http.proxyPort=<port> send requests for the placeholder hosts
// here, and each request is routed by its Host. Parts so far:
// - update-server.example: serves the files of a folder (by the last segment of the url path,
//   e.g. /resources/ui/cprm-launcher.zip.enc) with Last-Modified, 404 otherwise.
// Run alone: java stubs.server.StandInServer <update folder>
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StandInServer {
    public static final String UPDATE_HOST = "update-server.example";

    private final HttpServer mServer;
    private final Map<String, HttpHandler> mHosts = new HashMap<>();

    private StandInServer(File updateFolder) throws IOException {
        mHosts.put(UPDATE_HOST, new UpdateServer(updateFolder));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        mServer.start();
    }

    /** Starts the server; updateFolder holds the files of the update server. */
    public static StandInServer start(File updateFolder) throws IOException {
        return new StandInServer(updateFolder);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Sends this JVM's plain-http requests through the server (the JVM proxy settings). */
    public void setAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        mServer.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        HttpHandler handler = host != null ? mHosts.get(host) : null;
        if (handler != null) {
            handler.handle(exchange);
        } else {
            send(exchange, 404, "Unknown host " + host);
        }
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The update server: GET .../<name> answers the file <folder>/<name>. */
    private static class UpdateServer implements HttpHandler {
        private final File mFolder;

        UpdateServer(File folder) {
            mFolder = folder;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            File file = new File(mFolder, path.substring(path.lastIndexOf('/') + 1));
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                send(exchange, 404, "Not found");
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "target/assets/bundles"));
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
    }
}
