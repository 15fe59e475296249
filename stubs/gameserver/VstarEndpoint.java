/*
 * Part of the game server stand-in: the tracking server that VstarTracker posts its events to, at
 * /vstar/track. It takes the fields of a form post, a JSON post or a GET query, and keeps each
 * request's fields. A request without "event" is answered 400; an event other than install,
 * registration or login gets result code "1002"; any other gets code "0" with its fields as data.
 */
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VstarEndpoint implements HttpHandler {
    public static final String PATH = "/vstar/track";
    private static final List<String> EVENTS = Arrays.asList("install", "registration", "login");

    private final Gson gson = new Gson();
    private final List<Map<String, String>> received = new ArrayList<>();

    /** The fields of each request taken, oldest first. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange ex) throws IOException {
        String body = GameServer.readBody(ex);
        Map<String, String> fields;
        if ("GET".equals(ex.getRequestMethod())) {
            String query = ex.getRequestURI().getRawQuery();
            fields = GameServer.parseForm(query == null ? "" : query, false);
        } else if (body.startsWith("{")) {
            fields = gson.fromJson(body, Map.class);
        } else {
            fields = GameServer.parseForm(body, false);
        }
        synchronized (this) {
            received.add(fields);
        }
        System.out.println("vstar " + fields);
        String event = fields.get("event");
        if (event == null) {
            GameServer.reply(ex, 400, "no event");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (EVENTS.contains(event)) {
            reply.put("code", "0");
            reply.put("data", fields);
        } else {
            reply.put("code", "1002");
            reply.put("msg", "unknown event");
        }
        GameServer.reply(ex, 200, gson.toJson(reply));
    }
}
