// Backend stand-in's shop area: the expert's store, recommend list, packages, search, scenic spots and
// hot keywords, over the shared products (b.products, where a package is a
// record with is_package, its owner as expert_id and its products in pro_ids). Each expert record keeps
// its store as "shop_store" and its recommend list as "shop_recommend" (pro_ids of products and packages,
// in order). Seed key "shop": {"stores": {expert id: [pro_id]}, "recommends": {expert id: [pro_id]},
// "keywords": [String]}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.Predicate;

import static backend.BackendServer.*;

final class ShopApi {
    static final String P = "/v1/b/expert-product/", PK = "/v1/b/package/";
    static final int PAGE = 10;

    final BackendServer b;
    final List<String> keywords = new ArrayList<>();

    ShopApi(BackendServer b) {
        this.b = b;
        JsonObject seed = b.seed.has("shop") ? b.seed.getAsJsonObject("shop") : new JsonObject();
        for (JsonObject e : b.experts.values()) {
            String id = str(e, "id");
            e.add("shop_store", seed.has("stores") && seed.getAsJsonObject("stores").has(id) ? seed.getAsJsonObject("stores").get(id).deepCopy() : new JsonArray());
            e.add("shop_recommend", seed.has("recommends") && seed.getAsJsonObject("recommends").has(id) ? seed.getAsJsonObject("recommends").get(id).deepCopy() : new JsonArray());
        }
        for (JsonElement k : arr(seed, "keywords")) keywords.add(k.getAsString());
        Map<String, Handler> r = b.routes;
        r.put(P + "get-num", this::num);
        r.put(P + "get-product-category", q -> categories(q, this::inStore));
        r.put(P + "get-new-expert-product-category", q -> categories(q, this::expertMade));
        r.put(P + "get-expert-product", q -> list(q, this::inStore));
        r.put(P + "get-my-mall-expert-product", q -> list(q, this::inStore));
        r.put(P + "get-new-expert-product", q -> list(q, this::expertMade));
        r.put(P + "get-recommend-product", this::recommend);
        r.put(P + "save-recommend-product", this::saveRecommend);
        r.put(P + "get-search-keywords", this::keywords);
        r.put(P + "search-expert-product", this::search);
        r.put(P + "get-scenic", this::scenics);
        r.put(P + "get-scenic-product", this::scenicProducts);
        r.put(P + "add-all-scenic-product", this::addAll);
        r.put(P + "join-store", this::joinStore);
        r.put(PK + "get-package-num", this::packageNum);
        r.put(PK + "save-package", this::savePackage);
        r.put(PK + "delete-package", this::deletePackage);
    }

    // ---------------------------------------------------------------- products

    static String id(JsonObject p) { return str(p, "pro_id"); }

    static int num(JsonObject o, String k) { int v = toInt(str(o, k)); return v == Integer.MIN_VALUE ? 0 : v; }

    static boolean isPackage(JsonObject p) { return p.has("is_package") && p.get("is_package").getAsBoolean(); }

    /** The product or package record with this id. */
    JsonObject record(String id) {
        for (JsonObject p : b.products) if (id(p).equals(id)) return p;
        return null;
    }

    JsonObject product(String id) {
        JsonObject p = record(id);
        return p == null || isPackage(p) ? null : p;
    }

    /** The pro_ids of a list kept in the expert record (shop_store, shop_recommend), live. */
    static List<String> ids(JsonObject e, String key) {
        if (!e.has(key)) e.add(key, new JsonArray());
        List<String> out = new ArrayList<>();
        for (JsonElement id : e.getAsJsonArray(key)) out.add(id.getAsString());
        return out;
    }

    static void setIds(JsonObject e, String key, Collection<String> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        e.add(key, a);
    }

    boolean inStore(JsonObject e, JsonObject p) { return !isPackage(p) && ids(e, "shop_store").contains(id(p)); }

    boolean expertMade(JsonObject e, JsonObject p) { return !isPackage(p) && num(p, "expert_id") != 0 && !"20".equals(str(p, "status")); }

    /** A product as a list row (the app's Product); joinStore is true while it is NOT in the expert's store;
     *  a package is sold as the platform's (expert_id 0), so its owner may buy and edit it. */
    JsonObject row(JsonObject e, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("pro_id", id(p));
        o.addProperty("name", str(p, "name"));
        o.addProperty("url", str(p, "url"));
        o.addProperty("price", num(p, "price"));
        o.addProperty("status", str(p, "status"));
        o.addProperty("category", str(p, "category"));
        o.addProperty("scenic_id", num(p, "scenic_id"));
        o.addProperty("scenic_name", str(p, "scenic_name"));
        o.addProperty("expert_id", isPackage(p) ? 0 : num(p, "expert_id"));
        o.addProperty("is_package", isPackage(p));
        o.addProperty("hasIdCard", p.has("hasIdCard") && p.get("hasIdCard").getAsBoolean());
        o.addProperty("joinStore", !inStore(e, p));
        o.addProperty("is_delete", false);
        o.add("feature", arr(p, "feature").deepCopy());
        return o;
    }

    interface Filter { boolean test(JsonObject expert, JsonObject product); }

    List<JsonObject> select(JsonObject e, Req r, Filter f) {
        String cat = r.get("category");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : b.products)
            if (f.test(e, p) && (cat.isEmpty() || cat.equals(str(p, "category")))) out.add(row(e, p));
        return out;
    }

    static JsonObject products(List<JsonObject> rows) {
        JsonObject o = resp(0, "success");
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        o.add("product", a);
        o.add("products", a);
        return o;
    }

    static List<JsonObject> page(List<JsonObject> rows, Req r) {
        int from = Math.min(rows.size(), (Math.max(1, toInt(r.get("page_id"))) - 1) * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    static JsonObject jsonOf(String k, String v) { JsonObject o = new JsonObject(); o.addProperty(k, v); return o; }

    JsonElement list(Req r, Filter f) {
        JsonObject e = b.auth(r);
        return e == null ? denied() : products(select(e, r, f));
    }

    JsonElement categories(Req r, Filter f) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        TreeSet<String> cats = new TreeSet<>();
        for (JsonObject p : b.products) if (f.test(e, p)) cats.add(str(p, "category"));
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        JsonArray a = new JsonArray();
        cats.forEach(a::add);
        o.add("category", a);
        return o;
    }

    JsonElement num(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        Handler cart = b.routes.get(P + "get-cart-product");
        int n = 0;
        if (cart != null) {
            JsonObject c = cart.handle(r).getAsJsonObject();
            n = arr(c, "product").size();
        }
        JsonObject o = resp(0, "success"), count = new JsonObject();
        count.addProperty("cart", String.valueOf(n));
        o.add("num", count);
        return o;
    }

    // ---------------------------------------------------------------- recommend list

    boolean ownPackage(JsonObject e, JsonObject p) { return p != null && isPackage(p) && num(p, "expert_id") == e.get("id").getAsInt(); }

    /** The saved list in order (a product since deleted comes with is_delete), then the expert's packages not in it. */
    JsonElement recommend(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        List<JsonObject> rows = new ArrayList<>();
        List<String> list = ids(e, "shop_recommend");
        for (String id : list) {
            JsonObject p = record(id);
            JsonObject row = p == null ? jsonOf("pro_id", id) : row(e, p);
            row.addProperty("is_delete", p == null);
            rows.add(row);
        }
        for (JsonObject p : b.products)
            if (ownPackage(e, p) && !list.contains(id(p))) rows.add(row(e, p));
        return products(rows);
    }

    JsonElement saveRecommend(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        List<String> ids = r.list("pro_id"), packs = r.list("pack_position");
        for (int i = 0; i < ids.size(); i++) {
            JsonObject p = record(ids.get(i));
            if (packs.contains(String.valueOf(i)) ? !ownPackage(e, p) : product(ids.get(i)) == null)
                return resp(1101, "产品不存在");
        }
        setIds(e, "shop_recommend", ids);
        return resp(0, "修改成功");
    }

    // ---------------------------------------------------------------- search, scenic spots

    JsonElement keywords(Req r) {
        if (b.auth(r) == null) return denied();
        JsonObject o = resp(0, "success");
        JsonArray a = new JsonArray();
        for (String k : keywords) a.add(jsonOf("keywords", k));
        o.add("keywordsList", a);
        return o;
    }

    /** Scenic spots named by the products, in id order, with the category codes offered there. */
    List<JsonObject> scenicList(Predicate<JsonObject> keep) {
        TreeMap<Integer, String> names = new TreeMap<>();
        Map<Integer, TreeSet<String>> cats = new HashMap<>();
        for (JsonObject p : b.products) {
            int id = num(p, "scenic_id");
            if (id == 0 || isPackage(p)) continue;
            names.putIfAbsent(id, str(p, "scenic_name"));
            cats.computeIfAbsent(id, k -> new TreeSet<>()).add(str(p, "category"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Integer, String> s : names.entrySet()) {
            JsonObject o = jsonOf("id", String.valueOf(s.getKey()));
            o.addProperty("name", s.getValue());
            JsonArray a = new JsonArray();
            cats.get(s.getKey()).forEach(a::add);
            o.add("category", a);
            if (keep.test(o)) out.add(o);
        }
        return out;
    }

    JsonElement search(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String desc = r.get("desc");
        List<JsonObject> plat = new ArrayList<>(), expert = new ArrayList<>();
        for (JsonObject p : b.products) {
            if (isPackage(p) || !str(p, "name").contains(desc)) continue;
            (num(p, "expert_id") == 0 ? plat : expert).add(row(e, p));
        }
        switch (r.get("type")) {
            case "1": return products(page(plat, r));
            case "2": return products(page(expert, r));
            case "3": {
                JsonObject all = new JsonObject();
                all.add("platProduct", array(plat.subList(0, Math.min(3, plat.size()))));
                all.add("expertProduct", array(expert.subList(0, Math.min(3, expert.size()))));
                List<JsonObject> spots = scenicList(s -> str(s, "name").contains(desc));
                all.add("scenicList", array(spots.subList(0, Math.min(3, spots.size()))));
                JsonObject o = resp(0, "success");
                o.add("allProduct", all);
                return o;
            }
            default: return resp(1103, "搜索类型不正确");
        }
    }

    static JsonArray array(List<JsonObject> rows) { JsonArray a = new JsonArray(); rows.forEach(a::add); return a; }

    JsonElement scenics(Req r) {
        if (b.auth(r) == null) return denied();
        JsonObject o = resp(0, "success");
        o.add("scenic", array(scenicList(s -> true)));
        return o;
    }

    JsonElement scenicProducts(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        boolean own = "1".equals(r.get("is_expert_product"));
        String scenic = r.get("scenic_id");
        List<JsonObject> rows = select(e, r, (x, p) -> own ? expertMade(x, p) : !isPackage(p) && String.valueOf(num(p, "scenic_id")).equals(scenic));
        return products(page(rows, r));
    }

    JsonElement addAll(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String scenic = r.get("scenicId");
        Set<String> store = new LinkedHashSet<>(ids(e, "shop_store"));
        int n = store.size();
        for (JsonObject p : b.products)
            if (scenic.isEmpty() ? expertMade(e, p) : !isPackage(p) && String.valueOf(num(p, "scenic_id")).equals(scenic))
                store.add(id(p));
        n = store.size() - n;
        setIds(e, "shop_store", store);
        return resp(0, n == 0 ? "已全部加入店铺" : "已加入" + n + "件产品");
    }

    JsonElement joinStore(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject p = product(r.get("pro_id"));
        if (p == null) return resp(1101, "产品不存在");
        Set<String> store = new LinkedHashSet<>(ids(e, "shop_store"));
        String msg;
        switch (r.get("action")) {
            case "10": store.add(id(p)); msg = "已加入店铺"; break;
            case "20": store.remove(id(p)); msg = "已移出店铺"; break;
            default: return resp(1104, "操作不正确");
        }
        setIds(e, "shop_store", store);
        return resp(0, msg);
    }

    // ---------------------------------------------------------------- packages

    JsonElement packageNum(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        int n = 0;
        for (JsonObject p : b.products) if (ownPackage(e, p) && str(p, "scenic_id").equals(r.get("scenic_id"))) n++;
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("packageNum", n);
        return o;
    }

    JsonElement savePackage(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String id = r.get("package_id"), scenic = r.get("scenic_id");
        List<String> ids = r.list("pro_id");
        if (r.get("name").isEmpty()) return resp(1106, "请输入打包产品名称");
        if (ids.size() < 2) return resp(1107, "至少选择两件产品");
        List<JsonObject> items = new ArrayList<>();
        for (String pid : ids) {
            JsonObject p = product(pid);
            if (p == null) return resp(1101, "产品不存在");
            if (!str(p, "scenic_id").equals(scenic)) return resp(1108, "产品不属于该景区");
            items.add(p);
        }
        JsonObject pk;
        if ("0".equals(id) || id.isEmpty()) {
            int n = 0, max = 0;
            for (JsonObject p : b.products) {
                if (ownPackage(e, p) && str(p, "scenic_id").equals(scenic)) n++;
                max = Math.max(max, num(p, "pro_id"));
            }
            if (n >= 4) return resp(1109, "同一景区最多有4个打包产品哦～～");
            pk = jsonOf("pro_id", String.valueOf(max + 1));
            pk.addProperty("expert_id", e.get("id").getAsInt());
            pk.addProperty("is_package", true);
            pk.addProperty("category", 0);
            pk.addProperty("status", "10");
            pk.add("feature", new JsonArray());
            b.products.add(pk);
        } else if (!ownPackage(e, pk = record(id))) {
            return resp(1105, "打包产品不存在");
        }
        boolean idCard = false;
        JsonArray a = new JsonArray();
        for (JsonObject p : items) {
            a.add(id(p));
            idCard |= p.has("hasIdCard") && p.get("hasIdCard").getAsBoolean();
        }
        pk.addProperty("name", r.get("name"));
        pk.addProperty("price", num(jsonOf("price", r.get("price")), "price"));
        pk.addProperty("scenic_id", num(items.get(0), "scenic_id"));
        pk.addProperty("scenic_name", str(items.get(0), "scenic_name"));
        pk.addProperty("url", str(items.get(0), "url"));
        pk.addProperty("hasIdCard", idCard);
        pk.add("pro_ids", a);
        return resp(0, "保存成功");
    }

    JsonElement deletePackage(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        for (String id : r.list("package_id")) {
            JsonObject p = record(id);
            if (!ownPackage(e, p)) continue;
            b.products.remove(p);
            List<String> list = ids(e, "shop_recommend");
            list.remove(id);
            setIds(e, "shop_recommend", list);
        }
        return resp(0, "删除成功");
    }
}
