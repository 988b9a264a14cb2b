// Part of the stand-in for the shop's server: the catalogue (goods_class, goods goods_list and goods_detail,
// index special, the goods page under /wap/tmpl/, evaluate1_goods comments_list), the stores (shop store_info,
// store goods_list), adding to the cart (member_cart cart_add: list "cart" with cart_id, member_id, goods_id,
// goods_num, store_id as strings), favourites (member_favorites: lists "goods_favorites", "store_favorites") and
// the browse history (member_goodsbrowse: list "browse"). Catalogue data: stubs/mall/seed-goods.json.
package mall.routes;

import static mall.Mall.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mall.Mall;

public class GoodsRoutes {

    public static void register(final Mall m) {
        // 分类：不带gc_id为一级分类（text为其下级分类名），带gc_id为该分类的下级分类
        m.route("goods_class/", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : m.findAll("goods_class", "gc_parent_id", req.p("gc_id", "0"))) {
                JsonObject item = new JsonObject();
                item.addProperty("gc_id", str(c, "gc_id"));
                item.addProperty("gc_name", str(c, "gc_name"));
                StringBuilder text = new StringBuilder();
                for (JsonObject child : m.findAll("goods_class", "gc_parent_id", str(c, "gc_id"))) {
                    text.append(text.length() == 0 ? "" : "/").append(str(child, "gc_name"));
                }
                item.addProperty("text", text.toString());
                list.add(item);
            }
            JsonObject datas = new JsonObject();
            datas.add("class_list", list);
            return Mall.datas(datas);
        });

        // 商品列表：key 1销量 2人气 3价格，order 1升序 2降序；page每页条数，curpage页码
        m.route("goods/goods_list", req -> {
            String gcId = req.p("gc_id", "");
            String keyword = req.p("keyword", "");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject g : m.list("goods")) {
                if ((gcId.isEmpty() || inClass(m, str(g, "gc_id"), gcId))
                        && (keyword.isEmpty() || str(g, "goods_name").contains(keyword))) {
                    found.add(g);
                }
            }
            sort(found, req.p("key", ""), req.p("order", "2"), "goods_salenum", "goods_click");
            return goodsList(page(found, req, 10));
        });

        // 专题页：三张图、商品、标题、主题色，按位置排列
        m.route("index/special", req -> {
            JsonObject special = m.find("specials", "special_id", req.p("special_id", ""));
            if (special == null) {
                return Mall.error("专题不存在");
            }
            JsonArray datas = new JsonArray();
            for (JsonElement image : special.getAsJsonArray("images")) {
                JsonObject home1 = new JsonObject();
                home1.add("image", image);
                datas.add(wrap("home1", home1));
            }
            JsonArray items = new JsonArray();
            for (JsonElement id : special.getAsJsonArray("goods_ids")) {
                JsonObject g = m.find("goods", "goods_id", id.getAsString());
                JsonObject item = new JsonObject();
                for (String f : new String[] {"goods_id", "goods_name", "goods_price", "goods_promotion_price", "goods_image"}) {
                    item.addProperty(f, str(g, f));
                }
                items.add(item);
            }
            JsonObject goods = new JsonObject();
            goods.add("item", items);
            datas.add(wrap("goods", goods));
            datas.add(wrap("special_desc", new JsonPrimitive(str(special, "special_desc"))));
            JsonObject ext = new JsonObject();
            ext.addProperty("color", str(special, "color"));
            datas.add(wrap("extends", ext));
            return Mall.datas(datas);
        });

        // 商品详情：同款各规格的商品（spec_list 以规格值id按规格顺序用|连接）、图片、店铺、会员的默认地址
        m.route("goods/goods_detail", req -> {
            JsonObject g = m.find("goods", "goods_id", req.p("goods_id", ""));
            if (g == null) {
                return Mall.error("商品不存在");
            }
            g.addProperty("goods_click", (int) num(g, "goods_click") + 1);
            JsonObject info = new JsonObject();
            for (String f : new String[] {"goods_id", "goods_name", "goods_price", "goods_promotion_price", "goods_marketprice"}) {
                info.addProperty(f, str(g, f));
            }
            JsonObject datas = new JsonObject();
            if (g.has("goods_spec")) {
                JsonObject specName = new JsonObject();
                JsonObject specValue = new JsonObject();
                JsonObject specList = new JsonObject();
                JsonObject specImage = new JsonObject();
                for (JsonObject same : m.findAll("goods", "goods_commonid", str(g, "goods_commonid"))) {
                    List<JsonObject> values = new ArrayList<JsonObject>();
                    for (String valueId : same.getAsJsonObject("goods_spec").keySet()) {
                        values.add(m.find("spec_values", "sp_value_id", valueId));
                    }
                    values.sort(Comparator.comparingInt(v -> Integer.parseInt(str(v, "sp_id"))));
                    StringBuilder key = new StringBuilder();
                    for (JsonObject v : values) {
                        String spId = str(v, "sp_id");
                        specName.addProperty(spId, str(m.find("specs", "sp_id", spId), "sp_name"));
                        if (!specValue.has(spId)) {
                            specValue.add(spId, new JsonObject());
                        }
                        specValue.getAsJsonObject(spId).addProperty(str(v, "sp_value_id"), str(v, "sp_value_name"));
                        if (v.has("image")) {
                            specImage.addProperty(str(v, "sp_value_id"), str(v, "image"));
                        }
                        key.append(key.length() == 0 ? "" : "|").append(str(v, "sp_value_id"));
                    }
                    specList.addProperty(key.toString(), str(same, "goods_id"));
                }
                info.add("goods_spec", g.get("goods_spec"));
                info.add("spec_name", specName);
                info.add("spec_value", specValue);
                datas.add("spec_list", specList);
                // 没有规格图片时，如PHP的空数组，是[]
                datas.add("spec_image", specImage.size() == 0 ? new JsonArray() : specImage);
            }
            datas.add("goods_info", info);
            datas.addProperty("goods_image", str(g, "goods_images"));
            JsonObject store = m.find("stores", "store_id", str(g, "store_id"));
            JsonObject storeInfo = new JsonObject();
            for (String f : new String[] {"avatar", "member_id", "member_name", "store_id", "store_name", "store_phone", "store_qq", "store_ww"}) {
                storeInfo.addProperty(f, str(store, f));
            }
            datas.add("store_info", storeInfo);
            JsonObject address = null;
            for (JsonObject a : m.findAll("addresses", "member_id", req.p("member_id", ""))) {
                if ("1".equals(str(a, "is_default"))) {
                    address = new JsonObject();
                    address.addProperty("area_info", str(a, "area_info"));
                }
            }
            datas.add("default_address", address == null ? new JsonArray() : address);
            return Mall.datas(datas);
        });

        // 商品评价，新的在前，每页10条
        m.route("evaluate1_goods/comments_list", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>(m.findAll("comments", "geval_goodsid", req.p("geval_goodsid", "")));
            found.sort(Comparator.comparingDouble(c -> -num(c, "geval_addtime")));
            JsonArray list = new JsonArray();
            for (JsonObject c : page(found, req, 10)) {
                list.add(c);
            }
            JsonObject datas = new JsonObject();
            datas.add("goods_list", list);
            return Mall.datas(datas);
        });

        // 商品图文详情页
        m.path("/wap/tmpl/", req -> {
            JsonObject g = m.find("goods", "goods_id", req.p("goods_id", ""));
            if (g == null) {
                return "<html><head><meta charset=\"utf-8\"><title>商品详情</title></head><body><p>商品不存在</p></body></html>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + str(g, "goods_name") + "</title></head><body><h3>"
                    + str(g, "goods_name") + "</h3>" + str(g, "goods_body") + "<img src=\"" + str(g, "goods_image")
                    + "\" width=\"100%\"></body></html>";
        });

        m.route("member_cart/cart_add", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject g = m.find("goods", "goods_id", req.p("goods_id", ""));
            if (g == null) {
                return Mall.error("商品不存在");
            }
            int quantity = Integer.parseInt(req.p("quantity", "1"));
            JsonObject line = null;
            for (JsonObject l : m.findAll("cart", "member_id", str(member, "member_id"))) {
                if (str(l, "goods_id").equals(str(g, "goods_id"))) {
                    line = l;
                }
            }
            int num = quantity + (line == null ? 0 : Integer.parseInt(str(line, "goods_num")));
            if (g.has("goods_storage") && num > g.get("goods_storage").getAsInt()) {
                return Mall.error("库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("cart_id", m.newId());
                line.addProperty("member_id", str(member, "member_id"));
                line.addProperty("goods_id", str(g, "goods_id"));
                line.addProperty("store_id", str(g, "store_id"));
                m.list("cart").add(line);
            }
            line.addProperty("goods_num", String.valueOf(num));
            return Mall.datas(new JsonPrimitive("1"));
        });

        m.route("member_favorites/favorites_add", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject g = m.find("goods", "goods_id", req.p("goods_id", ""));
            if (g == null) {
                return Mall.error("商品不存在");
            }
            if (m.memberItem("goods_favorites", member, "goods_id", str(g, "goods_id")) != null) {
                return Mall.error("您已经收藏了该商品");
            }
            m.list("goods_favorites").add(newFavourite(m, member, "goods_id", str(g, "goods_id")));
            return Mall.datas(new JsonPrimitive("1"));
        });

        m.route("member_favorites/favorites_list", req -> {
            JsonObject member = m.loggedIn(req);
            JsonArray list = new JsonArray();
            for (JsonObject f : m.findAll("goods_favorites", "member_id", str(member, "member_id"))) {
                JsonObject g = m.find("goods", "goods_id", str(f, "goods_id"));
                JsonObject item = listItem(g);
                item.addProperty("fav_id", str(f, "fav_id"));
                list.add(item);
            }
            JsonObject datas = new JsonObject();
            datas.add("favorites_list", list);
            return Mall.datas(datas);
        });

        m.route("member_favorites/favoritesstore", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject store = m.find("stores", "store_id", req.p("fid", ""));
            JsonObject answer = new JsonObject();
            if (store == null) {
                answer.addProperty("done", false);
                answer.addProperty("msg", "店铺不存在");
            } else if (m.memberItem("store_favorites", member, "store_id", str(store, "store_id")) != null) {
                answer.addProperty("done", false);
                answer.addProperty("msg", "您已经收藏了该店铺");
            } else {
                m.list("store_favorites").add(newFavourite(m, member, "store_id", str(store, "store_id")));
                answer.addProperty("done", true);
            }
            return answer;
        });

        m.route("member_favorites/fslist", req -> {
            JsonObject member = m.loggedIn(req);
            JsonArray list = new JsonArray();
            for (JsonObject f : page(m.findAll("store_favorites", "member_id", str(member, "member_id")), req, 10)) {
                JsonObject s = m.find("stores", "store_id", str(f, "store_id"));
                JsonObject store = new JsonObject();
                for (String field : new String[] {"store_id", "store_name", "logo_url"}) {
                    store.addProperty(field, str(s, field));
                }
                JsonObject item = new JsonObject();
                item.addProperty("fav_id", str(f, "fav_id"));
                item.add("store", store);
                list.add(item);
            }
            JsonObject datas = new JsonObject();
            datas.add("favorites_list", list);
            return Mall.datas(datas);
        });

        // 取消收藏：type为goods或store
        m.route("member_favorites/delfavorites", req -> {
            JsonObject member = m.loggedIn(req);
            String list = "store".equals(req.p("type")) ? "store_favorites" : "goods_favorites";
            JsonObject f = m.memberItem(list, member, "fav_id", req.p("fav_id", ""));
            if (f == null) {
                return Mall.error("收藏不存在");
            }
            m.list(list).remove(f);
            return Mall.datas(new JsonPrimitive("1"));
        });

        // 浏览记录：同一商品只留最近一次
        m.route("member_goodsbrowse/add", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject g = m.find("goods", "goods_id", req.p("goods_id", ""));
            if (g == null) {
                return Mall.error("商品不存在");
            }
            JsonObject old = m.memberItem("browse", member, "goods_id", str(g, "goods_id"));
            m.list("browse").remove(old);
            JsonObject b = new JsonObject();
            b.addProperty("member_id", str(member, "member_id"));
            b.addProperty("goods_id", str(g, "goods_id"));
            m.list("browse").add(b);
            return Mall.datas(new JsonPrimitive("1"));
        });

        m.route("member_goodsbrowse/list", req -> {
            JsonObject member = m.loggedIn(req);
            List<JsonObject> found = new ArrayList<JsonObject>(m.findAll("browse", "member_id", str(member, "member_id")));
            Collections.reverse(found);
            JsonArray list = new JsonArray();
            for (JsonObject b : found) {
                JsonObject g = m.find("goods", "goods_id", str(b, "goods_id"));
                JsonObject item = new JsonObject();
                for (String f : new String[] {"goods_id", "goods_name", "goods_image", "goods_marketprice"}) {
                    item.addProperty(f, str(g, f));
                }
                list.add(item);
            }
            JsonObject datas = new JsonObject();
            datas.add("browselist", list);
            return Mall.datas(datas);
        });

        m.route("member_goodsbrowse/del", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject b = m.memberItem("browse", member, "goods_id", req.p("goods_id", ""));
            JsonObject done = new JsonObject();
            done.addProperty("done", b != null);
            done.addProperty("msg", b != null ? "删除成功" : "浏览记录不存在");
            m.list("browse").remove(b);
            JsonObject datas = new JsonObject();
            datas.add("return_arr", done);
            return Mall.datas(datas);
        });

        // 店铺信息与评分
        m.route("shop/store_info", req -> {
            JsonObject s = m.find("stores", "store_id", req.p("store_id", ""));
            if (s == null) {
                return Mall.error("店铺不存在");
            }
            JsonObject datas = new JsonObject();
            for (String f : new String[] {"store_id", "store_name", "logo_url", "grade_id", "store_time", "area_info", "store_address"}) {
                datas.addProperty(f, str(s, f));
            }
            JsonObject credit = new JsonObject();
            for (String f : new String[] {"store_desccredit", "store_servicecredit", "store_deliverycredit"}) {
                double mine = Double.parseDouble(str(s, f));
                double sum = 0;
                for (JsonObject other : m.list("stores")) {
                    sum += Double.parseDouble(str(other, f));
                }
                double average = sum / m.list("stores").size();
                JsonObject item = new JsonObject();
                item.addProperty("credit", str(s, f));
                item.addProperty("percent_text", mine > average ? "高于" : mine < average ? "低于" : "持平");
                credit.add(f, item);
            }
            datas.add("store_credit", credit);
            return Mall.datas(datas);
        });

        // 店铺商品：key 1人气 2销量 3价格，order 1升序 2降序
        m.route("store/goods_list", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>(m.findAll("goods", "store_id", req.p("store_id", "")));
            sort(found, req.p("key", ""), req.p("order", "2"), "goods_click", "goods_salenum");
            return goodsList(page(found, req, 10));
        });
    }

    static double num(JsonObject o, String field) {
        String v = str(o, field);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    /** Whether category gcId is the goods' category or one of its parents. */
    private static boolean inClass(Mall m, String goodsClass, String gcId) {
        for (String c = goodsClass; !c.isEmpty() && !"0".equals(c); c = str(m.find("goods_class", "gc_id", c), "gc_parent_id")) {
            if (c.equals(gcId)) {
                return true;
            }
        }
        return false;
    }

    /** Sorts by key (1 and 2 name the two count fields, 3 the price; otherwise newest first) in order 1 up, 2 down. */
    private static void sort(List<JsonObject> goods, String key, String order, String field1, String field2) {
        final String field = "1".equals(key) ? field1 : "2".equals(key) ? field2 : "3".equals(key) ? "goods_price" : "goods_id";
        Comparator<JsonObject> by = Comparator.comparingDouble(g -> num(g, field));
        goods.sort("1".equals(order) && !"goods_id".equals(field) ? by : by.reversed());
    }

    /** The page curpage (from 1) of the page size the request names, or of size fallback. */
    private static List<JsonObject> page(List<JsonObject> all, Mall.Req req, int fallback) {
        int size = Integer.parseInt(req.p("page", String.valueOf(fallback)));
        int from = (Integer.parseInt(req.p("curpage", "1")) - 1) * size;
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject listItem(JsonObject g) {
        JsonObject item = new JsonObject();
        for (String f : new String[] {"goods_id", "goods_name", "goods_price"}) {
            item.addProperty(f, str(g, f));
        }
        item.addProperty("goods_image_url", str(g, "goods_image"));
        item.addProperty("evaluation_good_star", (int) num(g, "evaluation_good_star"));
        return item;
    }

    private static JsonObject goodsList(List<JsonObject> goods) {
        JsonArray list = new JsonArray();
        for (JsonObject g : goods) {
            list.add(listItem(g));
        }
        JsonObject datas = new JsonObject();
        datas.add("goods_list", list);
        return Mall.datas(datas);
    }

    private static JsonObject newFavourite(Mall m, JsonObject member, String field, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("fav_id", m.newId());
        f.addProperty("member_id", str(member, "member_id"));
        f.addProperty(field, value);
        return f;
    }
}
