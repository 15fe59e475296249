/*
 * Part of the game server stand-in: the platform SDK's requests under /pocketgames/client/ (init,
 * account/login, account/guest, account/bind, account/thirdLogin, products, bindZone, upload; the
 * payment orders below it, under order/, are PayEndpoint's). Each is a form post with appId,
 * clientDate and sign = md5(appId + clientDate + app key). It keeps the accounts, the tokens it
 * issues at each login, the roles and the uploaded events, and answers from them with
 * {"code":200,"data":...} or {"code":<int>,"error_msg":"..."}. The init data is the file named by the
 * setting gameserver.init (default stubs/gameserver/init.json, relative to the working directory) or
 * what a test gives setInitConfig, with ${base} replaced by this server's URL (no trailing slash);
 * products answers its paymentInfo.
 * Refusals: 1100 unknown app or bad sign, 1101 wrong password, 1102 name taken, 1103 bad or missing
 * token, 1104 not a guest, 1105 missing parameter.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class SdkEndpoint implements HttpHandler {
    public static final String PATH = "/pocketgames/client/";
    private static final Map<String, String[]> REQUIRED = new HashMap<>();
    private static final List<String> NEED_LOGIN = Arrays.asList("account/bind", "products", "bindZone", "upload");

    static {
        REQUIRED.put("init", new String[0]);
        REQUIRED.put("account/login", new String[] {"userName", "password"});
        REQUIRED.put("account/guest", new String[] {"deviceNo"});
        REQUIRED.put("account/bind", new String[] {"userName", "password"});
        REQUIRED.put("account/thirdLogin", new String[] {"thirdPartyId", "accountType"});
        REQUIRED.put("products", new String[0]);
        REQUIRED.put("bindZone", new String[] {"gameZoneId", "roleId"});
        REQUIRED.put("upload", new String[] {"type"});
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String appId;
    private final String appKey;
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private int lastUserId;
    private volatile String initConfig;

    SdkEndpoint(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Replaces the init data read from the file (${base} is still replaced). */
    public void setInitConfig(String json) {
        initConfig = json;
    }

    /** The fields of the account with this name (userId, userName, password, userType, ...), or null. */
    public synchronized Map<String, String> account(String userName) {
        Map<String, String> account = find("userName", userName, null, null);
        return account == null ? null : new LinkedHashMap<>(account);
    }

    /** The roles bound by bindZone: userId, gameZoneId, roleId, level, created ("true"/"false"). */
    public synchronized List<Map<String, String>> roles() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> role : roles) list.add(new LinkedHashMap<>(role));
        return list;
    }

    /** The posted fields of each upload, oldest first. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(PATH.length());
        String[] required = REQUIRED.get(op);
        if (required == null) {
            GameServer.reply(ex, 404, "no such path");
            return;
        }
        Map<String, String> form = GameServer.parseForm(GameServer.readBody(ex), false);
        String answer;
        synchronized (this) {
            answer = answer(op, form, required, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        System.out.println("sdk " + op + ": " + answer);
        GameServer.reply(ex, 200, answer);
    }

    private String answer(String op, Map<String, String> form, String[] required, String base) {
        if (!appId.equals(form.get("appId"))
                || !StatsEndpoint.md5(appId + form.get("clientDate") + appKey).equals(form.get("sign"))) {
            return refuse(1100, "unknown app or bad sign");
        }
        for (String name : required) {
            if (form.get(name) == null || form.get(name).isEmpty()) return refuse(1105, "missing parameter: " + name);
        }
        Map<String, String> user = null;
        if (NEED_LOGIN.contains(op)) {
            String userId = tokens.get(form.get("token"));
            if (userId == null || !userId.equals(form.get("userId"))) return refuse(1103, "bad or missing token");
            user = find("userId", userId, null, null);
        }
        switch (op) {
            case "init":
            case "products": {
                String json = initConfig;
                try {
                    if (json == null) {
                        json = new String(Files.readAllBytes(Paths.get(System.getProperty("gameserver.init",
                                "stubs/gameserver/init.json"))), StandardCharsets.UTF_8);
                    }
                } catch (IOException e) {
                    return refuse(500, "cannot read the init data: " + e);
                }
                JsonObject init = JsonParser.parseString(json.replace("${base}", base)).getAsJsonObject();
                if (op.equals("init")) return ok(init);
                JsonObject data = new JsonObject();
                data.add("paymentInfo", init.get("paymentInfo"));
                return ok(data);
            }
            case "account/login": {
                Map<String, String> account = find("userName", form.get("userName"), null, null);
                if (account == null) return login(create("2", "1", form), true);
                if (!form.get("password").equals(account.get("password"))) return refuse(1101, "wrong password");
                return login(account, false);
            }
            case "account/guest": {
                Map<String, String> account = find("userType", "1", "deviceNo", form.get("deviceNo"));
                if (account != null) return login(account, false);
                account = create("1", "1", new HashMap<>());
                account.put("userName", "guest" + account.get("userId"));
                account.put("deviceNo", form.get("deviceNo"));
                return login(account, true);
            }
            case "account/bind":
                if (!"1".equals(user.get("userType"))) return refuse(1104, "account is not a guest");
                if (find("userName", form.get("userName"), null, null) != null) {
                    return refuse(1102, "account name already taken");
                }
                user.put("userName", form.get("userName"));
                user.put("password", form.get("password"));
                user.put("userType", "2");
                return user(user, form.get("token"), false);
            case "account/thirdLogin": {
                Map<String, String> account = find("accountType", form.get("accountType"),
                        "thirdPartyId", form.get("thirdPartyId"));
                if (account != null) return login(account, false);
                return login(create("3", form.get("accountType"), form), true);
            }
            case "bindZone": {
                Map<String, String> role = null;
                for (Map<String, String> r : roles) {
                    if (r.get("userId").equals(user.get("userId")) && r.get("gameZoneId").equals(form.get("gameZoneId"))
                            && r.get("roleId").equals(form.get("roleId"))) role = r;
                }
                if (role == null) {
                    role = new LinkedHashMap<>();
                    role.put("userId", user.get("userId"));
                    role.put("gameZoneId", form.get("gameZoneId"));
                    role.put("roleId", form.get("roleId"));
                    role.put("created", "false");
                    roles.add(role);
                }
                role.put("level", form.getOrDefault("level", ""));
                if ("1".equals(form.get("isCreate"))) role.put("created", "true");
                return ok(null);
            }
            default:
                events.add(form);
                return ok(null);
        }
    }

    /** A new account with the given types; userName, password, email, nickName and thirdPartyId from fields. */
    private Map<String, String> create(String userType, String accountType, Map<String, String> fields) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("userId", String.valueOf(++lastUserId));
        for (String key : new String[] {"userName", "password", "email", "nickName", "thirdPartyId"}) {
            account.put(key, fields.getOrDefault(key, ""));
        }
        account.put("userType", userType);
        account.put("accountType", accountType);
        accounts.add(account);
        return account;
    }

    private Map<String, String> find(String key1, String value1, String key2, String value2) {
        for (Map<String, String> account : accounts) {
            if (Objects.equals(value1, account.get(key1)) && (key2 == null || Objects.equals(value2, account.get(key2)))) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new token for the account and answers the user. */
    private String login(Map<String, String> account, boolean newUser) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.get("userId"));
        return user(account, token, newUser);
    }

    private String user(Map<String, String> account, String token, boolean newUser) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", Integer.parseInt(account.get("userId")));
        user.put("token", token);
        user.put("userName", account.get("userName"));
        user.put("userType", Integer.parseInt(account.get("userType")));
        user.put("accountType", Integer.parseInt(account.get("accountType")));
        user.put("email", account.get("email"));
        user.put("nickName", account.get("nickName"));
        user.put("newUser", newUser);
        return ok(user);
    }

    private String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        reply.put("data", data);
        return gson.toJson(reply);
    }

    private String refuse(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("error_msg", message);
        return gson.toJson(reply);
    }
}
