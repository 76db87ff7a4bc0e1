// Stand-in for the app's outside servers, one program on the JDK's com.sun.net.httpserver bound
// to 127.0.0.1 on a free port. Clients reach it as an HTTP proxy: the JVM settings
// http.proxyHost=127.0.0.1 and http.proxyPort=<port> send requests for the placeholder hosts
// here, and each request is routed by its Host. Parts so far:
// - update-server.example: serves the files of a folder (by the last segment of the url path,
//   e.g. /resources/ui/cprm-launcher.zip.enc) with Last-Modified, 404 otherwise.
// - sso.example, the sign-in service: a POST with the form fields username and password (old
//   sign-in) answers "token.id=<token>"; a POST with the headers X-OpenAM-Username and
//   X-OpenAM-Password (new sign-in) answers {"tokenId":"<token>"}; a wrong user or password gets
//   401. The users are the user=password lines of users.properties beside this file.
// - profile.example, the profile service: a POST with the cookie iPlanetDirectoryPro=<token>
//   answers the user's header JSON with "IsError":"false" for a token that sso.example issued, and
//   401 with "IsError":"true" otherwise.
// - access.example, the access-blocking service: GET /check?app=<app>&version=<version>&udid=..
//   &platform=<platform> answers {"update":true} when the version is lower than the lowest version
//   that the rules give for that app and platform, and {"update":false} otherwise. The rules are
//   the <app>.<platform>=<lowest version> lines of access-rules.properties beside this file.
// Run alone: java stubs.server.StandInServer <update folder> [users file] [access rules file]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellero.android.cprm.utils.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static final String UPDATE_HOST = "update-server.example";
    public static final String SSO_HOST = "sso.example";
    public static final String PROFILE_HOST = "profile.example";
    public static final String ACCESS_HOST = "access.example";
    public static final File USERS = new File("stubs/java/stubs/server/users.properties");
    public static final File ACCESS_RULES = new File("stubs/java/stubs/server/access-rules.properties");

    private final HttpServer mServer;
    private final Map<String, HttpHandler> mHosts = new HashMap<>();

    /** Tokens issued by the sign-in service, with their users. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    private StandInServer(File updateFolder, File usersFile, File accessRules) throws IOException {
        mHosts.put(UPDATE_HOST, new UpdateServer(updateFolder));
        mHosts.put(SSO_HOST, new SignInService(load(usersFile)));
        mHosts.put(PROFILE_HOST, new ProfileService());
        mHosts.put(ACCESS_HOST, new AccessService(load(accessRules)));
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
        return start(updateFolder, USERS, ACCESS_RULES);
    }

    public static StandInServer start(File updateFolder, File usersFile, File accessRules) throws IOException {
        return new StandInServer(updateFolder, usersFile, accessRules);
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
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

    /** Old sign-in by form fields, new sign-in by headers; 401 for a wrong user or password. */
    private class SignInService implements HttpHandler {
        private final Properties mUsers;

        SignInService(Properties users) {
            mUsers = users;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String user = exchange.getRequestHeaders().getFirst("X-OpenAM-Username");
            String password = exchange.getRequestHeaders().getFirst("X-OpenAM-Password");
            boolean newSignIn = user != null;
            if (!newSignIn) {
                Map<String, String> form = fields(new String(readAll(exchange.getRequestBody()), "UTF-8"));
                user = form.get("username");
                password = form.get("password");
            }
            if (!"POST".equals(exchange.getRequestMethod()) || user == null || password == null
                    || !password.equals(mUsers.getProperty(user))) {
                send(exchange, 401, newSignIn ? "{\"code\":401,\"message\":\"Authentication Failed\"}" : "Authentication Failed");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(token, user);
            send(exchange, 200, newSignIn ? "{\"tokenId\":\"" + token + "\"}" : "token.id=" + token);
        }
    }

    /** The user's header for a token the sign-in service issued. */
    private class ProfileService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            readAll(exchange.getRequestBody());
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String token = null;
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    part = part.trim();
                    if (part.startsWith("iPlanetDirectoryPro=")) token = part.substring("iPlanetDirectoryPro=".length());
                }
            }
            String user = token != null ? mTokens.get(token) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            if (user == null) {
                send(exchange, 401, "{\"IsError\":\"true\",\"MessageTH\":\"Invalid token\"}");
            } else {
                String realm = exchange.getRequestURI().getPath().startsWith("/dealer") ? "Dealer" : "Employee";
                send(exchange, 200, "{\"IsError\":\"false\",\"MessageTH\":\"\",\"User\":{\"UserName\":\"" + user
                        + "\",\"AccountType\":\"" + realm + "\"}}");
            }
        }
    }

    /** Whether an app's version must update, by the lowest version its platform may run. */
    private static class AccessService implements HttpHandler {
        private final Properties mRules;

        AccessService(Properties rules) {
            mRules = rules;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
            String version = query.get("version");
            if (!"GET".equals(exchange.getRequestMethod()) || version == null) {
                send(exchange, 400, "{\"message\":\"version is required\"}");
                return;
            }
            String lowest = mRules.getProperty(query.get("app") + "." + query.get("platform"));
            boolean update = lowest != null && Version.compare(version, lowest) < 0;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, "{\"update\":" + update + "}");
        }
    }

    /** The name=value fields of a form body or query, decoded. */
    private static Map<String, String> fields(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String field : encoded != null ? encoded.split("&") : new String[0]) {
            int eq = field.indexOf('=');
            if (eq > 0) fields.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "target/assets/bundles"),
                args.length > 1 ? new File(args[1]) : USERS, args.length > 2 ? new File(args[2]) : ACCESS_RULES);
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
    }
}
