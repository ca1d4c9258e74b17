// In-memory stand-in for the app's backend, which can't be reached. It listens on 127.0.0.1, keeps all
// state in memory, starts from stubs/backend/seed.json (or the file named by -Dbackend.seed) and answers
// the /v1/b/... paths the app calls, routing on the URL path only (the app uses many host names).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    interface Handler { JsonElement handle(Req r); }

    /** One request: form/multipart fields, the uploaded file (if any) and the Host header. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String host;
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return p.containsKey(k); }
        /** Indexed array parameter: name[0], name[1], ... (or a single name[]). */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (int i = 0; has(name + "[" + i + "]"); i++) out.add(get(name + "[" + i + "]"));
            if (out.isEmpty() && !get(name + "[]").isEmpty()) out.add(get(name + "[]"));
            return out;
        }
    }

    record Image(int id, String url, String category, int owner, byte[] bytes) {}

    static final String JSON = "application/json; charset=utf-8";
    static final String IMAGE_PATH = "/v1/b/upload/image/";
    static final Pattern IMAGE_URL = Pattern.compile(Pattern.quote(IMAGE_PATH) + "(\\d+)\\.jpg");
    /** The keys of the app's Expert object; everything else in a record is server-side only. */
    static final String[] EXPERT_KEYS = {"id", "access_token", "expert_account", "expert_name", "expert_id_card",
            "expert_gender", "expert_icon", "expert_icon_id", "expert_introduce", "job", "expert_specialty",
            "province_id", "city_id", "price", "shop_url", "travel_agency_id", "check_expert", "change_status",
            "authentication_status", "authentication_category", "id_card_photo", "passord"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, Handler> routes = new HashMap<>();
    final Map<Integer, JsonObject> experts = new LinkedHashMap<>(); // id -> record (Expert keys + password, invite_code, inviter_id)
    final Map<String, String> codes = new HashMap<>();             // phone -> last verification code
    final Map<Integer, Image> images = new HashMap<>();
    final List<JsonObject> agencies = new ArrayList<>();
    /** Shared by the areas. products: ProductDetail keys plus Product's list keys;
     *  orders: OrderDetail keys plus Order's id, pay and finishDate, and the id of the expert whose list holds it as expert_id. */
    final List<JsonObject> products = new ArrayList<>(), orders = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    JsonObject seed;
    int nextExpertId = 1, nextImageId = 1;
    HttpServer server;

    private BackendServer() {
        routes.put("/v1/b/expert/login", this::login);
        routes.put("/v1/b/expert/send-verification-code", this::sendCode);
        routes.put("/v1/b/expert/check-invite-code", this::checkInvite);
        routes.put("/v1/b/expert/reg", this::reg);
        routes.put("/v1/b/upload/upload-image", this::upload);
        routes.put("/v1/b/expert/save-expert-base-info", this::saveBaseInfo);
        routes.put("/v1/b/expert/get-travel-agency", this::travelAgencies);
        routes.put("/v1/b/expert/save-expert-certification-info", this::saveCertification);
        routes.put("/v1/b/expert/get-expert-personal-info", this::personalInfo);
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed data loaded. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer();
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            b.server.createContext("/", b::serve);
            try {
                b.loadSeed(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")), "127.0.0.1:" + b.port());
            } catch (IOException | RuntimeException e) {
                b.server.stop(0);
                throw e;
            }
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The last verification code sent to this phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** A copy of the stored record of this account (Expert keys plus expert_password, invite_code, inviter_id), or null. */
    public synchronized JsonObject expert(String phone) {
        JsonObject e = byAccount(phone);
        return e == null ? null : e.deepCopy();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[backend] listening on http://127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    void loadSeed(Path file, String host) throws IOException {
        if (!Files.isRegularFile(file)) throw new IOException("backend seed not found: " + file.toAbsolutePath());
        seed = JsonParser.parseString(Files.readString(file, UTF_8)).getAsJsonObject();
        for (JsonElement el : arr(seed, "images")) {
            JsonObject o = el.getAsJsonObject();
            int id = o.get("image_id").getAsInt();
            images.put(id, new Image(id, "http://" + host + IMAGE_PATH + id + ".jpg", str(o, "category"),
                    o.has("owner") ? o.get("owner").getAsInt() : 0, Base64.getDecoder().decode(str(o, "data_base64"))));
            nextImageId = Math.max(nextImageId, id + 1);
        }
        for (JsonElement el : arr(seed, "travel_agencies")) agencies.add(el.getAsJsonObject());
        for (JsonElement el : arr(seed, "products")) products.add(el.getAsJsonObject().deepCopy());
        for (JsonElement el : arr(seed, "orders")) orders.add(el.getAsJsonObject().deepCopy());
        for (JsonElement el : arr(seed, "experts")) {
            JsonObject e = el.getAsJsonObject().deepCopy();
            fillDefaults(e);
            if (str(e, "access_token").isEmpty()) e.addProperty("access_token", token());
            Image icon = image(str(e, "expert_icon_id"));
            if (icon != null) e.addProperty("expert_icon", icon.url());
            for (JsonElement ph : e.getAsJsonArray("id_card_photo")) {
                Image im = image(str(ph.getAsJsonObject(), "id"));
                if (im != null) ph.getAsJsonObject().addProperty("url", im.url());
            }
            int id = e.get("id").getAsInt();
            experts.put(id, e);
            nextExpertId = Math.max(nextExpertId, id + 1);
        }
        areas();
    }

    /** The API areas kept in classes of their own: each puts its paths in routes and takes its part of the seed. */
    void areas() {
        new ExpertProductApi(this);
        new ShopApi(this);
        new ProductsApi(this);
        new OrdersApi(this);
        new CertApi(this);
        new CalendarApi(this);
        new ProfileApi(this);
        new UserApi(this);
    }

    /** Gives a record every Expert key: lists empty, authentication_status 1, check_expert "0", passord false, else "". */
    static void fillDefaults(JsonObject e) {
        for (String k : EXPERT_KEYS) {
            if (e.has(k) && !e.get(k).isJsonNull()) continue;
            switch (k) {
                case "expert_specialty", "id_card_photo" -> e.add(k, new JsonArray());
                case "authentication_status" -> e.addProperty(k, 1);
                case "passord" -> e.addProperty(k, false);
                case "check_expert", "change_status" -> e.addProperty(k, "0");
                default -> e.addProperty(k, "");
            }
        }
        for (String k : new String[]{"expert_password", "invite_code"}) if (!e.has(k)) e.addProperty(k, "");
        if (!e.has("inviter_id")) e.addProperty("inviter_id", 0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Matcher m = IMAGE_URL.matcher(path);
            if (m.matches()) {
                Image im;
                synchronized (this) { im = images.get(Integer.valueOf(m.group(1))); }
                if (im == null) send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(UTF_8));
                else send(ex, 200, "image/jpeg", im.bytes());
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(UTF_8));
                return;
            }
            Req r = parse(ex);
            JsonElement out;
            synchronized (this) { out = h.handle(r); }
            send(ex, 200, JSON, GSON.toJson(out).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null || host.isBlank() ? "127.0.0.1:" + port() : host;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, boundary(type), r);
        else if (body.length > 0) parseForm(new String(body, UTF_8), r.p);
        return r;
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static String boundary(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Binary-safe multipart/form-data parser: text parts go to r.p, the first part with a filename to r.file. */
    static void parseMultipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] crlf = {'\r', '\n'}, blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int after = pos + delim.length;
            if (after + 1 < b.length && b[after] == '-' && b[after + 1] == '-') break;    // closing delimiter
            int lineEnd = indexOf(b, crlf, after);
            if (lineEnd < 0) break;
            int headEnd = indexOf(b, blank, lineEnd);                                  // blank line ends the headers
            if (headEnd < 0) break;
            int end = indexOf(b, next, headEnd + 4);
            if (end < 0) break;
            String headers = new String(b, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, end);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            boolean isFile = Pattern.compile("(?i)\\bfilename=").matcher(headers).find();
            if (isFile) { if (r.file == null) r.file = content; }
            else if (name.find()) r.p.put(name.group(1), new String(content, UTF_8));
            pos = end + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject resp(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject denied() { return resp(401, "登录已失效,请重新登录"); }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return Integer.MIN_VALUE; } // never an id
    }

    String token() { byte[] t = new byte[16]; rnd.nextBytes(t); return HexFormat.of().formatHex(t); }

    /** The expert named by expert_id whose access_token matches, or null. */
    JsonObject auth(Req r) {
        JsonObject e = experts.get(toInt(r.get("expert_id")));
        String t = r.get("access_token");
        return e != null && !t.isEmpty() && t.equals(str(e, "access_token")) ? e : null;
    }

    JsonObject byAccount(String phone) {
        for (JsonObject e : experts.values()) if (str(e, "expert_account").equals(phone)) return e;
        return null;
    }

    JsonObject byInviteCode(String code) {
        for (JsonObject e : experts.values()) if (!code.isEmpty() && str(e, "invite_code").equalsIgnoreCase(code)) return e;
        return null;
    }

    Image image(String id) { return images.get(toInt(id)); }

    JsonObject agency(String id) {
        for (JsonObject a : agencies) if (str(a, "id").equals(id)) return a;
        return null;
    }

    /** The Expert object as the app reads it (its keys only). */
    static JsonObject view(JsonObject e) {
        JsonObject o = new JsonObject();
        for (String k : EXPERT_KEYS) o.add(k, e.get(k).deepCopy());
        return o;
    }

    static JsonObject withExpert(String msg, JsonObject e) {
        JsonObject o = resp(0, msg);
        o.add("expert", view(e));
        return o;
    }

    static JsonObject badPhone(String phone) {
        if (phone.isEmpty()) return resp(1005, "请输入手机号");
        if (!phone.matches("1\\d{10}")) return resp(1006, "手机号格式不正确");
        return null;
    }

    static JsonObject photo(Image im) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(im.id()));
        o.addProperty("url", im.url());
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    JsonElement login(Req r) {
        JsonObject e = byAccount(r.get("expert_account"));
        if (e == null || r.get("expert_password").isEmpty() || !str(e, "expert_password").equals(r.get("expert_password")))
            return resp(1001, "账号或密码错误");
        return withExpert("登录成功", e);
    }

    JsonElement sendCode(Req r) {
        String phone = r.get("expert_account");
        JsonObject bad = badPhone(phone);
        if (bad != null) return bad;
        if ("1".equals(r.get("is_reg")) && byAccount(phone) != null) return resp(1007, "该手机号已注册");
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[backend] code for " + phone + ": " + code);
        return resp(0, "验证码已发送");
    }

    JsonElement checkInvite(Req r) {
        JsonObject inviter = byInviteCode(r.get("invite_code"));
        if (inviter == null) return resp(1003, "邀请码不存在");
        JsonObject o = resp(0, "success");
        String name = str(inviter, "expert_name");
        o.addProperty("inviteMan", name.isEmpty() ? str(inviter, "expert_account") : name);
        return o;
    }

    JsonElement reg(Req r) {
        String phone = r.get("expert_account"), password = r.get("expert_password"), invite = r.get("invite_code");
        JsonObject bad = badPhone(phone);
        if (bad != null) return bad;
        if (byAccount(phone) != null) return resp(1007, "该手机号已注册");
        String code = codes.get(phone);
        if (code == null || !code.equals(r.get("verification_code"))) return resp(1002, "验证码错误");
        if (password.length() < 6) return resp(1008, "密码长度不能少于6位");
        JsonObject inviter = byInviteCode(invite);
        if (!invite.isEmpty() && inviter == null) return resp(1003, "邀请码不存在");
        JsonObject e = new JsonObject();
        e.addProperty("id", nextExpertId++);
        e.addProperty("access_token", token());
        e.addProperty("expert_account", phone);
        e.addProperty("expert_password", password);
        e.addProperty("invite_code", newInviteCode());
        e.addProperty("inviter_id", inviter == null ? 0 : inviter.get("id").getAsInt());
        e.addProperty("source", r.get("source"));
        fillDefaults(e);
        experts.put(e.get("id").getAsInt(), e);
        return withExpert("注册成功", e);
    }

    String newInviteCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(abc.charAt(rnd.nextInt(abc.length())));
            if (byInviteCode(s.toString()) == null) return s.toString();
        }
    }

    JsonElement upload(Req r) {
        JsonObject e = auth(r);
        if (e == null) return denied();
        if (r.file == null || r.file.length == 0) return resp(1013, "请选择图片");
        int id = nextImageId++;
        String url = "http://" + r.host + IMAGE_PATH + id + ".jpg";
        images.put(id, new Image(id, url, r.get("category"), e.get("id").getAsInt(), r.file));
        JsonObject img = new JsonObject();
        img.addProperty("image_id", id);
        img.addProperty("image_url", url);
        img.addProperty("thumb_url", url);
        JsonObject o = resp(0, "上传成功");
        o.add("image", img);
        return o;
    }

    JsonElement saveBaseInfo(Req r) {
        JsonObject e = auth(r);
        if (e == null) return denied();
        String iconId = r.get("expert_icon");
        Image icon = iconId.isEmpty() ? null : image(iconId);
        if (!iconId.isEmpty() && icon == null) return resp(1004, "图片不存在");
        List<String> tags = r.list("expert_specialty");
        if (tags.size() > 5) return resp(1009, "个人标签最多5个");
        for (String k : new String[]{"expert_gender", "job", "city_id", "province_id", "expert_introduce"})
            if (r.has(k)) e.addProperty(k, r.get(k));
        if (icon != null) {
            e.addProperty("expert_icon_id", String.valueOf(icon.id()));
            e.addProperty("expert_icon", icon.url());
        }
        JsonArray list = new JsonArray();
        tags.forEach(list::add);
        e.add("expert_specialty", list);
        return resp(0, "保存成功");
    }

    JsonElement travelAgencies(Req r) {
        String type = r.get("type");
        JsonArray out = new JsonArray();
        for (JsonObject a : agencies) {
            if (!type.isEmpty() && !type.equals("0") && a.has("type") && !str(a, "type").equals(type)) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", a.get("id").getAsInt());
            t.addProperty("name", str(a, "name"));
            out.add(t);
        }
        return out;
    }

    JsonElement saveCertification(Req r) {
        JsonObject e = auth(r);
        if (e == null) return denied();
        if (r.get("expert_name").isEmpty()) return resp(1010, "请输入真实姓名");
        if (r.get("expert_id_card").isEmpty()) return resp(1011, "请输入身份证号");
        Image front = image(r.get("id_card_images[0]")), back = image(r.get("id_card_images[1]"));
        if (front == null || back == null) return resp(1004, "图片不存在");
        if (agency(r.get("travel_agency_id")) == null) return resp(1012, "旅行社不存在");
        e.addProperty("expert_name", r.get("expert_name"));
        e.addProperty("expert_id_card", r.get("expert_id_card"));
        JsonArray photos = new JsonArray();
        photos.add(photo(front));
        photos.add(photo(back));
        e.add("id_card_photo", photos);
        e.addProperty("travel_agency_id", r.get("travel_agency_id"));
        e.addProperty("check_expert", "10");
        return resp(0, "提交成功");
    }

    JsonElement personalInfo(Req r) {
        JsonObject e = auth(r);
        return e == null ? denied() : withExpert("success", e);
    }
}
