/*
 * Part of the game server stand-in: takes the statistics posts under /sts/<head>. It checks the
 * access_token (appid_md5(secret + data), lowercased), decodes the base64 data and keeps it per
 * head; a bad token is answered 403.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsEndpoint implements HttpHandler {
    public static final String PATH = "/sts/";

    private final String appId;
    private final String secret;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    StatsEndpoint(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /** The decoded data each post to this head carried, oldest first. */
    public List<String> received(String head) {
        List<String> list = received.get(head);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String head = ex.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> form = GameServer.parseForm(GameServer.readBody(ex), true);
        String data = form.getOrDefault("data", "");
        String expected = (appId + "_" + md5(secret + data)).toLowerCase();
        if (!expected.equals(form.get("access_token"))) {
            GameServer.reply(ex, 403, "bad token");
            return;
        }
        String json;
        try {
            json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            GameServer.reply(ex, 400, "bad data");
            return;
        }
        // Answered before it is kept, so a test that stops the server once it sees the data
        // does not cut off the answer.
        GameServer.reply(ex, 200, "ok");
        List<String> list = received.computeIfAbsent(head, k -> new ArrayList<>());
        synchronized (list) {
            list.add(json);
        }
        System.out.println("statistics " + head + ": " + json);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
