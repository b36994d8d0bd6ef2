// Stand-in for the SDK's backend (account, payment, config and log servers), a sign-in and billing service
// that can't be had here. A small HTTP server on 127.0.0.1 that keeps accounts, tokens, orders and log
// events in memory and answers each path of ServerAPI, the server-info URL and the log post.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {
    /** The store items that the payment setting offers. */
    static final String[] ITEMS = {"gold.thanh.van.kiem.5000", "gold.thanh.van.kiem.10000", "sk1.tvk.5000",
            "evip.tvk.5000", "skvp.tvk.5000", "tt.tvk.5000", "tt2.tvk.5000", "sk2.tvk.5000", "sk3.tvk.5000", "sk4.tvk.5000"};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final List<Map<String, String>> accounts = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** Every payment received, with the id of the account that paid. */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    /** Every event posted to the log server. */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]));
        backend.start();
        System.out.println("backend stand-in at " + backend.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API's base URL; the log server is at url() + "log/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> f = parse(exchange.getRequestURI().getRawQuery());
        f.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println("backend: " + exchange.getRequestMethod() + " /" + path + " " + f);
        Map<String, Object> answer;
        try {
            answer = answer(path, exchange.getRequestMethod(), f);
        } catch (RuntimeException e) {
            answer = fail(99, e.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, String method, Map<String, String> f) {
        if (path.matches("[^/]+/6/config")) {
            Map<String, Object> info = ok("ok");
            info.put("api_url", url());
            return info;
        }
        Map<String, String> user = tokens.get(String.valueOf(f.get("user_token")));
        switch (path) {
            case "log/":
                logs.add(f);
                return ok("logged");
            case "account/signin.php": {
                Map<String, String> account = find("username", f.get("username"));
                if (account == null || !account.get("password").equals(f.get("password"))) {
                    return fail(1, "Wrong user name or password");
                }
                return signIn(account);
            }
            case "account/token.php": {
                Map<String, String> account = tokens.get(String.valueOf(f.get("password")));
                return account == null ? fail(2, "Invalid token") : userAnswer(account, f.get("password"));
            }
            case "account/social":
                return signIn(findOrCreate("facebook", f.get("username")));
            case "account/quick_play.php":
                return signIn(findOrCreate("quickplay", f.get("username")));
            case "account/signup-with-email.php": {
                if (isEmpty(f.get("username")) || isEmpty(f.get("password"))) {
                    return fail(3, "User name and password are needed");
                }
                if (find("username", f.get("username")) != null) {
                    return fail(3, "User name is taken");
                }
                Map<String, String> account = create();
                account.put("username", f.get("username"));
                account.put("password", f.get("password"));
                account.put("email", f.get("email"));
                return signIn(account);
            }
            case "account/sdk/settings.php":
                return ok("ok");
            case "payment/settings.php": {
                if (isEmpty(f.get("package_name"))) {
                    return fail(5, "Unknown app");
                }
                Map<String, Object> config = new HashMap<>();
                config.put("arrayIAP", ITEMS);
                config.put("appsflyer_int", true);
                config.put("facebook_int", true);
                config.put("firebase_int", true);
                Map<String, Object> setting = ok("ok");
                setting.put("data", config);
                return setting;
            }
            case "account/email/forgot.php":
                return find("email", f.get("email")) == null ? fail(6, "Unknown e-mail") : ok("Mail sent");
        }
        if (!path.startsWith("account/") && !path.startsWith("payment/")) {
            return null;
        }
        if (user == null) {
            return fail(2, "Invalid token");
        }
        switch (path) {
            case "account/user.php":
                if (method.equals("POST")) {
                    for (String key : new String[]{"personal_identity", "name", "gender", "birthday", "place_of_issue", "date_of_issue", "address"}) {
                        if (f.get(key) != null) user.put(key, f.get(key));
                    }
                }
                return userAnswer(user, f.get("user_token"));
            case "account/user/phone":
                user.put("phone", f.get("phone"));
                return sendCode(user);
            case "account/user/retry_phone":
                return user.get("phone") == null ? fail(7, "No phone number") : sendCode(user);
            case "account/verify/phone":
                if (user.get("phone_code") == null || !user.get("phone_code").equals(f.get("code"))) {
                    return fail(8, "Wrong code");
                }
                user.put("phone_verified", "true");
                return ok("Phone verified");
            case "account/user/update_password.php":
                if (!String.valueOf(user.get("password")).equals(f.get("old_password"))) {
                    return fail(1, "Wrong password");
                }
                user.put("password", f.get("new_password"));
                return ok("Password changed");
            case "account/user/email.php":
                user.put("email", f.get("email"));
                return ok("E-mail saved");
            case "account/user/connect_quickplay":
                return link(user, "quickplay", f.get("username"));
            case "account/user/disconnect_quickplay":
                return unlink(user, "quickplay", f.get("username"));
            case "account/user/connect_social":
                return link(user, "facebook", f.get("username"));
            case "account/user/disconnect_social":
                return unlink(user, "facebook", f.get("username"));
            case "account/user/protect_account": {
                Map<String, String> owner = find("username", f.get("username"));
                if (isEmpty(f.get("username")) || isEmpty(f.get("password")) || (owner != null && owner != user)) {
                    return fail(3, "User name is taken");
                }
                user.put("username", f.get("username"));
                user.put("password", f.get("password"));
                return ok("Account protected");
            }
            case "payment/in-app":
            case "payment/direct.php": {
                for (Map<String, String> order : orders) {
                    if (order.get("partner_token").equals(f.get("partner_token"))) {
                        return fail(4, "Order already paid");
                    }
                }
                Map<String, String> order = new HashMap<>(f);
                order.remove("user_token");
                order.put("account_id", user.get("id"));
                order.put("path", path);
                orders.add(order);
                return ok("Payment received");
            }
        }
        return null;
    }

    private Map<String, Object> signIn(Map<String, String> account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return userAnswer(account, token);
    }

    private Map<String, Object> userAnswer(Map<String, String> account, String token) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", Long.parseLong(account.get("id")));
        user.put("username", account.get("username"));
        user.put("user_token", token);
        Map<String, Object> answer = ok("ok");
        answer.put("data", user);
        return answer;
    }

    private Map<String, Object> sendCode(Map<String, String> user) {
        user.put("phone_code", String.valueOf(100000 + (int) (Math.random() * 900000)));
        System.out.println("SMS to " + user.get("phone") + ": " + user.get("phone_code"));
        return ok("Code sent");
    }

    private Map<String, Object> link(Map<String, String> user, String kind, String id) {
        if (isEmpty(id) || find(kind, id) != null) {
            return fail(9, "Already linked");
        }
        user.put(kind, id);
        return ok("Linked");
    }

    private Map<String, Object> unlink(Map<String, String> user, String kind, String id) {
        if (id == null || !id.equals(user.get(kind))) {
            return fail(9, "Not linked");
        }
        user.remove(kind);
        return ok("Unlinked");
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> account : accounts) {
            if (value != null && value.equals(account.get(key))) return account;
        }
        return null;
    }

    private synchronized Map<String, String> findOrCreate(String key, String value) {
        if (isEmpty(value)) {
            throw new IllegalArgumentException("No " + key + " id");
        }
        Map<String, String> account = find(key, value);
        if (account == null) {
            account = create();
            account.put(key, value);
            account.put("username", key + "_" + value);
        }
        return account;
    }

    private Map<String, String> create() {
        Map<String, String> account = new HashMap<>();
        account.put("id", String.valueOf(nextId.incrementAndGet()));
        accounts.add(account);
        return account;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = ok(message);
        answer.put("code", code);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
