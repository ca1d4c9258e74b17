// The user tab's and the wallet's paths of the backend stand-in: comments, share images, own products,
// payment password, bank cards, account entries and withdrawals. Seed keys: comments, share_images, bank_cards, wallets.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static backend.BackendServer.*;

final class UserApi {
    static final int COMMENT_PAGE = 10, IMAGE_PAGE = 20;
    final BackendServer b;
    final List<JsonObject> comments = new ArrayList<>(), shareImages = new ArrayList<>(), cards = new ArrayList<>();
    final Map<Integer, JsonObject> wallets = new HashMap<>(); // expert id -> {money, list: [{price, type, name, time, date}]}, newest first
    int nextCardId = 1;

    UserApi(BackendServer b) {
        this.b = b;
        for (JsonElement el : arr(b.seed, "comments")) comments.add(el.getAsJsonObject().deepCopy());
        for (JsonElement el : arr(b.seed, "share_images")) shareImages.add(el.getAsJsonObject().deepCopy());
        for (JsonElement el : arr(b.seed, "bank_cards")) {
            cards.add(el.getAsJsonObject().deepCopy());
            nextCardId = Math.max(nextCardId, toInt(str(el.getAsJsonObject(), "id")) + 1);
        }
        for (JsonElement el : arr(b.seed, "wallets")) wallets.put(el.getAsJsonObject().get("expert_id").getAsInt(), el.getAsJsonObject().deepCopy());
        b.routes.put("/v1/b/expert/get-expert-comment", this::comments);
        b.routes.put("/v1/b/expert/get-expert-share-images", this::shareImages);
        b.routes.put("/v1/b/expert/get-product-list", this::products);
        b.routes.put("/v1/b/expert/change-product-status", this::productStatus);
        b.routes.put("/v1/b/expert/edit-payment-password", this::paymentPassword);
        b.routes.put("/v1/b/expert/get-expert-bank-card", this::bankCards);
        b.routes.put("/v1/b/expert/add-expert-bank-card", this::addCard);
        b.routes.put("/v1/b/expert/delete-expert-bank-card", this::deleteCard);
        b.routes.put("/v1/b/expert/get-expert-account", this::account);
        b.routes.put("/v1/b/expert/expert-withdraw", this::withdraw);
    }

    static int id(JsonObject e) { return e.get("id").getAsInt(); }

    static boolean owned(JsonObject o, JsonObject e) { return toInt(str(o, "expert_id")) == id(e); }

    /** Elements page_id (1-based) of size n of a list. */
    static <T> List<T> page(List<T> all, String pageId, int n) {
        int p = toInt(pageId), from = (p > 1 ? p - 1 : 0) * n;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + n));
    }

    JsonElement comments(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject c : page(comments.stream().filter(c -> owned(c, e)).toList(), r.get("page_id"), COMMENT_PAGE)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"name", "create_time", "content", "star"}) o.addProperty(k, str(c, k));
            Image avatar = b.image(str(c, "avatar_id"));
            o.addProperty("avatar", avatar == null ? "" : avatar.url());
            out.add(o);
        }
        JsonObject o = resp(0, "success");
        o.add("comment", out);
        return o;
    }

    JsonElement shareImages(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject s : page(shareImages.stream().filter(s -> owned(s, e)).toList(), r.get("page_id"), IMAGE_PAGE)) {
            Image im = b.image(str(s, "image_id"));
            if (im == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("image_id", im.id());
            o.addProperty("thumb_url", im.url());
            o.addProperty("image_url", im.url());
            out.add(o);
        }
        JsonObject o = resp(0, "success");
        o.add("images", out);
        return o;
    }

    JsonElement products(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject p : b.products) {
            if (!owned(p, e) || str(p, "status").equals("30") || str(p, "is_package").equals("true")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("pro_id", str(p, "pro_id"));
            o.addProperty("name", str(p, "name"));
            o.addProperty("img_url", str(p, "url"));
            o.addProperty("status", str(p, "status"));
            out.add(o);
        }
        JsonObject o = resp(0, "success");
        o.add("product", out);
        return o;
    }

    JsonElement productStatus(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject p = null;
        for (JsonObject x : b.products) if (owned(x, e) && str(x, "pro_id").equals(r.get("pro_id")) && !str(x, "status").equals("30")) p = x;
        if (p == null) return resp(1031, "产品不存在");
        String status = r.get("status");
        if (str(p, "status").equals("5")) return resp(1032, "产品正在审核");
        String msg = switch (status) {
            case "10" -> "上架成功";
            case "20" -> "下架成功";
            case "30" -> "删除成功";
            default -> null;
        };
        if (msg == null) return resp(1033, "状态不正确");
        p.addProperty("status", status);
        return resp(0, msg);
    }

    JsonElement paymentPassword(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (!r.get("payment_password").matches("\\d{6}")) return resp(1034, "支付密码为6位数字");
        e.addProperty("payment_password", r.get("payment_password"));
        e.addProperty("passord", true);
        return resp(0, "设置成功");
    }

    JsonElement bankCards(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject c : cards) {
            if (!owned(c, e)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "bank_name", "card_num", "name"}) o.addProperty(k, str(c, k));
            out.add(o);
        }
        JsonObject o = resp(0, "success");
        o.add("bankCardEntities", out);
        return o;
    }

    JsonObject card(JsonObject e, String id) {
        for (JsonObject c : cards) if (owned(c, e) && str(c, "id").equals(id)) return c;
        return null;
    }

    JsonElement addCard(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (r.get("name").isEmpty()) return resp(1041, "请输入持卡人姓名");
        if (r.get("bank_name").isEmpty()) return resp(1042, "请输入开户银行");
        if (!r.get("card_num").matches("\\d{16,19}")) return resp(1043, "请输入正确的银行卡号");
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextCardId++));
        c.addProperty("expert_id", id(e));
        for (String k : new String[]{"bank_name", "card_num", "name"}) c.addProperty(k, r.get(k));
        cards.add(c);
        return resp(0, "添加成功");
    }

    JsonElement deleteCard(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject c = card(e, r.get("card_id"));
        if (c == null) return resp(1044, "银行卡不存在");
        cards.remove(c);
        return resp(0, "删除成功");
    }

    JsonObject wallet(JsonObject e) {
        return wallets.computeIfAbsent(id(e), k -> {
            JsonObject w = new JsonObject();
            w.addProperty("money", "0");
            w.add("list", new JsonArray());
            return w;
        });
    }

    JsonElement account(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject w = wallet(e);
        BigDecimal all = BigDecimal.ZERO;
        for (JsonElement el : arr(w, "list")) {
            JsonObject x = el.getAsJsonObject();
            if (x.get("type").getAsInt() == 1) all = all.add(new BigDecimal(str(x, "price")));
        }
        JsonObject o = resp(0, "success");
        o.addProperty("money", new BigDecimal(str(w, "money")).setScale(2).toPlainString());
        o.addProperty("all_money", all.setScale(2).toPlainString());
        o.add("list", arr(w, "list").deepCopy());
        return o;
    }

    JsonElement withdraw(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject c = card(e, r.get("card_id"));
        if (c == null) return resp(1044, "银行卡不存在");
        BigDecimal money;
        try {
            money = new BigDecimal(r.get("money"));
        } catch (NumberFormatException ex) {
            return resp(1045, "请输入正确的金额");
        }
        if (money.signum() <= 0 || money.scale() > 2) return resp(1045, "请输入正确的金额");
        JsonObject w = wallet(e);
        BigDecimal balance = new BigDecimal(str(w, "money"));
        if (money.compareTo(balance) > 0) return resp(1046, "提现金额不能大于余额");
        w.addProperty("money", balance.subtract(money).toPlainString());
        LocalDateTime now = LocalDateTime.now();
        String num = str(c, "card_num");
        JsonObject x = new JsonObject();
        x.addProperty("price", money);
        x.addProperty("type", 2);
        x.addProperty("name", "提现到" + str(c, "bank_name") + "(" + num.substring(num.length() - 4) + ")");
        x.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        x.addProperty("date", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JsonArray list = new JsonArray();
        list.add(x);
        list.addAll(arr(w, "list"));
        w.add("list", list);
        return resp(0, "提现申请已提交");
    }
}
