/*
 * Base for the cart and order tests. Before each test it logs in member 1 and removes that
 * member's cart lines and orders from the shared mall data. Its builders then add stores, goods,
 * cart lines and orders. Stores and goods are added only when their id is missing, so several
 * tests can ask for the same goods. Cart lines and orders always get a fresh id from mall.newId().
 */
package com.meltavel.view.cart;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltavel.view.AppTest;
import com.utils.MenberUtils;

import org.junit.Before;

/** The buyer logged in, his cart and goods orders emptied; goods, stores, cart lines and orders put on the server. */
public abstract class CartAppTest extends AppTest {

    @Before
    public void buyerWithEmptyCart() {
        // The third argument "1" is the member_id that cartLine and order write, so the app sees
        // those rows as this buyer's.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        // Only member 1's rows are removed. Other members' carts and orders are kept.
        mall.list("cart").removeAll(mall.findAll("cart", "member_id", "1"));
        mall.list("orders").removeAll(mall.findAll("orders", "member_id", "1"));
    }

    protected JsonObject goods(String id, String name, String price, String storeId, String storeName) {
        // An existing store keeps its old name even when a different storeName is passed.
        if (mall.find("stores", "store_id", storeId) == null) {
            mall.list("stores").add(obj("store_id", storeId, "store_name", storeName));
        }
        JsonObject g = mall.find("goods", "goods_id", id);
        // An existing goods record is returned unchanged, so the name, price and store passed here
        // only count the first time an id is used.
        if (g == null) {
            g = obj("goods_id", id, "goods_name", name, "goods_price", price, "goods_image", "http://www.shop.example/images/goods/" + id + ".png", "store_id", storeId, "gc_id", "9");
            mall.list("goods").add(g);
        }
        return g;
    }

    protected String cartLine(JsonObject goods, int num) {
        String id = mall.newId();
        // goods_num is stored as a string, for example 2 becomes "2", like every value that obj
        // writes.
        mall.list("cart").add(obj("cart_id", id, "member_id", "1", "goods_id", goods.get("goods_id").getAsString(), "goods_num",
                String.valueOf(num), "store_id", goods.get("store_id").getAsString()));
        return id;
    }

    /** An order of the buyer in the given state, as buying makes it (the shop's own steps change the state). */
    protected JsonObject order(JsonObject goods, int state) {
        String id = mall.newId();
        // order_sn and pay_sn are the new id with "5" or "4" in front. For example, id "17" gives
        // order_sn "517" and pay_sn "417".
        JsonObject o = obj("order_id", id, "order_sn", "5" + id, "pay_sn", "4" + id, "member_id", "1",
                "store_id", goods.get("store_id").getAsString(), "store_name", "店铺", "goods_amount", goods.get("goods_price").getAsString(),
                "add_time", "1700000000", "reciver_name", "张三");
        // order_state and evaluation_state are stored as numbers, while obj stores every other
        // value as a string.
        o.addProperty("order_state", state);
        o.addProperty("evaluation_state", 0);
        o.add("reciver_info", obj("mob_phone", "13912345678", "address", "北京 北京市 朝阳区 建国路88号"));
        o.add("invoice_info", new JsonArray());
        JsonArray og = new JsonArray();
        // A single order line with goods_num "1" and a paid price equal to the goods price, so
        // goods_amount is one unit's price.
        og.add(obj("goods_id", goods.get("goods_id").getAsString(), "goods_name", goods.get("goods_name").getAsString(),
                "goods_price", goods.get("goods_price").getAsString(), "goods_pay_price", goods.get("goods_price").getAsString(),
                "goods_num", "1", "goods_image", "", "goods_image_url", goods.get("goods_image").getAsString(), "gc_id", "9"));
        o.add("extend_order_goods", og);
        mall.list("orders").add(o);
        return o;
    }

    /**
     * Takes keys and values in alternating order. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    protected static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

}
