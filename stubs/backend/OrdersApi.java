// Backend stand-in, orders area: the expert's order lists, detail and status changes, refunds and reminders (b.orders), and the orders of the expert's uploaded products (seed "upload_orders").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.BackendServer.*;

class OrdersApi {
    static final String P = "/v1/b/expert-order/";
    static final int PAGE = 10;
    static final String[] REMIND_KEYS = {"app", "sms", "email", "date", "ear_day"};
    final BackendServer b;
    final List<JsonObject> uploadOrders = new ArrayList<>();

    OrdersApi(BackendServer b) {
        this.b = b;
        for (JsonElement el : arr(b.seed, "upload_orders")) uploadOrders.add(el.getAsJsonObject().deepCopy());
        for (JsonObject o : b.orders) for (JsonElement p : arr(o, "products")) thumb(p.getAsJsonObject());
        for (JsonObject o : uploadOrders) thumb(o);
        b.routes.put(P + "get-recent-order", r -> list(r, o -> !r.has("status") || str(o, "status").equals(r.get("status"))));
        b.routes.put(P + "get-new-order", r -> list(r, o -> str(o, "status").equals("20")));
        b.routes.put(P + "get-success-order", r -> list(r, o -> str(o, "status").equals(r.get("status"))));
        b.routes.put(P + "get-refund-order", r -> list(r, o -> str(o, "status").equals(r.get("status"))));
        b.routes.put(P + "search-order", r -> list(r, o -> matches(o, r.get("keyword"))));
        b.routes.put(P + "get-order-detail", this::detail);
        b.routes.put(P + "cancel-primary-order", this::cancel);
        b.routes.put(P + "change-order-status", this::changeStatus);
        b.routes.put(P + "save-order-remind", this::saveRemind);
        b.routes.put(P + "get-order-remind", this::getRemind);
        b.routes.put(P + "refund-order", this::refund);
        b.routes.put(P + "get-total-tickets-number", this::ticketNumber);
        b.routes.put(P + "expert-edit-order-refund", this::answerRefund);
        b.routes.put(P + "get-upload-product-expert-success-order", this::uploadList);
        b.routes.put(P + "get-upload-product-expert-order-detail", this::uploadDetail);
        b.routes.put(P + "update-order-status", this::consume);
        b.routes.put(P + "change-expert-order-status", this::answerUploadRefund);
    }

    /** A seed thumb "image:N" names a seeded image. */
    void thumb(JsonObject o) {
        String t = str(o, "thumb");
        if (t.startsWith("image:") && b.image(t.substring(6)) != null) o.addProperty("thumb", b.image(t.substring(6)).url());
    }

    static int id(JsonObject e) { return e.get("id").getAsInt(); }

    /** The page (page_id, 10 a page) of the expert's orders that pass the filter, newest first. */
    JsonElement list(BackendServer.Req r, Predicate<JsonObject> filter) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : b.orders) if (str(o, "expert_id").equals(String.valueOf(id(e))) && filter.test(o)) mine.add(o);
        JsonObject out = resp(0, "success");
        out.add("order", page(mine, r, o -> {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "user_id", "order_num", "create_time", "contact_name", "contact_tel", "price", "pay", "status", "finishDate"})
                if (o.has(k)) row.add(k, o.get(k).deepCopy());
            return row;
        }));
        return out;
    }

    static JsonArray page(List<JsonObject> all, BackendServer.Req r, java.util.function.Function<JsonObject, JsonObject> view) {
        all.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).thenComparing(o -> str(o, "id")).reversed());
        int pageId = Math.max(1, toInt(r.get("page_id")));
        JsonArray rows = new JsonArray();
        for (int i = (pageId - 1) * PAGE; i < Math.min(all.size(), pageId * PAGE); i++) rows.add(view.apply(all.get(i)));
        return rows;
    }

    static boolean matches(JsonObject o, String keyword) {
        if (keyword.isEmpty()) return true;
        for (String k : new String[]{"order_num", "contact_name", "contact_tel"}) if (str(o, k).contains(keyword)) return true;
        for (JsonElement p : arr(o, "products")) if (str(p.getAsJsonObject(), "pro_name").contains(keyword)) return true;
        return false;
    }

    /** The expert's order with this id, or null. */
    JsonObject order(JsonObject e, String orderId) {
        for (JsonObject o : b.orders)
            if (str(o, "id").equals(orderId) && str(o, "expert_id").equals(String.valueOf(id(e)))) return o;
        return null;
    }

    /** The item with this id among the expert's orders: [order, item], or null. */
    JsonObject[] item(JsonObject e, String itemId) {
        for (JsonObject o : b.orders) {
            if (!str(o, "expert_id").equals(String.valueOf(id(e)))) continue;
            for (JsonElement p : arr(o, "products"))
                if (str(p.getAsJsonObject(), "id").equals(itemId)) return new JsonObject[]{o, p.getAsJsonObject()};
        }
        return null;
    }

    JsonElement detail(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = order(e, r.get("id"));
        if (o == null) return resp(1201, "订单不存在");
        JsonObject view = o.deepCopy();
        view.remove("remind");
        view.remove("prev_status");
        JsonObject out = resp(0, "success");
        out.add("order", view);
        return out;
    }

    JsonElement cancel(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = order(e, r.get("id"));
        if (o == null) return resp(1201, "订单不存在");
        if (!str(o, "user_id").equals("0") || !str(o, "status").equals("10")) return resp(1202, "该订单不能取消");
        o.addProperty("status", "70");
        o.addProperty("pay", false);
        for (JsonElement p : arr(o, "products")) p.getAsJsonObject().addProperty("status", "30");
        return resp(0, "订单已取消");
    }

    /** Service orders: 20 waiting → 30 accepted or 40 refused; 30 → 50 fulfilled; 50 → 60 completed. */
    JsonElement changeStatus(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = order(e, r.get("id"));
        if (o == null || !o.has("service") || o.get("service").isJsonNull()) return resp(1201, "订单不存在");
        JsonObject service = o.getAsJsonObject("service");
        String from = str(service, "status"), to = r.get("status");
        boolean ok = switch (to) {
            case "30", "40" -> from.equals("20");
            case "50" -> from.equals("30");
            case "60" -> from.equals("50");
            default -> false;
        };
        if (!ok) return resp(1203, "订单状态已变化,请刷新");
        service.addProperty("status", to);
        if (to.equals("40")) o.addProperty("status", "70");
        if (to.equals("60")) o.addProperty("status", "40");
        return resp(0, "success");
    }

    JsonElement saveRemind(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = order(e, r.get("id"));
        if (o == null) return resp(1201, "订单不存在");
        JsonObject remind = new JsonObject();
        for (String k : REMIND_KEYS) remind.addProperty(k, r.get(k).equals("1") ? "1" : "0");
        o.add("remind", remind);
        return resp(0, "设置成功");
    }

    JsonElement getRemind(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = order(e, r.get("order_id"));
        if (o == null) return resp(1201, "订单不存在");
        JsonObject out = resp(0, "success");
        out.add("remind", o.has("remind") ? o.get("remind").deepCopy() : new JsonObject());
        return out;
    }

    static int remaining(JsonObject item) {
        return toInt(str(item, "num")) - (item.has("refund_number") ? item.get("refund_number").getAsInt() : 0);
    }

    static boolean isTicket(JsonObject item) {
        return str(item, "pro_id").equals("2") && str(item, "category").equals("6");
    }

    /** Tickets (product 2, category 6) that may still be refunded on that date: those the expert holds, paid and not refunded. */
    int ticketsLeft(JsonObject e, String date) {
        int n = 0;
        for (JsonObject o : b.orders) {
            if (!str(o, "expert_id").equals(String.valueOf(id(e)))) continue;
            for (JsonElement p : arr(o, "products")) {
                JsonObject item = p.getAsJsonObject();
                if (isTicket(item) && str(item, "finish_date").equals(date) && str(item, "status").equals("20")) n += remaining(item);
            }
        }
        return n;
    }

    JsonElement ticketNumber(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject out = resp(0, "success");
        JsonObject number = new JsonObject();
        number.addProperty("number", ticketsLeft(e, r.get("date")));
        out.add("number", number);
        return out;
    }

    /** The expert's own purchase: a refund request for some of an item's tickets. */
    JsonElement refund(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject[] found = item(e, r.get("id"));
        if (found == null) return resp(1201, "订单不存在");
        JsonObject o = found[0], it = found[1];
        int number = toInt(r.get("number"));
        if (!str(o, "user_id").equals("0") || !str(it, "status").equals("20")) return resp(1204, "该商品不能退款");
        int max = remaining(it);
        if (number < 1 || number > max) return resp(1205, "您当前最多可退" + max + "张票");
        it.addProperty("status", "40");
        it.addProperty("refund_number", (it.has("refund_number") ? it.get("refund_number").getAsInt() : 0) + number);
        o.addProperty("status", "50");
        return resp(0, "success");
    }

    /** A buyer's refund request on an item of the expert's shop order: 10 accept, 30 refuse (with a reason). */
    JsonElement answerRefund(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject[] found = item(e, r.get("order_id"));
        if (found == null) return resp(1201, "订单不存在");
        JsonObject o = found[0], it = found[1];
        if (!it.has("show_refund") || !it.get("show_refund").getAsBoolean()) return resp(1206, "没有待处理的退款");
        String status = r.get("status");
        if (status.equals("30") && r.get("massage").isEmpty()) return resp(1207, "请输入拒绝理由");
        if (!status.equals("10") && !status.equals("30")) return resp(1208, "参数错误");
        it.addProperty("show_refund", false);
        if (status.equals("10")) {
            it.addProperty("status", "50");
            it.addProperty("refund_number", toInt(str(it, "num")));
            it.addProperty("refund_money", toInt(str(it, "price")));
            o.addProperty("status", "60");
        } else {
            it.addProperty("refuse_reason", r.get("massage"));
            o.addProperty("status", str(o, "prev_status").isEmpty() ? "20" : str(o, "prev_status"));
        }
        return resp(0, "提交成功");
    }

    // ------------------------------------------------ orders of the expert's uploaded products

    JsonObject uploadOrder(JsonObject e, String orderId) {
        for (JsonObject o : uploadOrders)
            if (str(o, "id").equals(orderId) && str(o, "expert_id").equals(String.valueOf(id(e)))) return o;
        return null;
    }

    static boolean consumed(JsonObject o) {
        return o.has("spend_status") && o.get("spend_status").getAsInt() == 70;
    }

    /** Tabs: 20 to consume, 70 consumed, 50 refund asked, 60 refunded; no status = all. */
    JsonElement uploadList(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String status = r.get("status");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : uploadOrders) {
            if (!str(o, "expert_id").equals(String.valueOf(id(e)))) continue;
            boolean in = switch (status) {
                case "" -> true;
                case "20" -> str(o, "status").equals("20") && !consumed(o);
                case "70" -> str(o, "status").equals("20") && consumed(o);
                default -> str(o, "status").equals(status);
            };
            if (in) mine.add(o);
        }
        JsonObject out = resp(0, "success");
        out.add("expertProduct", page(mine, r, OrdersApi::uploadRow));
        return out;
    }

    static JsonObject uploadRow(JsonObject o) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "order_num", "create_time", "contact_name", "contact_tel", "pro_name", "price", "num", "status", "spend_status"})
            if (o.has(k)) row.add(k, o.get(k).deepCopy());
        return row;
    }

    JsonElement uploadDetail(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = uploadOrder(e, r.get("order_id"));
        if (o == null) return resp(1201, "订单不存在");
        JsonObject view = o.deepCopy();
        view.remove("consume_code");
        view.remove("prev_status");
        JsonObject out = resp(0, "success");
        out.add("detail", view);
        return out;
    }

    JsonElement consume(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = uploadOrder(e, r.get("order_id"));
        if (o == null) return resp(1201, "订单不存在");
        if (!str(o, "status").equals("20") || consumed(o) || !str(o, "consume_code").equals(r.get("verification_code")))
            return resp(1209, "消费码错误");
        o.addProperty("spend_status", 70);
        return resp(0, "验证成功");
    }

    JsonElement answerUploadRefund(BackendServer.Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = uploadOrder(e, r.get("order_id"));
        if (o == null) return resp(1201, "订单不存在");
        if (!o.has("show_refund") || !o.get("show_refund").getAsBoolean()) return resp(1206, "没有待处理的退款");
        String status = r.get("status");
        if (!status.equals("10") && !status.equals("30")) return resp(1208, "参数错误");
        o.addProperty("show_refund", false);
        if (status.equals("10")) {
            o.addProperty("status", "60");
            o.addProperty("refund_money", str(o, "price"));
        } else {
            o.addProperty("status", str(o, "prev_status").isEmpty() ? "20" : str(o, "prev_status"));
        }
        return resp(0, "提交成功");
    }
}
