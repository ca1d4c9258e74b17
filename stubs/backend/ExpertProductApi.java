// Backend stand-in area: the expert's own products (the editor's category tree, load and save), kept in the shared
// b.products with the record shape ProductsApi describes, plus the editor's sub_category, coord_x/coord_y (lon/lat),
// address, address_name, website and imageList (the images[i] values sent).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;

import static backend.BackendServer.*;

class ExpertProductApi {
    final BackendServer b;
    final JsonArray categories;

    ExpertProductApi(BackendServer b) {
        this.b = b;
        categories = arr(b.seed, "categories");
        b.routes.put("/v1/b/expert/get-category", this::category);
        b.routes.put("/v1/b/expert/get-product-by-pro-id", this::get);
        b.routes.put("/v1/b/expert/save-expert-product", this::save);
    }

    JsonElement category(Req r) {
        JsonObject o = resp(0, "success");
        o.add("category", categories.deepCopy());
        return o;
    }

    /** The expert's own product with this id (not deleted), or null. */
    JsonObject own(JsonObject e, String proId) {
        for (JsonObject p : b.products)
            if (str(p, "pro_id").equals(proId) && str(p, "expert_id").equals(str(e, "id")) && !str(p, "status").equals("30")) return p;
        return null;
    }

    JsonElement get(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject p = own(e, r.get("pro_id"));
        if (p == null) return resp(1014, "产品不存在");
        JsonObject form = new JsonObject();
        for (String k : new String[]{"name", "coord_x", "coord_y", "address", "address_name", "category", "sub_category",
                "pro_describe", "price", "base_price", "money_explain", "directions", "returns", "tel", "website"})
            form.addProperty(k, str(p, k));
        form.add("feature", arr(p, "feature").deepCopy());
        form.add("images", arr(p, "images").deepCopy());
        form.add("imageList", (p.has("imageList") ? arr(p, "imageList") : arr(p, "images")).deepCopy()); // seeded: images
        JsonObject o = resp(0, "success");
        o.add("expertProduct", form);
        return o;
    }

    boolean isCategory(String one, String two) {
        for (JsonElement c : categories)
            if (str(c.getAsJsonObject(), "id").equals(one))
                for (JsonElement s : arr(c.getAsJsonObject(), "sub_category"))
                    if (str(s.getAsJsonObject(), "id").equals(two)) return true;
        return false;
    }

    JsonElement save(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String proId = r.get("pro_id");
        JsonObject p = proId.equals("0") ? new JsonObject() : own(e, proId);
        if (p == null) return resp(1014, "产品不存在");
        List<String> images = r.list("images"), features = r.list("feature");
        int price = toInt(r.get("price")), base = r.get("base_price").isEmpty() ? 0 : toInt(r.get("base_price"));
        if (r.get("name").isEmpty()) return resp(1015, "请输入标题");
        if (images.isEmpty()) return resp(1013, "请上传图片");
        if (!isCategory(r.get("category"), r.get("sub_category"))) return resp(1016, "请选择分类");
        if (price <= 0 || base < 0 || base > price) return resp(1017, "价格不正确");
        if (features.isEmpty() || features.size() > 5) return resp(1018, "产品亮点为1到5个");
        JsonArray shown = new JsonArray(), sent = new JsonArray(), feature = new JsonArray();
        for (String url : images) {
            Matcher m = IMAGE_URL.matcher(url.replaceFirst("^https?://[^/]+", ""));
            Image im = m.matches() ? b.images.get(Integer.valueOf(m.group(1))) : null;
            if (im == null) return resp(1004, "图片不存在");
            shown.add(im.url());
            sent.add(url);
        }
        features.forEach(feature::add);
        if (proId.equals("0")) {
            int id = 1;
            for (JsonObject o : b.products) id = Math.max(id, o.get("pro_id").getAsInt() + 1);
            p.addProperty("pro_id", id);
            p.addProperty("expert_id", e.get("id").getAsInt());
            p.addProperty("share_url", "https://m.zalvoria.example/product/" + id);
            p.addProperty("hasIdCard", false);
            p.addProperty("is_package", false);
            p.addProperty("instructions", "");
            p.addProperty("introduction", "");
            p.add("types", new JsonArray());
            b.products.add(p);
        }
        for (String k : new String[]{"name", "coord_x", "coord_y", "address", "address_name", "sub_category", "pro_describe",
                "money_explain", "directions", "returns", "tel", "website"})
            p.addProperty(k, r.get(k));
        p.addProperty("category", toInt(r.get("category")));
        p.addProperty("price", price);
        p.addProperty("base_price", base);
        p.addProperty("status", "5");
        p.add("feature", feature);
        p.add("images", shown);
        p.add("imageList", sent);
        p.addProperty("url", shown.get(0).getAsString());
        JsonObject id = new JsonObject();
        id.addProperty("pro_id", str(p, "pro_id"));
        JsonObject o = resp(0, "保存成功");
        o.add("productId", id);
        return o;
    }
}
