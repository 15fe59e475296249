/*
 * Part of the game server stand-in: the payment orders under /pocketgames/client/order/
 * (officialPreCharge, officialPostCharge, cardCharge, cardWebCharge). It checks the app id and the
 * sign (md5 of the signed fields, in order, then the app key; an absent field counts as "null"),
 * keeps the orders it creates and answers from them. The products it sells come from the setting
 * gameserver.products ("id:money:currency,...") or addProduct; it knows no prepaid card until a
 * test's own call to addCard, and refuses a card it does not know.
 * Refusals: 1000 unknown app, 1001 bad sign, 1002 no such open order, 1003 card refused,
 * 1004 unknown product, 1005 receipt not for the order.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayEndpoint implements HttpHandler {
    public static final String PATH = "/pocketgames/client/order/";
    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        SIGNED.put("officialPreCharge", new String[] {"appId", "userId", "gameOrderId", "gameZoneId",
                "productId", "source", "channel", "chargingType"});
        SIGNED.put("officialPostCharge", new String[] {"transactionId", "source", "channel", "chargingType"});
        SIGNED.put("cardCharge", new String[] {"appId", "userId", "gameOrderId", "gameZoneId",
                "serialNo", "pin", "source", "channel", "cardType", "chargingType"});
        SIGNED.put("cardWebCharge", new String[] {"appId", "userId", "gameOrderId", "gameZoneId",
                "source", "channel", "cardType", "chargingType"});
    }

    private final String appId;
    private final String appKey;
    private final Map<String, String[]> products = new ConcurrentHashMap<>();
    private final Map<String, String[]> cards = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastOrder = new AtomicInteger();

    PayEndpoint(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        for (String product : System.getProperty("gameserver.products", "").split(",")) {
            String[] f = product.split(":");
            if (f.length == 3) addProduct(f[0], Double.parseDouble(f[1]), f[2]);
        }
    }

    public void addProduct(String productId, double money, String currency) {
        products.put(productId, new String[] {String.valueOf(money), currency});
    }

    /** A test's own call: a prepaid card the server will take once. */
    public void addCard(String serialNo, String pin, double money, String currency) {
        cards.put(serialNo + "\n" + pin, new String[] {String.valueOf(money), currency});
    }

    /** The fields of an order this server created, or null. */
    public Map<String, String> order(String id) {
        Map<String, String> order = orders.get(id);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    public int orderCount() {
        return orders.size();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(PATH.length());
        String query = String.valueOf(ex.getRequestURI().getQuery());
        if (op.equals("pay") && orders.containsKey(query.substring(query.indexOf('=') + 1))) {
            GameServer.reply(ex, 200, "order " + orders.get(query.substring(query.indexOf('=') + 1)));
            return;
        }
        String[] signed = SIGNED.get(op);
        if (signed == null) {
            GameServer.reply(ex, 404, "no such path");
            return;
        }
        Map<String, String> form = GameServer.parseForm(GameServer.readBody(ex), false);
        StringBuilder text = new StringBuilder();
        for (String field : signed) text.append(form.getOrDefault(field, "null"));
        String answer;
        if (form.containsKey("appId") && !appId.equals(form.get("appId"))) {
            answer = refuse(1000);
        } else if (!StatsEndpoint.md5(text + appKey).equals(form.get("sign"))) {
            answer = refuse(1001);
        } else if (op.equals("officialPreCharge")) {
            answer = preCharge(form);
        } else if (op.equals("officialPostCharge")) {
            answer = postCharge(form);
        } else if (op.equals("cardCharge")) {
            answer = cardCharge(form);
        } else {
            String id = create(form, "web", null, "created");
            answer = "{\"code\":200,\"gameOrderId\":\"" + id + "\",\"paymentUrl\":\"http://"
                    + ex.getRequestHeaders().getFirst("Host") + PATH + "pay?gameOrderId=" + id + "\"}";
        }
        System.out.println("pay " + op + ": " + answer);
        GameServer.reply(ex, 200, answer);
    }

    private String preCharge(Map<String, String> form) {
        String[] product = products.get(form.get("productId"));
        if (product == null) return refuse(1004);
        return "{\"code\":200,\"gameOrderId\":\"" + create(form, "official", product, "created") + "\"}";
    }

    private synchronized String postCharge(Map<String, String> form) {
        Map<String, String> order = orders.get(String.valueOf(form.get("transactionId")));
        if (order == null || !"official".equals(order.get("type")) || !"created".equals(order.get("state"))) {
            return refuse(1002);
        }
        Matcher product = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"")
                .matcher(form.getOrDefault("receipt", ""));
        if (!product.find() || !product.group(1).equals(order.get("productId"))) return refuse(1005);
        order.put("receipt", form.get("receipt"));
        order.put("state", "paid");
        return paid(order);
    }

    private String cardCharge(Map<String, String> form) {
        String[] card = cards.remove(form.get("serialNo") + "\n" + form.get("pin"));
        if (card == null) return refuse(1003);
        return paid(orders.get(create(form, "card", card, "paid")));
    }

    private String create(Map<String, String> form, String type, String[] price, String state) {
        String id = "SO" + lastOrder.incrementAndGet();
        Map<String, String> order = new ConcurrentHashMap<>(form);
        order.remove("sign");
        order.put("id", id);
        order.put("type", type);
        order.put("state", state);
        if (price != null) {
            order.put("money", price[0]);
            order.put("currency", price[1]);
        }
        orders.put(id, order);
        return id;
    }

    private static String paid(Map<String, String> order) {
        return "{\"code\":200,\"money\":" + order.get("money") + ",\"currency\":\""
                + order.get("currency") + "\",\"gameOrderId\":\"" + order.get("id") + "\"}";
    }

    private static String refuse(int code) {
        return "{\"code\":" + code + "}";
    }
}
