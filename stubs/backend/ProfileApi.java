// Backend stand-in area: settings and profile paths (verification-code check, senior certification, change of company, passwords).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.*;

class ProfileApi {
    /** Photo keys of the senior certification: the first three for type "20" (driver), the last two for "30" (business). */
    static final String[] PHOTOS = {"driver_license", "vehicle_license", "operational_qualification", "business_license",
            "legal_card_photo"};
    final BackendServer b;

    ProfileApi(BackendServer b) {
        this.b = b;
        b.routes.put("/v1/b/expert/check-verification-code", this::checkCode);
        b.routes.put("/v1/b/expert/get-expert-category-data", this::categoryData);
        b.routes.put("/v1/b/expert/save-expert-category", this::saveCategory);
        b.routes.put("/v1/b/expert/change-travel-agency", this::changeAgency);
        b.routes.put("/v1/b/expert/edit-password", this::editPassword);
        b.routes.put("/v1/b/expert/edit-account", this::editAccount);
    }

    JsonElement checkCode(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String code = b.codes.get(str(e, "expert_account"));
        return code != null && code.equals(r.get("verification_code")) ? resp(0, "success") : resp(1002, "验证码错误");
    }

    /** The senior certification of the asked type; another type (or none yet) reads as status 1 without photos. */
    JsonElement categoryData(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject c = new JsonObject();
        boolean same = r.get("type").equals(str(e, "authentication_category"));
        c.addProperty("authentication_status", same ? e.get("authentication_status").getAsInt() : 1);
        c.addProperty("authentication_category", r.get("type"));
        if (same) for (String k : PHOTOS) if (e.has(k)) c.add(k, e.get(k).deepCopy());
        JsonObject o = resp(0, "success");
        o.add("expert", c);
        return o;
    }

    JsonElement saveCategory(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String type = r.get("type");
        if (!type.equals("20") && !type.equals("30")) return resp(1015, "认证类型不存在");
        String[] keys = type.equals("20") ? java.util.Arrays.copyOf(PHOTOS, 3) : new String[]{"business_license", "legal_card_photo[0]", "legal_card_photo[1]"};
        JsonObject[] photos = new JsonObject[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Image im = b.image(r.get(keys[i]));
            if (im == null) return resp(1004, "图片不存在");
            photos[i] = photo(im);
        }
        for (String k : PHOTOS) e.remove(k);
        if (type.equals("20")) {
            for (int i = 0; i < keys.length; i++) e.add(keys[i], photos[i]);
        } else {
            e.add("business_license", photos[0]);
            JsonArray legal = new JsonArray();
            legal.add(photos[1]);
            legal.add(photos[2]);
            e.add("legal_card_photo", legal);
        }
        e.addProperty("authentication_category", type);
        e.addProperty("authentication_status", 10);
        return resp(0, "提交成功");
    }

    /** Asks to move to another company; the current one keeps the expert until it agrees (change_status 10). */
    JsonElement changeAgency(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (b.agency(r.get("travel_agency_id")) == null) return resp(1012, "旅行社不存在");
        if (r.get("travel_agency_id").equals(str(e, "travel_agency_id"))) return resp(1016, "已是该公司的达人");
        e.addProperty("change_travel_agency_id", r.get("travel_agency_id"));
        e.addProperty("change_status", "10");
        return resp(0, "申请已提交");
    }

    JsonElement editPassword(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (!str(e, "expert_password").equals(r.get("old_password"))) return resp(1014, "原密码错误");
        if (r.get("new_password").length() < 6) return resp(1008, "密码长度不能少于6位");
        e.addProperty("expert_password", r.get("new_password"));
        return resp(0, "密码修改成功");
    }

    JsonElement editAccount(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String phone = r.get("expert_account");
        JsonObject bad = badPhone(phone);
        if (bad != null) return bad;
        if (b.byAccount(phone) != null) return resp(1007, "该手机号已注册");
        e.addProperty("expert_account", phone);
        return resp(0, "账号修改成功");
    }
}
