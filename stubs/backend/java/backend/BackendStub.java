// Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server
// (com.sun.net.httpserver, 127.0.0.1) serving the merchant "trends" API for tests and the README demo.
// State is loaded from stubs/backend/seed.json; every answer is computed from that state and the request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStub {
    public static final String SEED_FILE = "stubs/backend/seed.json";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String EXPIRED = "登录已失效，请重新登录";
    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_.-]+)\\.png");
    private static final List<String> POSTER_FIELDS = List.of("nickname", "head_img", "wx", "tel", "qq", "sign");

    private record Trend(int id, String userId, int classId, String content, String images, LocalDateTime created) {}

    private record Fav(LocalDateTime time, long seq) {}

    /** A bad request: answered with code "1" and this message. */
    private static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String msg) { super(msg); }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final JSONObject config;
    private final JSONArray classes;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();         // user_id -> seed user
    private final List<Trend> trends = new ArrayList<>();                        // newest first
    private final Map<Integer, Trend> trendById = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();                  // token -> user_id
    private final Map<String, Map<Integer, Fav>> favorites = new HashMap<>();    // user_id -> trend id -> fav
    private final List<Map<String, String>> applications = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private long favSeq;

    private BackendStub(JSONObject seed, int port) throws IOException, JSONException {
        config = seed.getJSONObject("config");
        classes = seed.getJSONArray("classes");
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            users.put(u.getString("user_id"), u);
        }
        loadTrends(seed.getJSONArray("trends"));
        loadFavorites(seed.optJSONArray("favorites"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed at stubs/backend/seed.json (relative to the working dir). */
    public static BackendStub start(int port) throws IOException {
        return start(port, Paths.get(SEED_FILE));
    }

    public static BackendStub start(int port, Path seedFile) throws IOException {
        if (!Files.isRegularFile(seedFile)) {
            throw new IOException("seed not found: " + seedFile.toAbsolutePath() + " (run from the Maven project root)");
        }
        try {
            return new BackendStub(new JSONObject(Files.readString(seedFile, StandardCharsets.UTF_8)), port);
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Merchant applications recorded so far (copies): id, user_id, wx, phone, create_time. */
    public synchronized List<Map<String, String>> applications() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> a : applications) copy.add(new LinkedHashMap<>(a));
        return copy;
    }

    /** The API calls answered so far, each as "path {params}". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub running at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private void loadTrends(JSONArray entries) throws JSONException {
        int id = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String userId = e.getString("user_id");
            int classId = e.getInt("class_id");
            if (!users.containsKey(userId) || !classExists(classId)) {
                throw new JSONException("trend entry " + i + ": unknown user_id or class_id");
            }
            LocalDateTime start = LocalDateTime.parse(e.getString("start"), TIME);
            int count = e.optInt("count", 1), imgs = e.optInt("imgs", 1), step = e.optInt("step_minutes", 60);
            for (int n = 1; n <= count; n++) {
                id++;
                StringBuilder images = new StringBuilder();
                for (int k = 1; k <= imgs; k++) {
                    images.append(k > 1 ? "|" : "").append("images/t").append(id).append('_').append(k).append(".png");
                }
                Trend t = new Trend(id, userId, classId, e.getString("content").replace("{n}", String.valueOf(n)),
                        images.toString(), start.plusMinutes((long) step * (n - 1)));
                trends.add(t);
                trendById.put(id, t);
            }
        }
        trends.sort(Comparator.comparing(Trend::created).thenComparing(Trend::id).reversed());
    }

    private void loadFavorites(JSONArray favs) throws JSONException {
        if (favs == null) return;
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < favs.length(); i++) list.add(favs.getJSONObject(i));
        list.sort(Comparator.comparing(f -> f.optString("time")));     // seq follows the seeded times
        for (JSONObject f : list) {
            if (!trendById.containsKey(f.getInt("trend_id"))) throw new JSONException("favourite of unknown trend");
            favorites.computeIfAbsent(f.getString("user_id"), k -> new HashMap<>())
                    .put(f.getInt("trend_id"), new Fav(LocalDateTime.parse(f.getString("time"), TIME), ++favSeq));
        }
    }

    private boolean classExists(int classId) throws JSONException {
        for (int i = 0; i < classes.length(); i++) {
            if (classes.getJSONObject(i).getInt("id") == classId) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- API

    /** Answers one API call; null when the path is unknown. */
    synchronized JSONObject call(String path, Map<String, String> p, String token) throws JSONException {
        String uid = token == null ? null : tokens.get(token);
        calls.add(path + " " + p);
        try {
            switch (path) {
                case "/api/login":
                    return login(p, token);
                case "/api/goods/classes": {
                    JSONArray out = new JSONArray();
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject c = classes.getJSONObject(i);
                        out.put(new JSONObject().put("id", c.getInt("id")).put("class_name", c.getString("class_name")));
                    }
                    return ok(out);
                }
                case "/api/config":
                    return ok(new JSONObject().put("wx_service", config.optString("wx_service"))
                            .put("special_id_num", config.optString("special_id_num"))
                            .put("version_service", config.optString("version_service")));
                case "/api/trends": {
                    String cls = p.getOrDefault("class_id", "");
                    int classId = cls.isEmpty() ? 0 : num(cls, "class_id");
                    String q = p.getOrDefault("content", "").trim().toLowerCase(Locale.ROOT);
                    return ok(trendPage(t -> (classId == 0 || t.classId() == classId)
                            && (q.isEmpty() || t.content().toLowerCase(Locale.ROOT).contains(q)
                                || users.get(t.userId()).optString("nickname").toLowerCase(Locale.ROOT).contains(q)),
                            p, uid));
                }
                case "/api/trends/mine":
                    if (uid == null) return expired();
                    return ok(trendPage(t -> t.userId().equals(uid), p, uid));
                case "/api/favorites/toggle":
                    return uid == null ? expired() : toggle(uid, p);
                case "/api/favorites":
                    return uid == null ? expired() : ok(favoritePage(uid, p));
                case "/api/apply":
                    return uid == null ? expired() : apply(uid, p);
                default:
                    return null;
            }
        } catch (Bad e) {
            return fail(e.getMessage());
        }
    }

    private JSONObject login(Map<String, String> p, String token) throws JSONException {
        String account = p.getOrDefault("account", "").trim();
        String userId = p.getOrDefault("user_id", "").trim();
        if (!account.isEmpty() || p.containsKey("password")) {
            if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) throw new Bad("请输入账号和密码");
            for (JSONObject u : users.values()) {
                if (u.getString("account").equals(account) && u.getString("password").equals(p.get("password"))) {
                    String id = u.getString("user_id");
                    tokens.values().removeIf(id::equals);       // earlier tokens of this user stop working
                    String fresh = newToken();
                    tokens.put(fresh, id);
                    return ok(userJson(u, fresh));
                }
            }
            throw new Bad("账号或密码错误");
        }
        if (userId.isEmpty()) throw new Bad("请输入账号和密码");
        if (token == null || !userId.equals(tokens.get(token))) return expired();
        return ok(userJson(users.get(userId), token));
    }

    private JSONObject toggle(String uid, Map<String, String> p) throws JSONException {
        String raw = p.getOrDefault("id", "").trim();
        if (raw.isEmpty()) throw new Bad("缺少动态id");
        int id = num(raw, "id");
        if (!trendById.containsKey(id)) throw new Bad("动态不存在");
        Map<Integer, Fav> mine = favorites.computeIfAbsent(uid, k -> new HashMap<>());
        boolean now = mine.remove(id) == null;
        if (now) mine.put(id, new Fav(LocalDateTime.now().withNano(0), ++favSeq));
        return ok(new JSONObject().put("is_favorites", now ? 1 : 0));
    }

    private JSONObject apply(String uid, Map<String, String> p) throws JSONException {
        String wx = p.getOrDefault("wx", "").trim(), phone = p.getOrDefault("phone", "").trim();
        if (wx.isEmpty()) throw new Bad("请填写微信号");
        if (phone.isEmpty()) throw new Bad("请填写手机号");
        Map<String, String> a = new LinkedHashMap<>();
        int id = applications.size() + 1;
        a.put("id", String.valueOf(id));
        a.put("user_id", uid);
        a.put("wx", wx);
        a.put("phone", phone);
        a.put("create_time", TIME.format(LocalDateTime.now()));
        applications.add(a);
        return ok(new JSONObject().put("id", id));
    }

    private JSONArray trendPage(Predicate<Trend> filter, Map<String, String> p, String viewer) throws JSONException {
        List<Trend> hits = new ArrayList<>();
        for (Trend t : trends) if (filter.test(t)) hits.add(t);
        JSONArray out = new JSONArray();
        for (Trend t : slice(hits, p)) out.put(trendJson(t, viewer, null));
        return out;
    }

    private JSONArray favoritePage(String uid, Map<String, String> p) throws JSONException {
        Map<Integer, Fav> mine = favorites.getOrDefault(uid, Map.of());
        List<Integer> ids = new ArrayList<>(mine.keySet());
        ids.sort(Comparator.comparing((Integer id) -> mine.get(id).seq()).reversed());   // most recent first
        JSONArray out = new JSONArray();
        for (Integer id : slice(ids, p)) out.put(trendJson(trendById.get(id), uid, mine.get(id).time()));
        return out;
    }

    private <T> List<T> slice(List<T> all, Map<String, String> p) {
        String ps = p.getOrDefault("page", "").trim(), ls = p.getOrDefault("limit", "").trim();
        int page = Math.max(1, ps.isEmpty() ? 1 : num(ps, "page"));
        int limit = ls.isEmpty() ? 10 : num(ls, "limit");
        if (limit < 1) limit = 10;
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(all.size(), from + limit));
    }

    private JSONObject trendJson(Trend t, String viewer, LocalDateTime favTime) throws JSONException {
        boolean fav = viewer != null && favorites.getOrDefault(viewer, Map.of()).containsKey(t.id());
        JSONObject o = new JSONObject()
                .put("id", t.id())
                .put("user_id", t.userId())
                .put("class_id", t.classId())
                .put("content", t.content())
                .put("dynamic_number", String.format("DT%04d", t.id()))
                .put("dynamic_img", t.images())
                .put("create_time", TIME.format(favTime != null ? favTime : t.created()))
                .put("is_favorites", fav ? 1 : 0);
        JSONObject poster = users.get(t.userId());
        for (String k : POSTER_FIELDS) o.put(k, poster.optString(k));
        return o;
    }

    private static JSONObject userJson(JSONObject u, String token) throws JSONException {
        return new JSONObject().put("user_id", u.getString("user_id")).put("nickname", u.optString("nickname"))
                .put("head_img", u.optString("head_img")).put("token", token);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static int num(String s, String name) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Bad("参数错误：" + name);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", "1").put("msg", msg);
    }

    private static JSONObject expired() throws JSONException {
        return new JSONObject().put("code", "-2").put("msg", EXPIRED);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Matcher img = IMAGE.matcher(path);
            if (img.matches()) {
                send(ex, 200, "image/png", png(64, colourOf(img.group(1))));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            JSONObject res;
            int status = 200;
            try {
                res = call(path, params, token == null || token.isBlank() ? null : token.trim());
                if (res == null) {
                    status = 404;
                    res = fail("接口不存在");
                }
            } catch (Exception e) {
                status = 500;
                res = new JSONObject().put("code", "1").put("msg", "服务器错误：" + e);
            }
            String json = res.toString().replace("\\/", "/");   // org.json escapes '/', which is legal but noisy
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- PNG

    /** A colour derived from the image name: CRC32 of the name, lifted a little so it is never near black. */
    static int colourOf(String name) {
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue() & 0xFFFFFF | 0x404040;
    }

    /** A solid size x size RGB PNG, written by hand (zlib via Deflater, chunk CRCs via CRC32). */
    static byte[] png(int size, int rgb) throws IOException {
        int stride = 1 + size * 3;
        byte[] raw = new byte[size * stride];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {        // filter byte 0 ("none") stays at each row start
                int at = y * stride + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0});        // 8-bit, truecolour, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
