/*
 * ApiServer: a stand-in for the app's own API server (the real one can't be had), for tests and for
 * the README's start command of the app against a local server.
 *
 * The app sends RxHttp form POSTs to relative paths such as "api/dologin", resolved against
 * baseUrl(). Accounts (register, login, change password, VIP, delete) are kept for real, in memory
 * only, and are gone when the server stops; passwords arrive already hashed by the app (MD5 hex) and
 * are compared as given and never sent back. Saved feedback is kept in memory too. Config, privacy
 * policy and VIP prices are answered from a data file, by default stubs/server/data/api.json
 * (relative to the working directory, i.e. the repo root):
 *   {"configs": {KEY: {"obj": {...string map...}, "closeAd": n, "vacation": n}, ...},
 *    "policy": "<html>...</html>" (plain HTML; sent HTML-escaped, as the app runs Html.fromHtml on it),
 *    "vipPrices": [{"productName": ..., "productPrice": ..., "productOriginalPrice": ...}, ...]}
 *
 * Every handled call answers HTTP 200 with JSON (the app branches on its "code"); unknown paths get
 * 404, a path switched on with setFailing(path, true) gets 500, and one given setAnswer(path, json)
 * answers that JSON, for the app's error branches.
 *
 * Run: java -cp <classes>:<gson.jar> stubs.ApiServer [port]   (default port 8790; prints the base URL)
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {
    public static final String DEFAULT_DATA = "stubs/server/data/api.json";
    public static final int DEFAULT_PORT = 8790;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    /** username -> stored fields (the User model's names, plus "password"); guarded by itself. */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** queryConfigByKey key -> its entry as JSON text. */
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Map<String, String>> contacts = new CopyOnWriteArrayList<>();
    private final String policy;
    private final JsonArray vipPrices;

    private ApiServer(int port, String dataJson) throws IOException {
        JsonObject data = JsonParser.parseString(dataJson).getAsJsonObject();
        if (data.has("configs")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("configs").entrySet()) {
                configs.put(e.getKey(), GSON.toJson(e.getValue()));
            }
        }
        policy = data.has("policy") ? data.get("policy").getAsString() : "";
        vipPrices = data.has("vipPrices") ? data.getAsJsonArray("vipPrices") : new JsonArray();

        routes.put("api/doRegister", this::register);
        routes.put("api/dologin", this::login);
        routes.put("api/updatePsw", this::updatePassword);
        routes.put("api/delAccount", this::deleteAccount);
        routes.put("api/updateVip", this::updateVip);
        routes.put("api/queryConfigByKey", this::queryConfig);
        routes.put("api/getPolicy", f -> ok("obj", obj("privContent", escapeHtml(policy))));
        routes.put("api/queryVipPriceByKey", f -> ok("obj", vipPrices.deepCopy()));
        routes.put("api/saveContact", this::saveContact);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data file. */
    public static ApiServer start(int port) {
        try {
            return start(port, Files.readString(Path.of(DEFAULT_DATA), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + Path.of(DEFAULT_DATA).toAbsolutePath(), e);
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given data (same shape as api.json). */
    public static ApiServer start(int port, String dataJson) {
        try {
            return new ApiServer(port, dataJson);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests ----

    /** Replaces the answer for a queryConfigByKey key; json is an entry like those in api.json
     *  ({"obj":{...},"closeAd":0,"vacation":0}); "code" 200 is added unless json has its own.
     *  null removes the key (the server then answers 配置不存在). */
    public void setConfig(String key, String json) {
        if (json == null) configs.remove(key);
        else configs.put(key, GSON.toJson(JsonParser.parseString(json)));
    }

    /** While on, the path (e.g. "api/dologin") answers HTTP 500. */
    public void setFailing(String path, boolean on) {
        String p = normalize(path);
        if (on) failing.add(p);
        else failing.remove(p);
    }

    /** How many requests the path (e.g. "api/queryConfigByKey") has had. */
    public int hits(String path) {
        return hits.getOrDefault(normalize(path), 0);
    }

    /** While set, the path answers this JSON (e.g. {"code":0} without msg); null goes back to the real answer. */
    public void setAnswer(String path, String json) {
        if (json == null) answers.remove(normalize(path));
        else answers.put(normalize(path), json);
    }

    /** The feedback saved through api/saveContact, oldest first. */
    public List<Map<String, String>> contacts() {
        return List.copyOf(contacts);
    }

    /** A copy of the stored account (including "password" and "isVip"), or null if there is none. */
    public Map<String, String> account(String username) {
        synchronized (accounts) {
            Map<String, String> a = accounts.get(username);
            return a == null ? null : Map.copyOf(a);
        }
    }

    /** Creates an account directly, as api/doRegister with loginType "1" would. */
    public void addAccount(String username, String passwordHash) {
        Map<String, String> f = new HashMap<>();
        f.put("username", username);
        f.put("pwd", passwordHash);
        f.put("loginType", "1");
        register(f);
    }

    // ---- endpoints ----

    private JsonObject register(Map<String, String> f) {
        String username = f.getOrDefault("username", "");
        if (username.isEmpty()) return fail(0, "用户名不能为空");
        synchronized (accounts) {
            if (accounts.containsKey(username)) return fail(1, "用户已存在");
            Map<String, String> a = new LinkedHashMap<>();
            a.put("username", username);
            a.put("password", f.getOrDefault("pwd", ""));
            a.put("loginType", f.getOrDefault("loginType", "1"));
            String nick = f.get("nickName");
            a.put("nickName", nick == null || nick.isEmpty() ? username : nick);
            a.put("isVip", "0");
            a.put("appid", f.getOrDefault("appid", ""));
            a.put("createDate", LocalDateTime.now().format(TIME));
            accounts.put(username, a);
            JsonObject answer = ok("msg", "注册成功");
            answer.add("obj", user(a));
            return answer;
        }
    }

    private JsonObject login(Map<String, String> f) {
        synchronized (accounts) {
            Map<String, String> a = checked(f.get("username"), f.get("pwd"));
            return a == null ? fail(0, "账号或密码错误") : ok("obj", user(a));
        }
    }

    private JsonObject updatePassword(Map<String, String> f) {
        synchronized (accounts) {
            Map<String, String> a = checked(f.get("username"), f.get("oldPsw"));
            if (a == null) return fail(0, "旧密码错误");
            a.put("password", f.getOrDefault("newPsw", ""));
            a.put("updateDate", LocalDateTime.now().format(TIME));
            return ok("obj", user(a));
        }
    }

    private JsonObject deleteAccount(Map<String, String> f) {
        synchronized (accounts) {
            Map<String, String> a = checked(f.get("username"), f.get("password"));
            if (a == null) return fail(0, "注销失败");
            accounts.remove(a.get("username"));
            return ok(null, null);
        }
    }

    private JsonObject updateVip(Map<String, String> f) {
        String type = f.getOrDefault("vipType", "");
        int days = switch (type) {
            case "0" -> 0;
            case "1" -> 365;
            case "2" -> 30;
            default -> -1;
        };
        if (days < 0) return fail(0, "会员类型错误");
        synchronized (accounts) {
            Map<String, String> a = checked(f.get("username"), f.get("psw"));
            if (a == null) return fail(0, "账号或密码错误");
            LocalDateTime now = LocalDateTime.now();
            a.put("isVip", "1");
            a.put("vipType", type);
            a.put("orderNo", f.getOrDefault("orderNo", ""));
            a.put("updateDate", now.format(TIME));
            if (days == 0) {
                a.remove("vipDeadline");
                a.put("vipDay", "");
            } else {
                a.put("vipDeadline", now.plusDays(days).format(TIME));
                a.put("vipDay", String.valueOf(days));
            }
            return ok("obj", user(a));
        }
    }

    private JsonObject queryConfig(Map<String, String> f) {
        String entry = configs.get(f.getOrDefault("key", ""));
        if (entry == null) return fail(0, "配置不存在");
        JsonObject given = JsonParser.parseString(entry).getAsJsonObject();
        if (given.has("code")) return given;
        JsonObject answer = ok(null, null);
        given.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        return answer;
    }

    private JsonObject saveContact(Map<String, String> f) {
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : List.of("appName", "packageName", "accountName", "content", "contact", "imgs")) {
            c.put(k, f.getOrDefault(k, ""));
        }
        c.put("createDate", LocalDateTime.now().format(TIME));
        contacts.add(Map.copyOf(c));
        return ok(null, null);
    }

    // ---- helpers ----

    /** The account if it exists and its stored password equals the given hash; call under the lock. */
    private Map<String, String> checked(String username, String passwordHash) {
        Map<String, String> a = username == null ? null : accounts.get(username);
        return a != null && a.get("password").equals(passwordHash) ? a : null;
    }

    /** The account as the app's User model, without the password. */
    private static JsonObject user(Map<String, String> a) {
        JsonObject u = new JsonObject();
        a.forEach((k, v) -> {
            if (k.equals("isVip")) u.addProperty(k, Integer.parseInt(v));
            else if (!k.equals("password")) u.addProperty(k, v);
        });
        return u;
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (value instanceof JsonElement e) o.add(key, e);
        else if (value != null) o.addProperty(key, value.toString());
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = normalize(ex.getRequestURI().getPath());
            hits.merge(path, 1, Integer::sum);
            Function<Map<String, String>, JsonObject> route = routes.get(path);
            if (route == null) {
                send(ex, 404, fail(404, "not found: " + path));
            } else if (failing.contains(path)) {
                send(ex, 500, fail(500, "failing on purpose: " + path));
            } else if (answers.containsKey(path)) {
                send(ex, 200, JsonParser.parseString(answers.get(path)).getAsJsonObject());
            } else {
                Map<String, String> form = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
                JsonObject answer;
                try {
                    answer = route.apply(form);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, fail(500, String.valueOf(e)));
                    return;
                }
                send(ex, 200, answer);
            }
        }
    }

    /** Adds the pairs of an application/x-www-form-urlencoded string (UTF-8); later ones win. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("API server stand-in running at " + server.baseUrl());
        Thread.currentThread().join(); // the pool's threads are daemons: keep the JVM up until killed
    }
}
