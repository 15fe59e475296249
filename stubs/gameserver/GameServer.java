/*
 * Stand-in for the game's server, which cannot be had here: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that takes what the app sends and answers from what it keeps.
 * Start it with: mvn -q compile exec:java -Dexec.mainClass=gameserver.GameServer
 * Settings (system properties): gameserver.port (default 8765), gameserver.appid and
 * gameserver.secret (the statistics app id and secret), gameserver.apk (a file served at /apk),
 * gameserver.init (the SDK's init data, default stubs/gameserver/init.json).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
    private final HttpServer http;
    public final StatsEndpoint stats;
    public final VstarEndpoint vstar = new VstarEndpoint();
    public final PayEndpoint pay;
    public final SdkEndpoint sdk;
    private volatile Path apkFile;

    public GameServer(int port, String appId, String secret) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stats = new StatsEndpoint(appId, secret);
        http.createContext(StatsEndpoint.PATH, stats);
        http.createContext(VstarEndpoint.PATH, vstar);
        http.createContext(PayEndpoint.PATH, pay = new PayEndpoint(appId, secret));
        http.createContext(SdkEndpoint.PATH, sdk = new SdkEndpoint(appId, secret));
        http.createContext("/apk", this::serveApk);
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of this server, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void setApkFile(Path file) {
        apkFile = file;
    }

    private void serveApk(HttpExchange ex) throws IOException {
        Path file = apkFile;
        if (file == null || !Files.isRegularFile(file)) {
            reply(ex, 404, "no apk");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        reply(ex, 200, Files.readAllBytes(file));
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Splits a form body into its fields; a field is URL-decoded unless raw is set. */
    static Map<String, String> parseForm(String body, boolean raw) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            form.put(pair.substring(0, eq), raw ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.getInteger("gameserver.port", 8765),
                System.getProperty("gameserver.appid", "1001"),
                System.getProperty("gameserver.secret", "secret"));
        String apk = System.getProperty("gameserver.apk");
        if (apk != null) server.setApkFile(Paths.get(apk));
        server.start();
        System.out.println("game server stand-in on " + server.baseUrl());
    }
}
