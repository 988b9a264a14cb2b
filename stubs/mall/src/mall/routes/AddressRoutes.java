// Part of the stand-in for the shop's server: member_address area_list, address_list, address_add,
// address_edit, address_del and setDefaultAddress, over the area tree and addresses in seed-address.json.
package mall.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import mall.Mall;

public class AddressRoutes {
    static final String[] FIELDS = {"true_name", "mob_phone", "tel_phone", "area_info", "address", "city_id", "area_id"};

    public static void register(final Mall m) {
        m.route("member_address/area_list", req -> {
            m.loggedIn(req);
            JsonArray list = new JsonArray();
            for (JsonObject a : m.findAll("areas", "area_parent_id", req.p("area_id", "0"))) {
                JsonObject o = new JsonObject();
                o.addProperty("area_id", a.get("area_id").getAsString());
                o.addProperty("area_name", a.get("area_name").getAsString());
                list.add(o);
            }
            JsonObject datas = new JsonObject();
            datas.add("area_list", list);
            return Mall.datas(datas);
        });
        m.route("member_address/address_list", req -> {
            JsonObject member = m.loggedIn(req);
            JsonArray list = new JsonArray();
            for (JsonObject a : addresses(m, member)) {
                JsonObject o = a.deepCopy();
                o.remove("member_id");
                list.add(o);
            }
            JsonObject datas = new JsonObject();
            datas.add("address_list", list);
            return Mall.datas(datas);
        });
        m.route("member_address/address_add", req -> {
            JsonObject member = m.loggedIn(req);
            String wrong = check(m, req);
            if (wrong != null) {
                return Mall.error(wrong);
            }
            JsonObject a = new JsonObject();
            a.addProperty("address_id", m.newId());
            a.addProperty("member_id", member.get("member_id").getAsString());
            for (String f : FIELDS) {
                a.addProperty(f, req.p(f, ""));
            }
            a.addProperty("is_default", "0");
            a.addProperty("dlyp_id", "0");
            m.list("addresses").add(a);
            JsonObject datas = new JsonObject();
            datas.addProperty("address_id", a.get("address_id").getAsString());
            return Mall.datas(datas);
        });
        m.route("member_address/address_edit", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject a = m.memberItem("addresses", member, "address_id", req.p("address_id"));
            if (a == null) {
                return Mall.error("收货地址不存在");
            }
            String wrong = check(m, req);
            if (wrong != null) {
                return Mall.error(wrong);
            }
            for (String f : FIELDS) {
                a.addProperty(f, req.p(f, ""));
            }
            return Mall.datas(Mall.json(1));
        });
        m.route("member_address/address_del", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject a = m.memberItem("addresses", member, "address_id", req.p("address_id"));
            if (a == null) {
                return Mall.error("收货地址不存在");
            }
            m.list("addresses").remove(a);
            return Mall.datas(Mall.json(1));
        });
        m.route("member_address/setDefaultAddress", req -> {
            JsonObject member = m.loggedIn(req);
            if (m.memberItem("addresses", member, "address_id", req.p("address_id")) == null) {
                return Mall.datas(Mall.json(0));
            }
            for (JsonObject a : addresses(m, member)) {
                a.addProperty("is_default", a.get("address_id").getAsString().equals(req.p("address_id")) ? "1" : "0");
            }
            return Mall.datas(Mall.json(1));
        });
    }

    static List<JsonObject> addresses(Mall m, JsonObject member) {
        return m.findAll("addresses", "member_id", member.get("member_id").getAsString());
    }

    /** Why the address can't be saved, or null: a name, a district of the city, a street address and a mobile number are needed. */
    static String check(Mall m, Mall.Req req) {
        if (req.p("true_name", "").trim().isEmpty()) {
            return "收货人姓名不能为空";
        }
        JsonObject area = m.find("areas", "area_id", req.p("area_id", ""));
        if (area == null || !area.get("area_parent_id").getAsString().equals(req.p("city_id", ""))) {
            return "请选择所在地区";
        }
        if (req.p("address", "").trim().isEmpty()) {
            return "详细地址不能为空";
        }
        if (req.p("mob_phone", "").trim().isEmpty()) {
            return "手机号码不能为空";
        }
        return null;
    }
}
