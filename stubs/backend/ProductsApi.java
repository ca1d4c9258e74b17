// Backend stand-in, product detail and buying: product detail and types, the cart, orders for products, tickets
// and packages (into b.orders), the shop QR image, and a payment stand-in that never charges (see pay).
package backend;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

/**
 * Product records (b.products, seed "products") carry the ProductDetail and Product keys; "url" is the list image,
 * "share_url" the share link, "types" the sub products (ProductDetail objects), "min_num"/"max_num" the ticket limits,
 * and a package (is_package) lists its products in "pro_ids". In the seed "image:N" stands for the URL of image N.
 * Each expert record keeps its cart under "cart" (seed "carts": expert id → items).
 */
public class ProductsApi {
    static final Pattern IMAGE_REF = Pattern.compile("image:(\\d+)");
    static final String[] DETAIL_KEYS = {"pro_id", "category", "name", "images", "feature", "price", "base_price", "tel",
            "status", "pro_describe", "money_explain", "instructions", "directions", "returns", "introduction",
            "hasIdCard", "min_num", "max_num"};
    static final String[] LIST_KEYS = {"pro_id", "name", "url", "price", "status", "scenic_id", "scenic_name",
            "expert_id", "is_package", "hasIdCard", "feature"};

    final BackendServer b;
    int nextOrderId = 1, nextCartId = 1;

    ProductsApi(BackendServer b) {
        this.b = b;
        for (JsonObject p : b.products) resolveImages(p);
        JsonObject carts = b.seed.has("carts") ? b.seed.getAsJsonObject("carts") : new JsonObject();
        for (JsonObject e : b.experts.values()) {
            JsonArray cart = carts.has(BackendServer.str(e, "id")) ? carts.getAsJsonArray(BackendServer.str(e, "id")).deepCopy() : new JsonArray();
            for (JsonElement it : cart) {
                resolveImages(it.getAsJsonObject());
                nextCartId = Math.max(nextCartId, BackendServer.toInt(BackendServer.str(it.getAsJsonObject(), "id")) + 1);
            }
            e.add("cart", cart);
        }
        for (JsonObject o : b.orders) nextOrderId = Math.max(nextOrderId, BackendServer.toInt(BackendServer.str(o, "id")) + 1);
        b.routes.put("/v1/b/expert-product/get-primary-product", this::primary);
        b.routes.put("/v1/b/expert-product/get-sub-product", this::subProducts);
        b.routes.put("/v1/b/expert-product/get-product-info", this::primary);
        b.routes.put("/v1/b/expert-product/get-cart-product", this::cart);
        b.routes.put("/v1/b/expert-product/add-to-cart", this::addToCart);
        b.routes.put("/v1/b/expert-product/create-order", this::createOrder);
        b.routes.put("/v1/b/expert-product/save-ticket-order", this::ticketOrder);
        b.routes.put("/v1/b/package/get-package", this::getPackage);
        b.routes.put("/v1/b/package/save-package-order", this::packageOrder);
        b.routes.put("/v1/b/pay/get-pay-order", this::payOrderInfo);
        b.routes.put("/v1/b/pay/pay-order", this::pay);
        b.server.createContext("/v1/b/expert-product/expert-q-r-code", this::qrCode);
    }

    /** The billing service's answer that an order has been paid; only a test calls this (the app can't pay). */
    public static void setPaid(BackendServer b, String orderId) {
        synchronized (b) {
            JsonObject o = order(b, orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            o.addProperty("status", "20");
            o.addProperty("paid", true);
            for (JsonElement it : o.getAsJsonArray("products")) it.getAsJsonObject().addProperty("status", "20");
        }
    }

    /** A copy of the order record, or null. */
    public static JsonObject orderCopy(BackendServer b, String orderId) {
        synchronized (b) {
            JsonObject o = order(b, orderId);
            return o == null ? null : o.deepCopy();
        }
    }

    static JsonObject order(BackendServer b, String id) {
        for (JsonObject o : b.orders) if (BackendServer.str(o, "id").equals(id)) return o;
        return null;
    }

    void resolveImages(JsonObject o) {
        for (String k : new ArrayList<>(o.keySet())) o.add(k, resolve(o.get(k)));
    }

    JsonElement resolve(JsonElement el) {
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            Matcher m = IMAGE_REF.matcher(el.getAsString());
            StringBuilder s = new StringBuilder();
            while (m.find()) {
                BackendServer.Image im = b.image(m.group(1));
                m.appendReplacement(s, Matcher.quoteReplacement(im == null ? m.group() : im.url()));
            }
            m.appendTail(s);
            return new JsonPrimitive(s.toString());
        }
        if (el.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : el.getAsJsonArray()) out.add(resolve(e));
            return out;
        }
        if (el.isJsonObject()) resolveImages(el.getAsJsonObject());
        return el;
    }

    // ---------------------------------------------------------------- lookups

    /** The product (not a package) with this id. */
    JsonObject product(String id) {
        for (JsonObject p : b.products) if (!isPackage(p) && BackendServer.str(p, "pro_id").equals(id)) return p;
        return null;
    }

    /** The main product that sells this id, itself or as one of its types. */
    JsonObject mainOf(String id) {
        JsonObject p = product(id);
        if (p != null) return p;
        for (JsonObject q : b.products)
            for (JsonElement t : BackendServer.arr(q, "types"))
                if (!isPackage(q) && BackendServer.str(t.getAsJsonObject(), "pro_id").equals(id)) return q;
        return null;
    }

    /** The record sold under this id: the product or its type. */
    JsonObject sold(String id) {
        JsonObject main = mainOf(id);
        if (main == null || BackendServer.str(main, "pro_id").equals(id)) return main;
        for (JsonElement t : BackendServer.arr(main, "types"))
            if (BackendServer.str(t.getAsJsonObject(), "pro_id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    JsonObject packageById(String id) {
        for (JsonObject p : b.products) if (isPackage(p) && BackendServer.str(p, "pro_id").equals(id)) return p;
        return null;
    }

    static boolean isPackage(JsonObject p) {
        return p.has("is_package") && p.get("is_package").getAsBoolean();
    }

    static JsonObject pick(JsonObject p, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (p.has(k)) o.add(k, p.get(k).deepCopy());
        return o;
    }

    /** The app's ProductDetail: the share link as url, expert_id as a string. */
    static JsonObject detail(JsonObject p) {
        JsonObject o = pick(p, DETAIL_KEYS);
        o.addProperty("url", BackendServer.str(p, "share_url"));
        o.addProperty("expert_id", BackendServer.str(p, "expert_id"));
        return o;
    }

    // ---------------------------------------------------------------- product detail

    /** get-primary-product, and get-product-info for an order item (a product or one of its types). */
    JsonElement primary(BackendServer.Req r) {
        if (b.auth(r) == null) return BackendServer.denied();
        JsonObject p = mainOf(r.get("pro_id"));
        if (p == null) return BackendServer.resp(1101, "产品不存在");
        JsonObject o = BackendServer.resp(0, "success");
        o.add("product", detail(p));
        return o;
    }

    JsonElement subProducts(BackendServer.Req r) {
        if (b.auth(r) == null) return BackendServer.denied();
        JsonObject p = product(r.get("pro_id"));
        if (p == null) return BackendServer.resp(1101, "产品不存在");
        JsonArray list = new JsonArray();
        for (JsonElement t : BackendServer.arr(p, "types")) {
            JsonObject d = detail(t.getAsJsonObject());
            d.addProperty("expert_id", BackendServer.str(p, "expert_id"));
            d.addProperty("hasIdCard", p.get("hasIdCard").getAsBoolean());
            list.add(d);
        }
        JsonObject o = BackendServer.resp(0, "success");
        o.add("product", list);
        return o;
    }

    // ---------------------------------------------------------------- cart

    JsonElement cart(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        JsonArray out = new JsonArray();
        for (JsonElement it : e.getAsJsonArray("cart")) {
            JsonObject c = it.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "price", "num", "finish_date", "thumb", "poi_id"})
                o.addProperty(k, BackendServer.str(c, k));
            out.add(o);
        }
        JsonObject o = BackendServer.resp(0, "success");
        o.add("product", out);
        return o;
    }

    JsonElement addToCart(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        JsonObject bad = checkItem(e, r.get("pro_id"), r.get("num"), r.get("begin_date"), r.get("finish_date"));
        if (bad != null) return bad;
        JsonObject main = mainOf(r.get("pro_id")), s = sold(r.get("pro_id"));
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextCartId++));
        c.addProperty("pro_id", s.get("pro_id").getAsInt());
        c.addProperty("category", main.get("category").getAsInt());
        c.addProperty("name", itemName(main, s));
        c.addProperty("price", BackendServer.str(s, "price"));
        c.addProperty("num", r.get("num"));
        c.addProperty("begin_date", r.get("begin_date"));
        c.addProperty("finish_date", r.get("finish_date"));
        c.addProperty("thumb", BackendServer.str(main, "url"));
        c.addProperty("poi_id", "1");
        e.getAsJsonArray("cart").add(c);
        return BackendServer.resp(0, "已加入购物车");
    }

    static String itemName(JsonObject main, JsonObject s) {
        return main == s ? BackendServer.str(main, "name") : BackendServer.str(main, "name") + " " + BackendServer.str(s, "name");
    }

    /** Null when this expert may buy num of the product sold under proId for these dates, else the refusal. */
    JsonObject checkItem(JsonObject buyer, String proId, String num, String begin, String finish) {
        JsonObject main = mainOf(proId);
        if (main == null) return BackendServer.resp(1101, "产品不存在");
        if ("20".equals(BackendServer.str(main, "status"))) return BackendServer.resp(1102, "该产品已下架");
        if (main.get("expert_id").getAsInt() == buyer.get("id").getAsInt()) return BackendServer.resp(1103, "达人不能购买自己的产品");
        if (!"20".equals(BackendServer.str(buyer, "check_expert"))) return BackendServer.resp(1104, "需要在认证成功之后才可以购买产品");
        if (BackendServer.toInt(num) < 1) return BackendServer.resp(1105, "请选择购买数量");
        if (!isDate(begin) || !isDate(finish) || finish.compareTo(begin) < 0) return BackendServer.resp(1106, "请选择使用日期");
        return null;
    }

    static boolean isDate(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    // ---------------------------------------------------------------- orders

    /** Contact details: a name, a valid phone and, where the product asks for it, an ID-card number. */
    static JsonObject checkContact(String name, String phone, boolean needIdCard, String idCard) {
        if (name.isEmpty()) return BackendServer.resp(1110, "请输入联系人姓名");
        JsonObject bad = BackendServer.badPhone(phone);
        if (bad != null) return bad;
        if (needIdCard && !idCard.matches("\\d{17}[\\dXx]")) return BackendServer.resp(1111, "请输入正确的身份证号");
        return null;
    }

    JsonObject newOrder(JsonObject buyer, String name, String phone, String idCard) {
        JsonObject o = new JsonObject();
        int id = nextOrderId++;
        o.addProperty("id", String.valueOf(id));
        o.addProperty("order_num", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
        o.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("contact_name", name);
        o.addProperty("contact_tel", phone);
        o.addProperty("contact_id_card", idCard);
        o.addProperty("remark", "");
        o.addProperty("status", "10");
        o.addProperty("user_id", "0");
        o.addProperty("pay", true);
        o.addProperty("paid", false);
        o.add("service", JsonNull.INSTANCE);
        o.add("products", new JsonArray());
        o.addProperty("expert_id", buyer.get("id").getAsInt());
        return o;
    }

    /** Adds one item, its price the line total (as in the seed), and returns that total. */
    static int addItem(JsonObject order, JsonObject main, JsonObject s, int num, String begin, String finish) {
        JsonArray items = order.getAsJsonArray("products");
        int price = s.get("price").getAsInt() * num;
        JsonObject it = new JsonObject();
        it.addProperty("id", order.get("id").getAsString() + String.format("%02d", items.size() + 1));
        it.addProperty("pro_id", BackendServer.str(s, "pro_id"));
        it.addProperty("category", BackendServer.str(main, "category"));
        it.addProperty("pro_name", itemName(main, s));
        it.addProperty("thumb", BackendServer.str(main, "url"));
        it.addProperty("num", String.valueOf(num));
        it.addProperty("price", String.valueOf(price));
        it.addProperty("begin_date", begin);
        it.addProperty("finish_date", finish);
        it.addProperty("status", "10");
        it.addProperty("check_number", "0");
        it.addProperty("refund_money", 0);
        it.addProperty("refund_number", 0);
        it.addProperty("show_refund", false);
        it.addProperty("seller_id", main.get("expert_id").getAsInt());
        items.add(it);
        return price;
    }

    JsonObject placed(JsonObject order, int total, String finish) {
        order.addProperty("price", String.valueOf(total));
        order.addProperty("finishDate", finish);
        b.orders.add(order);
        JsonObject ref = new JsonObject();
        ref.addProperty("id", order.get("id").getAsInt());
        JsonObject o = BackendServer.resp(0, "下单成功");
        o.add("order", ref);
        return o;
    }

    JsonElement createOrder(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        if ("2".equals(r.get("type"))) return cartOrder(e, r);
        JsonObject bad = checkItem(e, r.get("pro_id"), r.get("num"), r.get("begin_date"), r.get("finish_date"));
        if (bad != null) return bad;
        JsonObject main = mainOf(r.get("pro_id")), s = sold(r.get("pro_id"));
        bad = checkContact(r.get("name"), r.get("phone"), r.has("id_card"), r.get("id_card"));
        if (bad != null) return bad;
        JsonObject order = newOrder(e, r.get("name"), r.get("phone"), r.get("id_card"));
        int total = addItem(order, main, s, BackendServer.toInt(r.get("num")), r.get("begin_date"), r.get("finish_date"));
        return placed(order, total, r.get("finish_date"));
    }

    JsonElement cartOrder(JsonObject e, BackendServer.Req r) {
        List<String> ids = r.list("id");
        if (ids.isEmpty()) return BackendServer.resp(1107, "请选择要结算的产品");
        JsonArray cart = e.getAsJsonArray("cart");
        List<JsonObject> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject found = null;
            for (JsonElement c : cart) if (BackendServer.str(c.getAsJsonObject(), "id").equals(id)) found = c.getAsJsonObject();
            if (found == null) return BackendServer.resp(1108, "购物车中没有该产品");
            JsonObject bad = checkItem(e, BackendServer.str(found, "pro_id"), BackendServer.str(found, "num"),
                    BackendServer.str(found, "begin_date"), BackendServer.str(found, "finish_date"));
            if (bad != null) return bad;
            items.add(found);
        }
        JsonObject bad = checkContact(r.get("name"), r.get("phone"), r.has("id_card"), r.get("id_card"));
        if (bad != null) return bad;
        JsonObject order = newOrder(e, r.get("name"), r.get("phone"), r.get("id_card"));
        int total = 0;
        String finish = "";
        for (JsonObject c : items) {
            String pid = BackendServer.str(c, "pro_id");
            total += addItem(order, mainOf(pid), sold(pid), BackendServer.toInt(BackendServer.str(c, "num")),
                    BackendServer.str(c, "begin_date"), BackendServer.str(c, "finish_date"));
            if (BackendServer.str(c, "finish_date").compareTo(finish) > 0) finish = BackendServer.str(c, "finish_date");
            cart.remove(c);
        }
        return placed(order, total, finish);
    }

    JsonElement ticketOrder(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        List<String> names = r.list("name"), tels = r.list("tel"), nums = r.list("num");
        if (names.isEmpty() || names.size() != tels.size() || names.size() != nums.size())
            return BackendServer.resp(1112, "请添加购票人");
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            JsonObject bad = checkContact(names.get(i), tels.get(i), false, "");
            if (bad != null) return bad;
            if (BackendServer.toInt(nums.get(i)) < 1) return BackendServer.resp(1105, "请选择购买数量");
            count += BackendServer.toInt(nums.get(i));
        }
        JsonObject bad = checkItem(e, r.get("pro_id"), String.valueOf(count), r.get("begin_date"), r.get("finish_date"));
        if (bad != null) return bad;
        JsonObject main = mainOf(r.get("pro_id")), s = sold(r.get("pro_id"));
        if (main.has("min_num") && count < main.get("min_num").getAsInt())
            return BackendServer.resp(1113, "门票一次购买不得少于" + main.get("min_num").getAsInt() + "张");
        if (main.has("max_num") && count > main.get("max_num").getAsInt())
            return BackendServer.resp(1114, "门票一次购买不得多于" + main.get("max_num").getAsInt() + "张");
        JsonObject order = newOrder(e, names.get(0), tels.get(0), "");
        JsonArray visitors = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject v = new JsonObject();
            v.addProperty("name", names.get(i));
            v.addProperty("tel", tels.get(i));
            v.addProperty("num", nums.get(i));
            visitors.add(v);
        }
        order.add("visitors", visitors);
        int total = addItem(order, main, s, count, r.get("begin_date"), r.get("finish_date"));
        return placed(order, total, r.get("finish_date"));
    }

    // ---------------------------------------------------------------- packages

    JsonElement getPackage(BackendServer.Req r) {
        if (b.auth(r) == null) return BackendServer.denied();
        JsonObject p = packageById(r.get("package_id"));
        if (p == null) return BackendServer.resp(1120, "套餐不存在");
        JsonArray list = new JsonArray();
        for (JsonElement id : BackendServer.arr(p, "pro_ids")) {
            JsonObject q = product(id.getAsString());
            if (q != null) list.add(pick(q, LIST_KEYS));
        }
        JsonObject pp = new JsonObject();
        pp.addProperty("name", BackendServer.str(p, "name"));
        pp.addProperty("price", BackendServer.str(p, "price"));
        pp.add("product", list);
        JsonObject o = BackendServer.resp(0, "success");
        o.add("packageProduct", pp);
        return o;
    }

    JsonElement packageOrder(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        JsonObject p = packageById(r.get("pack_id"));
        if (p == null) return BackendServer.resp(1120, "套餐不存在");
        boolean needId = false;
        for (JsonElement id : BackendServer.arr(p, "pro_ids")) {
            JsonObject bad = checkItem(e, id.getAsString(), r.get("num"), r.get("begin_date"), r.get("finish_date"));
            if (bad != null) return bad;
            needId |= product(id.getAsString()).get("hasIdCard").getAsBoolean();
        }
        JsonObject bad = checkContact(r.get("contact_name"), r.get("contact_tel"), r.has("id_card"), r.get("id_card"));
        if (bad != null) return bad;
        JsonObject order = newOrder(e, r.get("contact_name"), r.get("contact_tel"), r.get("id_card"));
        order.addProperty("package_id", BackendServer.str(p, "pro_id"));
        int num = BackendServer.toInt(r.get("num"));
        for (JsonElement id : BackendServer.arr(p, "pro_ids")) {
            JsonObject q = product(id.getAsString());
            addItem(order, q, q, num, r.get("begin_date"), r.get("finish_date"));
        }
        return placed(order, p.get("price").getAsInt() * num, r.get("finish_date"));
    }

    // ---------------------------------------------------------------- payment

    /** The expert's own unpaid-or-paid order as the pay screen shows it. */
    JsonObject ownOrder(BackendServer.Req r, JsonObject e) {
        JsonObject o = order(b, r.get("order_id"));
        return o != null && o.get("expert_id").getAsInt() == e.get("id").getAsInt() ? o : null;
    }

    JsonElement payOrderInfo(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        JsonObject o = ownOrder(r, e);
        if (o == null) return BackendServer.resp(1130, "订单不存在");
        JsonObject out = BackendServer.resp(0, "success");
        out.add("order", pick(o, new String[]{"id", "order_num", "price", "status", "paid"}));
        return out;
    }

    /**
     * Payment. The billing service can't be had: this stand-in charges nothing, so an order counts as paid
     * only once setPaid was called for it (a test's own call); otherwise the answer is "unpaid".
     */
    JsonElement pay(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return BackendServer.denied();
        JsonObject o = ownOrder(r, e);
        if (o == null) return BackendServer.resp(1130, "订单不存在");
        if (!Arrays.asList("wx", "zfb", "yl", "ww").contains(r.get("pay_type"))) return BackendServer.resp(1131, "请选择支付方式");
        if (o.has("paid") && o.get("paid").getAsBoolean()) {
            o.addProperty("pay_type", r.get("pay_type"));
            return BackendServer.resp(0, "支付成功");
        }
        if (!"10".equals(BackendServer.str(o, "status"))) return BackendServer.resp(1132, "该订单不能支付");
        return BackendServer.resp(1133, "支付未完成");
    }

    // ---------------------------------------------------------------- QR image

    /** GET ?expert_id=: the QR code of the expert's shop_url as a PNG. */
    void qrCode(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) BackendServer.parseForm(query, q);
            JsonObject e;
            synchronized (b) { e = b.experts.get(BackendServer.toInt(Objects.toString(q.get("expert_id"), ""))); }
            if (e == null) {
                BackendServer.send(ex, 404, "text/plain; charset=utf-8", "no such expert".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BackendServer.send(ex, 200, "image/png", qrPng(BackendServer.str(e, "shop_url"), 8));
        } finally {
            ex.close();
        }
    }

    /** The QR code of text (ZXing, with a quiet zone of four modules) as a PNG of cell pixels a module. */
    static byte[] qrPng(String text, int cell) throws IOException {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException x) {
            throw new IOException(x);
        }
        BufferedImage img = new BufferedImage(m.getWidth() * cell, m.getHeight() * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, m.get(x / cell, y / cell) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
