// Certification centre of the backend stand-in: guide verification (save-verify, get-guide-verify) and expert or
// merchant verification (save-expert, get-expert-verify), kept in the expert's record under "cert".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.*;

class CertApi {
    static final String[] PHOTOS = {"driver_license", "vehicle_license", "operational_qualification"};
    final BackendServer b;

    CertApi(BackendServer b) {
        this.b = b;
        b.routes.put("/v1/b/expert/get-guide-verify", this::getGuide);
        b.routes.put("/v1/b/expert/save-verify", this::saveGuide);
        b.routes.put("/v1/b/expert/get-expert-verify", this::getExpert);
        b.routes.put("/v1/b/expert/save-expert", this::saveExpert);
    }

    /** The expert's certification: PersonResp.Person keys plus "guide" (GuideResp.Guide keys); expert_category 0 = none. */
    static JsonObject cert(JsonObject e) {
        if (!e.has("cert")) {
            JsonObject guide = new JsonObject();
            guide.addProperty("travel_agency_id", 0);
            guide.addProperty("guide_card_number", "");
            guide.addProperty("guide_number", "");
            guide.add("guide_photo", new JsonArray());
            JsonObject c = new JsonObject();
            c.addProperty("expert_category", 0);
            c.addProperty("travel_agency_id", 0);
            c.add("guide", guide);
            e.add("cert", c);
        }
        return e.getAsJsonObject("cert");
    }

    JsonElement getGuide(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject o = resp(0, "success");
        o.add("guide", cert(e).get("guide").deepCopy());
        return o;
    }

    JsonElement saveGuide(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        if (r.get("guide_number").isEmpty()) return resp(1014, "请输入导游证号");
        if (r.get("guide_card_number").isEmpty()) return resp(1015, "请输入导游证编号");
        if (b.agency(r.get("travel_agency_id")) == null) return resp(1012, "旅行社不存在");
        JsonArray photos = new JsonArray();
        for (String id : r.list("guide_photo")) {
            Image im = b.image(id);
            if (im == null) return resp(1004, "图片不存在");
            photos.add(photo(im));
        }
        if (photos.isEmpty()) return resp(1016, "请上传导游证照片");
        JsonObject c = cert(e), guide = c.getAsJsonObject("guide");
        guide.addProperty("travel_agency_id", toInt(r.get("travel_agency_id")));
        guide.addProperty("guide_card_number", r.get("guide_card_number"));
        guide.addProperty("guide_number", r.get("guide_number"));
        guide.add("guide_photo", photos);
        c.addProperty("expert_category", 20);
        return resp(0, "提交成功");
    }

    JsonElement getExpert(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        JsonObject person = cert(e).deepCopy();
        person.remove("guide");
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("expert", person);
        return o;
    }

    JsonElement saveExpert(Req r) {
        JsonObject e = b.auth(r);
        if (e == null) return denied();
        String type = r.get("type");
        if (!type.equals("10") && !type.equals("30")) return resp(1017, "认证类型错误");
        JsonObject agency = b.agency(r.get("travel_agency_id"));
        if (type.equals("10") && agency == null) return resp(1012, "请选择服务公司");
        if (type.equals("30") && r.get("operational_qualification").isEmpty()) return resp(1018, "请上传资格证图片");
        JsonObject c = cert(e);
        for (String k : PHOTOS) {
            if (r.get(k).isEmpty()) continue;
            if (b.image(r.get(k)) == null) return resp(1004, "图片不存在");
        }
        for (String k : PHOTOS) {
            if (r.get(k).isEmpty()) c.remove(k);
            else c.add(k, photo(b.image(r.get(k))));
        }
        c.addProperty("travel_agency_id", agency == null ? 0 : agency.get("id").getAsInt());
        c.addProperty("expert_category", Integer.parseInt(type));
        return resp(0, "提交成功");
    }
}
