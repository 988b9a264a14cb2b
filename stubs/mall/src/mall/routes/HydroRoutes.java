// Part of the stand-in for the shop's server: water, electricity and gas bills (the Ofsdm pay-center calls and
// index/orderlogTips). These answer under "data", not "datas"; data is in seed-hydro.json.
package mall.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import mall.Mall;

public class HydroRoutes {

    public static void register(final Mall m) {
        m.route("Ofsdm/ProvinceMenu", req -> data(pick(m.list("hydroProvinces"), "provinceId", "provinceName")));
        m.route("Ofsdm/CityMenu", req -> data(pick(m.findAll("hydroCities", "provinceId", req.p("provId", "")),
                "provinceId", "cityId", "cityName")));
        m.route("Ofsdm/PayProjectList", req -> {
            JsonArray projects = new JsonArray();
            for (JsonObject p : m.findAll("hydroProjects", "cityId", req.p("cityId", ""))) {
                if (p.get("provinceId").getAsString().equals(req.p("provId"))) {
                    projects.add(p);
                }
            }
            JsonObject o = data(projects.size() > 0 ? projects : new JsonPrimitive("该城市暂未开通缴费项目"));
            o.addProperty("status", projects.size() > 0 ? 1 : 0);
            return o;
        });
        m.route("Ofsdm/PayUnitList", req -> {
            JsonArray units = new JsonArray();
            for (JsonObject u : m.findAll("hydroUnits", "cityId", req.p("cityId", ""))) {
                if (u.get("type").getAsString().equals(req.p("type"))) {
                    units.add(u);
                }
            }
            return data(pick(units, "payUnitId", "payUnitName"));
        });
        m.route("Ofsdm/PayModeList", req -> data(pick(m.findAll("hydroModes", "payUnitId", req.p("chargeCompanyCode", "")),
                "payModeName")));
        // 产品ID：缴费单位加缴费方式（app以方式名称作payModeId）
        m.route("Ofsdm/ClassId", req -> {
            JsonArray products = new JsonArray();
            for (JsonObject mode : m.findAll("hydroModes", "payUnitId", req.p("chargeCompanyCode", ""))) {
                if (mode.get("payModeName").getAsString().equals(req.p("payModeId"))) {
                    products.add(mode);
                }
            }
            return data(pick(products, "productId"));
        });
        // 账户未缴账单
        m.route("Ofsdm/Balance", req -> {
            JsonArray bills = new JsonArray();
            for (JsonObject b : m.findAll("hydroBills", "account", req.p("account", ""))) {
                if (b.get("payUnitId").getAsString().equals(req.p("chargeCompanyCode")) && !b.get("paid").getAsBoolean()) {
                    bills.add(b);
                }
            }
            return data(pick(bills, "balance", "payMentDay"));
        });
        // 检测重复缴费：记下所查的账单，已查过的同一账单回答重复
        m.route("index/orderlogTips", req -> {
            JsonObject member = m.member(req);
            JsonObject o;
            if (member == null || !member.get("member_id").getAsString().equals(req.p("uid"))) {
                o = data(new JsonPrimitive("请先登录"));
                o.addProperty("status", 0);
                return o;
            }
            boolean repeat = false;
            for (JsonObject c : m.findAll("hydroChecks", "orderVerify", req.p("orderVerify", ""))) {
                repeat |= c.get("uid").getAsString().equals(req.p("uid"));
            }
            JsonObject check = new JsonObject();
            check.addProperty("uid", req.p("uid"));
            check.addProperty("account", req.p("account"));
            check.addProperty("orderVerify", req.p("orderVerify"));
            m.list("hydroChecks").add(check);
            o = data(new JsonPrimitive(repeat ? "该账单已提交过缴费" : ""));
            o.addProperty("status", 1);
            return o;
        });
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The named fields of each item, as the app reads them. */
    static JsonArray pick(Iterable<?> items, String... fields) {
        JsonArray out = new JsonArray();
        for (Object item : items) {
            JsonObject from = (JsonObject) item;
            JsonObject o = new JsonObject();
            for (String f : fields) {
                o.add(f, from.get(f));
            }
            out.add(o);
        }
        return out;
    }
}
