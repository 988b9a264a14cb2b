// Part of the stand-in for the shop's server: the member's cart (member_cart cart_list, cart_edit_quantity,
// cart_del). Cart lines are in list "cart" (cart_id, member_id, goods_id, goods_num, store_id, all strings;
// GoodsRoutes' cart_add writes them), joined with "goods" and "stores".
package mall.routes;

import static mall.Mall.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

import mall.Mall;

public class CartRoutes {

    public static void register(final Mall m) {
        m.route("member_cart/cart_list", req -> {
            JsonObject member = m.loggedIn(req);
            JsonArray list = new JsonArray();
            for (JsonObject line : m.findAll("cart", "member_id", str(member, "member_id"))) {
                JsonObject goods = m.find("goods", "goods_id", str(line, "goods_id"));
                if (goods == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("cart_id", str(line, "cart_id"));
                item.addProperty("store_id", str(goods, "store_id"));
                item.addProperty("store_name", storeName(m, str(goods, "store_id")));
                item.addProperty("goods_id", str(goods, "goods_id"));
                item.addProperty("goods_name", str(goods, "goods_name"));
                item.addProperty("goods_price", str(goods, "goods_price"));
                item.addProperty("goods_num", str(line, "goods_num"));
                item.addProperty("goods_image_url", str(goods, "goods_image"));
                item.addProperty("goods_sum", money(str(goods, "goods_price"), str(line, "goods_num")));
                list.add(item);
            }
            JsonObject datas = new JsonObject();
            datas.add("cart_list", list);
            return Mall.datas(datas);
        });
        m.route("member_cart/cart_edit_quantity", req -> {
            JsonObject line = m.memberItem("cart", m.member(req), "cart_id", req.p("cart_id", ""));
            if (line == null) {
                return Mall.error("购物车中没有该商品");
            }
            int quantity;
            try {
                quantity = Integer.parseInt(req.p("quantity", ""));
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            if (quantity < 1) {
                return Mall.error("购买数量不正确");
            }
            JsonObject goods = m.find("goods", "goods_id", str(line, "goods_id"));
            line.addProperty("goods_num", String.valueOf(quantity));
            JsonObject datas = new JsonObject();
            datas.addProperty("quantity", String.valueOf(quantity));
            datas.addProperty("total_price", money(str(goods, "goods_price"), String.valueOf(quantity)));
            return Mall.datas(datas);
        });
        m.route("member_cart/cart_del", req -> {
            JsonObject line = m.memberItem("cart", m.member(req), "cart_id", req.p("cart_id", ""));
            if (line == null) {
                return Mall.error("购物车中没有该商品");
            }
            m.list("cart").remove(line);
            return Mall.datas(new JsonPrimitive("1"));
        });
    }

    static String storeName(Mall m, String storeId) {
        return str(m.find("stores", "store_id", storeId), "store_name");
    }

    /** price × num with two decimals, e.g. "12.50" × "2" = "25.00". */
    static String money(String price, String num) {
        return new BigDecimal(price.isEmpty() ? "0" : price).multiply(new BigDecimal(num)).setScale(2).toPlainString();
    }
}
