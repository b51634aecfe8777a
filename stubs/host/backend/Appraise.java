package backend;

import static backend.Backend.err;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.*;

import java.io.IOException;
import java.util.*;

/**
 * The API-server part of the {@link Backend} stand-in: paths under /appraise/v1/ (captcha,
 * user and appraiser login, per-user products, brands, brand projects, order detail).
 * All state is in memory; one lock guards it.
 */
final class Appraise {
    private final Backend b;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, User> byMobile = new HashMap<>();
    private final Map<String, User> byUid = new HashMap<>();
    private int userSeq;
    private int productSeq;

    private static final class User {
        final String uid;
        String token = "";
        final Map<Integer, Product> products = new LinkedHashMap<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    private static final class Product {
        int pkaid;
        int brandId;
        String name;
        String expiredAt;
    }

    Appraise(Backend b) {
        this.b = b;
    }

    synchronized String captchaDigits(String id) {
        return id == null ? null : captchas.get(id);
    }

    /** Handles a path relative to /appraise/v1/, or returns null if it is not one of ours. */
    synchronized Backend.Reply handle(Backend.Req q, String p) throws IOException {
        boolean get = q.method.equals("GET"), post = q.method.equals("POST");
        if (get && p.equals("system/captcha")) return captcha();
        if (post && p.equals("users/login-by-mobile")) return userLogin(q.json());
        if (post && p.equals("appraisers/login-by-mobile")) return appraiserLogin(q.json());
        if (get && p.equals("products/list") || post && (p.equals("products/save") || p.equals("products/delete"))) {
            User u = byUid.get(q.header("user-uid"));
            String token = q.header("user-token");
            if (u == null || token.isEmpty() || !token.equals(u.token)) return err(1112, "登录已失效");
            if (p.equals("products/list")) return listProducts(u, q.base);
            return p.equals("products/save") ? saveProduct(u, q.json()) : deleteProduct(u, q.json());
        }
        if (get && p.equals("brands/list")) return brands(q.base);
        if (get && p.startsWith("brands/get-projects/")) return projects(p.substring(20), q.base);
        if (get && p.startsWith("orders/detail/")) return order(p.substring(14));
        return null;
    }

    private Backend.Reply captcha() throws IOException {
        String id = Backend.hex(8);
        String digits = String.format("%04d", Backend.RND.nextInt(10000));
        captchas.put(id, digits);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(Backend.captchaPng(digits)));
        return ok(d);
    }

    private Backend.Reply userLogin(JsonObject j) {
        String expected = captchas.remove(str(j, "captcha_id"));
        if (expected == null || !expected.equals(str(j, "digits").trim())) return err(1115, "验证码错误");
        String mobile = str(j, "mobile").trim();
        if (!mobile.matches("[0-9]{11}")) return err(1003, "手机号格式错误");
        User u = byMobile.computeIfAbsent(mobile, m -> new User("U" + ++userSeq));
        byUid.put(u.uid, u);
        u.token = Backend.hex(16);
        boolean appraiser = false;
        for (JsonElement e : b.list("appraisers")) appraiser |= mobile.equals(str(e.getAsJsonObject(), "mobile"));
        return loginReply(u.uid, u.token, appraiser);
    }

    private Backend.Reply appraiserLogin(JsonObject j) {
        String mobile = str(j, "mobile").trim(), pwd = str(j, "pwd");
        JsonArray list = b.list("appraisers");
        for (int i = 0; i < list.size(); i++) {
            JsonObject a = list.get(i).getAsJsonObject();
            if (!mobile.isEmpty() && mobile.equals(str(a, "mobile")) && pwd.equals(str(a, "pwd"))) {
                return loginReply("A" + (i + 1), Backend.hex(16), true);
            }
        }
        return err(1201, "密码错误");
    }

    private static Backend.Reply loginReply(String uid, String token, boolean appraiser) {
        JsonObject d = new JsonObject();
        d.addProperty("uid", uid);
        d.addProperty("token", token);
        d.addProperty("appraiser", appraiser);
        return ok(d);
    }

    private Backend.Reply listProducts(User u, String base) {
        JsonArray list = new JsonArray();
        for (Product p : u.products.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("pkaid", p.pkaid);
            o.addProperty("product_name", p.name);
            o.addProperty("expired_at", p.expiredAt);
            o.add("brand", brandJson(b.brand(p.brandId), base, false));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("product_list", list);
        return ok(d);
    }

    private Backend.Reply saveProduct(User u, JsonObject j) {
        int brandId = num(j, "brand_id");
        if (b.brand(brandId) == null) return err(1004, "品牌不存在");
        int id = num(j, "pkaid");
        Product p;
        if (id > 0) {
            p = u.products.get(id);
            if (p == null) return err(1005, "产品不存在");
        } else {
            p = new Product();
            p.pkaid = ++productSeq;
            u.products.put(p.pkaid, p);
        }
        p.brandId = brandId;
        p.name = str(j, "product_name");
        p.expiredAt = str(j, "expired_at");
        JsonObject d = new JsonObject();
        d.addProperty("pkaid", p.pkaid);
        return ok(d);
    }

    private Backend.Reply deleteProduct(User u, JsonObject j) {
        if (u.products.remove(num(j, "pkaid")) == null) return err(1005, "产品不存在");
        return ok(new JsonObject());
    }

    /** pkaid, name_en, name_zh, plus logo_url when base is given, plus hot when asked. */
    private static JsonObject brandJson(JsonObject brand, String base, boolean hot) {
        JsonObject o = new JsonObject();
        int id = num(brand, "pkaid");
        o.addProperty("pkaid", id);
        o.addProperty("name_en", str(brand, "name_en"));
        o.addProperty("name_zh", str(brand, "name_zh"));
        if (base != null) o.addProperty("logo_url", base + "img/brand" + id + ".png");
        if (hot) o.addProperty("hot", brand.has("hot") && brand.get("hot").getAsBoolean());
        return o;
    }

    private Backend.Reply brands(String base) {
        JsonArray list = new JsonArray();
        TreeSet<String> letters = new TreeSet<>();
        for (JsonElement e : b.list("brands")) {
            JsonObject brand = e.getAsJsonObject();
            list.add(brandJson(brand, base, true));
            String en = str(brand, "name_en");
            if (!en.isEmpty()) letters.add(en.substring(0, 1).toUpperCase());
        }
        JsonArray first = new JsonArray();
        letters.forEach(first::add);
        JsonObject meta = new JsonObject();
        meta.add("name_en_first_letters", first);
        JsonObject d = new JsonObject();
        d.add("brand_list", list);
        d.add("meta", meta);
        return ok(d);
    }

    private Backend.Reply projects(String brandId, String base) {
        JsonArray series = new JsonArray(), projects = new JsonArray();
        int id;
        try {
            id = Integer.parseInt(brandId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        JsonObject brand = b.brand(id);
        if (brand != null) {
            if (brand.has("series")) series = brand.getAsJsonArray("series").deepCopy();
            if (brand.has("projects")) {
                for (JsonElement e : brand.getAsJsonArray("projects")) {
                    JsonObject src = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("pkaid", num(src, "pkaid"));
                    o.addProperty("name", str(src, "name"));
                    o.addProperty("brand_id", id);
                    o.addProperty("series_id", num(src, "series_id"));
                    o.addProperty("example_img_url", base + "img/project" + num(src, "pkaid") + ".png");
                    projects.add(o);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("series", series);
        d.add("projects", projects);
        return ok(d);
    }

    private Backend.Reply order(String orderId) {
        for (JsonElement e : b.list("orders")) {
            JsonObject src = e.getAsJsonObject();
            if (!str(src, "order_id").equals(orderId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("order_id", orderId);
            o.addProperty("order_amount", str(src, "order_amount"));
            JsonObject brand = b.brand(num(src, "brand_id"));
            if (brand != null) o.add("brand", brandJson(brand, null, false));
            JsonObject d = new JsonObject();
            d.add("order", o);
            return ok(d);
        }
        return err(1006, "订单不存在");
    }
}
