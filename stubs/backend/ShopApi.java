// Backend stand-in's shop area: the expert's store, recommend list, packages, search, scenic spots and
// hot keywords (shared/ENDPOINTS.md §3.5, §3.6), over the shared products (b.products); its seed part is
// the top-level key "shop" ({"stores": {expert id: [pro_id]}, "keywords": [String]}).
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
    final Map<Integer, Set<String>> stores = new HashMap<>();       // expert -> pro_ids in his store
    final Map<Integer, List<JsonObject>> recommends = new HashMap<>(); // expert -> [{pro_id, scenic_id, is_package}]
    final Map<String, JsonObject> packages = new LinkedHashMap<>(); // id -> {id, expert_id, name, price, scenic_id, pro_ids}
    final List<String> keywords = new ArrayList<>();
    int nextPackageId = 5001;

    ShopApi(BackendServer b) {
        this.b = b;
        JsonObject seed = b.seed.has("shop") ? b.seed.getAsJsonObject("shop") : new JsonObject();
        if (seed.has("stores")) for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("stores").entrySet()) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsString());
            stores.put(Integer.valueOf(e.getKey()), ids);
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
        r.put(PK + "get-package", this::getPackage);
        r.put(PK + "save-package", this::savePackage);
        r.put(PK + "delete-package", this::deletePackage);
    }

    // ---------------------------------------------------------------- products

    static String id(JsonObject p) { return str(p, "pro_id"); }

    static int num(JsonObject o, String k) { int v = toInt(str(o, k)); return v == Integer.MIN_VALUE ? 0 : v; }

    JsonObject product(String id) {
        for (JsonObject p : b.products) if (id(p).equals(id)) return p;
        return null;
    }

    Set<String> store(JsonObject e) { return stores.computeIfAbsent(e.get("id").getAsInt(), k -> new LinkedHashSet<>()); }

    boolean inStore(JsonObject e, JsonObject p) { return store(e).contains(id(p)); }

    boolean expertMade(JsonObject e, JsonObject p) { return num(p, "expert_id") != 0 && !"20".equals(str(p, "status")); }

    /** A product as a list row (ENDPOINTS.md §2 Product); joinStore is true while it is NOT in the expert's store. */
    JsonObject row(JsonObject e, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("pro_id", id(p));
        o.addProperty("name", str(p, "name"));
        JsonArray images = arr(p, "images");
        o.addProperty("url", images.size() > 0 ? images.get(0).getAsString() : str(p, "thumb"));
        o.addProperty("price", num(p, "price"));
        o.addProperty("status", str(p, "status"));
        o.addProperty("category", str(p, "category"));
        o.addProperty("scenic_id", num(p, "scenic_id"));
        o.addProperty("scenic_name", str(p, "scenic_name"));
        o.addProperty("expert_id", num(p, "expert_id"));
        o.addProperty("is_package", false);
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

    List<JsonObject> recommends(JsonObject e) { return recommends.computeIfAbsent(e.get("id").getAsInt(), k -> new ArrayList<>()); }

    JsonObject packageRow(JsonObject pk) {
        JsonObject o = new JsonObject();
        o.addProperty("pro_id", str(pk, "id"));
        o.addProperty("name", str(pk, "name"));
        o.addProperty("price", num(pk, "price"));
        o.addProperty("status", "10");
        o.addProperty("scenic_id", num(pk, "scenic_id"));
        o.addProperty("scenic_name", str(pk, "scenic_name"));
        o.addProperty("expert_id", 0);
        o.addProperty("is_package", true);
        o.addProperty("is_delete", false);
        JsonObject first = null;
        for (JsonElement id : arr(pk, "pro_ids")) if (first == null) first = product(id.getAsString());
        JsonArray images = first == null ? new JsonArray() : arr(first, "images");
        o.addProperty("url", images.size() > 0 ? images.get(0).getAsString() : "");
        o.addProperty("hasIdCard", false);
        o.addProperty("joinStore", false);
        o.add("feature", new JsonArray());
        return o;
    }

    JsonElement recommend(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject entry : recommends(e)) {
            String id = str(entry, "pro_id");
            if (entry.get("is_package").getAsBoolean()) {
                JsonObject pk = packages.get(id);
                if (pk != null) rows.add(packageRow(pk));
                continue;
            }
            JsonObject p = product(id);
            JsonObject row = p == null ? jsonOf("pro_id", id) : row(e, p);
            if (p == null) row.addProperty("scenic_id", num(entry, "scenic_id"));
            row.addProperty("is_delete", p == null);
            rows.add(row);
        }
        // packages made since the list was last saved come after it
        for (JsonObject pk : packages.values())
            if (num(pk, "expert_id") == e.get("id").getAsInt() && recommends(e).stream().noneMatch(x -> x.get("is_package").getAsBoolean() && str(x, "pro_id").equals(str(pk, "id"))))
                rows.add(packageRow(pk));
        return products(rows);
    }

    JsonElement saveRecommend(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        List<String> ids = r.list("pro_id"), scenics = r.list("scenic_id");
        Set<String> packs = new HashSet<>(r.list("pack_position"));
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            JsonObject entry = jsonOf("pro_id", ids.get(i));
            entry.addProperty("scenic_id", i < scenics.size() ? scenics.get(i) : "0");
            boolean pack = packs.contains(String.valueOf(i));
            if (pack && !packages.containsKey(ids.get(i))) return resp(1102, "打包产品不存在");
            if (!pack && product(ids.get(i)) == null) return resp(1101, "产品不存在");
            entry.addProperty("is_package", pack);
            list.add(entry);
        }
        recommends.put(e.get("id").getAsInt(), list);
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
            if (id == 0) continue;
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
            if (!str(p, "name").contains(desc)) continue;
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
        List<JsonObject> rows = select(e, r, (x, p) -> own ? expertMade(x, p) : String.valueOf(num(p, "scenic_id")).equals(scenic));
        return products(page(rows, r));
    }

    JsonElement addAll(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String scenic = r.get("scenicId");
        int n = 0;
        for (JsonObject p : b.products)
            if (scenic.isEmpty() ? expertMade(e, p) : String.valueOf(num(p, "scenic_id")).equals(scenic))
                if (store(e).add(id(p))) n++;
        return resp(0, n == 0 ? "已全部加入店铺" : "已加入" + n + "件产品");
    }

    JsonElement joinStore(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject p = product(r.get("pro_id"));
        if (p == null) return resp(1101, "产品不存在");
        switch (r.get("action")) {
            case "10": store(e).add(id(p)); return resp(0, "已加入店铺");
            case "20": store(e).remove(id(p)); return resp(0, "已移出店铺");
            default: return resp(1104, "操作不正确");
        }
    }

    // ---------------------------------------------------------------- packages

    List<JsonObject> packagesOf(JsonObject e, String scenic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pk : packages.values())
            if (num(pk, "expert_id") == e.get("id").getAsInt() && (scenic == null || str(pk, "scenic_id").equals(scenic))) out.add(pk);
        return out;
    }

    JsonElement packageNum(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("packageNum", packagesOf(e, r.get("scenic_id")).size());
        return o;
    }

    JsonObject ownPackage(JsonObject e, String id) {
        JsonObject pk = packages.get(id);
        return pk != null && num(pk, "expert_id") == e.get("id").getAsInt() ? pk : null;
    }

    JsonElement getPackage(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject pk = packages.get(r.get("package_id"));
        if (pk == null) return resp(1105, "打包产品不存在");
        JsonObject body = new JsonObject();
        body.addProperty("name", str(pk, "name"));
        JsonArray items = new JsonArray();
        int price = 0;
        for (JsonElement id : arr(pk, "pro_ids")) {
            JsonObject p = product(id.getAsString());
            if (p == null) continue;
            items.add(row(e, p));
            price += num(p, "price");
        }
        body.addProperty("price", String.valueOf(price));
        body.add("product", items);
        JsonObject o = resp(0, "success");
        o.add("packageProduct", body);
        return o;
    }

    JsonElement savePackage(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String id = r.get("package_id"), scenic = r.get("scenic_id");
        List<String> ids = r.list("pro_id");
        if (r.get("name").isEmpty()) return resp(1106, "请输入打包产品名称");
        if (ids.size() < 2) return resp(1107, "至少选择两件产品");
        String scenicName = "";
        for (String pid : ids) {
            JsonObject p = product(pid);
            if (p == null) return resp(1101, "产品不存在");
            if (!String.valueOf(num(p, "scenic_id")).equals(scenic)) return resp(1108, "产品不属于该景区");
            scenicName = str(p, "scenic_name");
        }
        JsonObject pk;
        if ("0".equals(id) || id.isEmpty()) {
            if (packagesOf(e, scenic).size() >= 4) return resp(1109, "同一景区最多有4个打包产品哦～～");
            pk = jsonOf("id", String.valueOf(nextPackageId++));
            pk.addProperty("expert_id", e.get("id").getAsInt());
            packages.put(str(pk, "id"), pk);
        } else if ((pk = ownPackage(e, id)) == null) {
            return resp(1105, "打包产品不存在");
        }
        pk.addProperty("name", r.get("name"));
        pk.addProperty("price", num(jsonOf("price", r.get("price")), "price"));
        pk.addProperty("scenic_id", scenic);
        pk.addProperty("scenic_name", scenicName);
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        pk.add("pro_ids", a);
        JsonObject o = resp(0, "保存成功");
        o.addProperty("package_id", str(pk, "id"));
        return o;
    }

    JsonElement deletePackage(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        for (String id : r.list("package_id")) {
            if (ownPackage(e, id) == null) continue;
            packages.remove(id);
            recommends(e).removeIf(x -> x.get("is_package").getAsBoolean() && str(x, "pro_id").equals(id));
        }
        return resp(0, "删除成功");
    }
}
