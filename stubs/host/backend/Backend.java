package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's three backend servers (config, API, batch-code), served together
 * by one in-JVM HTTP server on 127.0.0.1 for local runs and tests. It is not the real
 * service: all state (devices, users, tokens, captchas, products) lives in memory, and the
 * fixed data (brands, series, projects, orders, banners, appraisers, version names) comes
 * from the class path resource /backend/backend-data.json.
 *
 * <p>Paths: POST /config (config server, encrypted config), /appraise/v1/... (API server,
 * see {@link Appraise}), POST /cosmetic/v1/check-batch-code (batch-code server), and static
 * stand-ins GET /img/NAME.png (solid-colour PNG) and GET /h5/NAME (tiny HTML page).
 *
 * <p>Batch-code rule (the makers' real decoding is not rebuilt): the brand is looked up by
 * name_en (case-insensitive); the code's first character is a digit Y, the last digit of the
 * manufacture year (the latest year not after the current year whose last digit is Y); the
 * second character is a letter A-L for the month (A = January ... L = December,
 * case-insensitive); the rest is a lot number and is ignored; the manufacture date is the 1st
 * of that month; expiry = manufacture date plus the brand's shelfLifeMonths from the data
 * file (default 36). Anything else (unknown brand, code shorter than 2 chars or not fitting)
 * gives code 601002 "未查询到该批号信息".
 */
public final class Backend {
    public static final int DEFAULT_PORT = 18686;

    static final String JSON = "application/json; charset=utf-8";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    private static final Map<Integer, Backend> RUNNING = new HashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    final JsonObject data;
    private final int port;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Appraise api;
    private final AtomicInteger deviceSeq = new AtomicInteger();

    /** Starts the server on 127.0.0.1:port, or returns the instance already running there. */
    public static synchronized Backend start(int port) {
        Backend b = RUNNING.get(port);
        if (b == null) {
            try {
                b = new Backend(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, b);
        }
        return b;
    }

    private Backend(int port) throws IOException {
        this.port = port;
        try (InputStream in = Backend.class.getResourceAsStream("/backend/backend-data.json")) {
            if (in == null) throw new IOException("missing resource /backend/backend-data.json");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        api = new Appraise(this);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        // The dispatcher thread inherits daemon status from the thread that calls start().
        Thread starter = new Thread(server::start, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        synchronized (Backend.class) {
            RUNNING.remove(port, this);
        }
        server.stop(0);
        pool.shutdownNow();
    }

    /** The digits shown on an issued, not yet used captcha, or null. */
    public String captchaDigits(String captchaId) {
        return api.captchaDigits(captchaId);
    }

    // ---- HTTP plumbing ----

    record Reply(int status, String type, byte[] body) {}

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String base;
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
            query = parseForm(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        Map<String, String> form() {
            return parseForm(new String(body, UTF_8));
        }

        JsonObject json() {
            String s = new String(body, UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonObject()) throw new JsonParseException("not an object");
            return e.getAsJsonObject();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(new Req(ex));
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            r = err(400, "bad request");
        } catch (Exception e) {
            r = new Reply(500, JSON, envelope(500, "server error", null));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private Reply route(Req q) throws Exception {
        String p = q.path;
        boolean get = q.method.equals("GET"), post = q.method.equals("POST");
        if (post && p.equals("/config")) return config(q);
        if (post && p.equals("/cosmetic/v1/check-batch-code")) return checkBatchCode(q);
        if (p.startsWith("/appraise/v1/")) {
            Reply r = api.handle(q, p.substring("/appraise/v1/".length()));
            if (r != null) return r;
        }
        if (get && p.startsWith("/img/") && p.endsWith(".png") && p.length() > 9) {
            return new Reply(200, "image/png", solidPng(p.substring(5)));
        }
        if (get && p.startsWith("/h5/") && p.length() > 4) {
            String n = p.substring(4).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            String html = "<html><head><title>" + n + "</title></head><body><h1>" + n + "</h1></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        }
        return new Reply(404, JSON, envelope(404, "not found", null));
    }

    static byte[] envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return GSON.toJson(o).getBytes(UTF_8);
    }

    static Reply ok(JsonElement data) {
        return new Reply(200, JSON, envelope(1000, "ok", data));
    }

    static Reply err(int code, String message) {
        return new Reply(200, JSON, envelope(code, message, null));
    }

    // ---- data helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An int field (number or numeric string), or -1 if missing or not a number. */
    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    JsonArray list(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    JsonObject brand(int id) {
        for (JsonElement e : list("brands")) {
            if (num(e.getAsJsonObject(), "pkaid") == id) return e.getAsJsonObject();
        }
        return null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- config server ----

    private static final String[] PAGES = {"pubOnlineAuth", "physicalAuth", "physicalAuthOrderPay",
        "privacyAgreement", "appraiserPage", "serviceAgreement", "managerAuthList"};

    private Reply config(Req q) throws GeneralSecurityException {
        Map<String, String> f = q.form();
        String deviceId = orElse(f.get("deviceId"), q.q("device_id"));
        String deviceToken = orElse(f.get("deviceToken"), q.q("device_token"));
        if (deviceId.isEmpty()) {
            deviceId = "D" + deviceSeq.incrementAndGet();
            deviceToken = "";
        }
        if (deviceToken.isEmpty()) deviceToken = hex(16);
        String pkg = orElse(f.get("packageName"), q.q("bundle_id"));
        String channel = orElse(f.get("channelKey"), q.q("channel_key"));
        String versionCode = q.q("version");
        JsonObject names = data.getAsJsonObject("versionNames");
        String versionName = names == null || versionCode.isEmpty() ? "" : str(names, versionCode);
        if (versionName.isEmpty()) return err(400, "unknown app version");

        JsonArray banners = new JsonArray();
        for (JsonElement e : list("banners")) {
            JsonObject b = new JsonObject();
            b.addProperty("imgUrl", q.base + str(e.getAsJsonObject(), "imgUrl"));
            b.addProperty("jumpUrl", q.base + str(e.getAsJsonObject(), "jumpUrl"));
            banners.add(b);
        }
        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("cosmetic_physicalBtn_status", "true");
        ext.put("cosmetic_onlineBtn_status", "true");
        ext.put("cosmetic_authType", "online");
        ext.put("cosmetic_bannerImgData", GSON.toJson(banners));
        for (String page : PAGES) ext.put("cosmetic_" + page, q.base + "h5/" + page);
        ext.put("chazhuang_api_url", q.base);
        ext.put("chazhuang_check_batch_code_url", q.base);
        JsonArray extendList = new JsonArray();
        ext.forEach((k, v) -> {
            JsonObject o = new JsonObject();
            o.addProperty("extendCode", k);
            o.addProperty("extendValue", v);
            extendList.add(o);
        });
        JsonObject cfg = new JsonObject();
        cfg.add("extendList", extendList);

        String key = md5Hex(pkg + channel + versionName + versionCode);
        String alnum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) iv.append(alnum.charAt(RND.nextInt(alnum.length())));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(ISO_8859_1), "AES"),
            new IvParameterSpec(iv.toString().getBytes(ISO_8859_1)));
        byte[] enc = c.doFinal(GSON.toJson(cfg).getBytes(UTF_8));

        JsonObject d = new JsonObject();
        d.addProperty("config", iv + Base64.getEncoder().encodeToString(enc));
        d.addProperty("deviceId", deviceId);
        d.addProperty("deviceToken", deviceToken);
        return ok(d);
    }

    private static String orElse(String a, String b) {
        return a != null && !a.isEmpty() ? a : b == null ? "" : b;
    }

    static String md5Hex(String s) throws GeneralSecurityException {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- batch-code server ----

    private Reply checkBatchCode(Req q) {
        Map<String, String> f = q.form();
        String name = f.getOrDefault("brand-name", "").trim();
        String code = f.getOrDefault("batch-code", "").trim();
        JsonObject brand = null;
        for (JsonElement e : list("brands")) {
            if (!name.isEmpty() && str(e.getAsJsonObject(), "name_en").equalsIgnoreCase(name)) brand = e.getAsJsonObject();
        }
        if (brand == null || code.length() < 2) return err(601002, "未查询到该批号信息");
        char y = code.charAt(0), m = Character.toUpperCase(code.charAt(1));
        if (y < '0' || y > '9' || m < 'A' || m > 'L') return err(601002, "未查询到该批号信息");
        int now = LocalDate.now().getYear();
        LocalDate made = LocalDate.of(now - Math.floorMod(now - (y - '0'), 10), m - 'A' + 1, 1);
        int life = num(brand, "shelfLifeMonths");
        LocalDate expire = made.plusMonths(life > 0 ? life : 36);
        JsonObject r = new JsonObject();
        r.addProperty("date_of_manufacture", made + "T00:00:00");
        r.addProperty("date_of_expire", expire + "T00:00:00");
        JsonObject d = new JsonObject();
        d.add("check_result", r);
        return ok(d);
    }

    // ---- images ----

    static byte[] solidPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(img);
    }

    static byte[] captchaPng(String digits) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf2f2f2));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0xbbbbbb));
        for (int i = 0; i < 4; i++) g.drawLine(RND.nextInt(120), RND.nextInt(40), RND.nextInt(120), RND.nextInt(40));
        g.setColor(new Color(0x222266));
        for (int i = 0; i < digits.length(); i++) {
            drawDigit(g, digits.charAt(i) - '0', 14 + i * 26, 7 + RND.nextInt(3));
        }
        g.dispose();
        return png(img);
    }

    /** Segments a-g of each digit, drawn as bars so that no font is needed. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static void drawDigit(Graphics2D g, int digit, int x, int y) {
        int m = SEGMENTS[digit], w = 14, h = 12, t = 3;
        if ((m & 1) != 0) g.fillRect(x, y, w, t);
        if ((m & 2) != 0) g.fillRect(x + w - t, y, t, h);
        if ((m & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
        if ((m & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
        if ((m & 16) != 0) g.fillRect(x, y + h, t, h);
        if ((m & 32) != 0) g.fillRect(x, y, t, h);
        if ((m & 64) != 0) g.fillRect(x, y + h - 1, w, t);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
