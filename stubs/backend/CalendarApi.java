// Backend stand-in, service calendar (service-date paths): each expert's days with their three slots' prices and states.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.BackendServer.*;

class CalendarApi {
    /** Slot keys (morning, afternoon, night), the save parameter of each, and the slot states. */
    static final String[] SLOTS = {"10", "20", "30"}, PRICES = {"morning_price", "afternoon_price", "night_price"};
    static final int NORMAL = 10, REFUSED = 20, BOOKED = 30;

    final BackendServer b;
    /** expert id -> yyyy-MM-dd -> {date, service_status, date_info: {slot: {price, status, category}}} */
    final Map<Integer, TreeMap<String, JsonObject>> days = new HashMap<>();

    CalendarApi(BackendServer b) {
        this.b = b;
        // seed "service_dates": {expert_id, month (0 = the current month, 1 = the next), day, service_status, date_info}
        for (JsonElement el : arr(b.seed, "service_dates")) {
            JsonObject d = el.getAsJsonObject().deepCopy();
            String date = YearMonth.now().plusMonths(d.remove("month").getAsInt()).atDay(d.remove("day").getAsInt()).toString();
            d.addProperty("date", date);
            daysOf(d.remove("expert_id").getAsInt()).put(date, d);
        }
        b.routes.put("/v1/b/service-date/get-service-month", this::month);
        b.routes.put("/v1/b/service-date/get-service-date", this::date);
        b.routes.put("/v1/b/service-date/save-service-date", this::save);
        b.routes.put("/v1/b/service-date/refuse-order", this::refuse);
    }

    TreeMap<String, JsonObject> daysOf(int expertId) {
        return days.computeIfAbsent(expertId, k -> new TreeMap<>());
    }

    static boolean isDate(String s) {
        try {
            return LocalDate.parse(s).toString().equals(s);
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    static JsonObject emptyDay(String date) {
        JsonObject d = new JsonObject();
        d.addProperty("date", date);
        d.addProperty("service_status", 0);
        d.add("date_info", new JsonObject());
        return d;
    }

    JsonElement month(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String month = r.get("month");
        if (!isDate(month + "-01")) return resp(1101, "月份格式不正确");
        JsonArray list = new JsonArray();
        for (JsonObject d : daysOf(e.get("id").getAsInt()).subMap(month + "-01", month + "-32").values()) list.add(d.deepCopy());
        JsonObject o = resp(0, "success");
        o.add("month", list);
        return o;
    }

    JsonElement date(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String date = r.get("date");
        if (!isDate(date)) return resp(1102, "日期格式不正确");
        JsonObject d = daysOf(e.get("id").getAsInt()).get(date);
        JsonObject o = resp(0, "success");
        o.add("date", d == null ? emptyDay(date) : d.deepCopy());
        return o;
    }

    JsonElement save(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        Set<String> dates = new LinkedHashSet<>(r.list("date"));
        if (dates.isEmpty()) return resp(1103, "请选择日期");
        for (String date : dates) if (!isDate(date)) return resp(1102, "日期格式不正确");
        Integer[] prices = new Integer[SLOTS.length];
        boolean any = false;
        for (int i = 0; i < SLOTS.length; i++) {
            if (r.get(PRICES[i]).isEmpty()) continue;
            prices[i] = toInt(r.get(PRICES[i]));
            if (prices[i] < 0) return resp(1104, "价格格式不正确");
            any = true;
        }
        if (!any) return resp(1105, "至少输入一个时段的价格");
        int status = toInt(r.get("status"));
        if (status != 0 && status != NORMAL && status != REFUSED) return resp(1106, "接单状态不正确");
        TreeMap<String, JsonObject> mine = daysOf(e.get("id").getAsInt());
        for (String date : dates) {
            JsonObject d = mine.computeIfAbsent(date, CalendarApi::emptyDay);
            d.addProperty("service_status", status);
            JsonObject info = d.getAsJsonObject("date_info");
            for (int i = 0; i < SLOTS.length; i++) {
                if (prices[i] == null) continue;
                JsonObject slot = info.has(SLOTS[i]) ? info.getAsJsonObject(SLOTS[i]) : new JsonObject();
                if (!slot.has("status")) slot.addProperty("status", NORMAL);
                // "10" opens the sent slots, "20" refuses them; a booked slot keeps its booking
                if (status != 0 && slot.get("status").getAsInt() != BOOKED) slot.addProperty("status", status);
                slot.addProperty("price", prices[i]);
                slot.addProperty("category", Integer.parseInt(SLOTS[i]));
                info.add(SLOTS[i], slot);
            }
        }
        return resp(0, "保存成功");
    }

    JsonElement refuse(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (!"20".equals(r.get("action"))) return resp(1107, "操作不正确");
        JsonObject d = daysOf(e.get("id").getAsInt()).get(r.get("date"));
        JsonObject slot = d == null ? null : d.getAsJsonObject("date_info").getAsJsonObject(r.get("category"));
        if (slot == null) return resp(1108, "该时段没有设置接单");
        if (slot.get("status").getAsInt() == BOOKED) return resp(1109, "该时段已有预约，不能拒绝");
        slot.addProperty("status", REFUSED);
        return resp(0, "已拒绝接单");
    }
}
