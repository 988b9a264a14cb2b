// Part of the stand-in for the shop's server: buying (member_buy buy_step1, change_address, buy_step2), the
// member's goods orders (member_order order_list, order_cancel, order_del, order_receive), Alipay's notification
// of a paid pay number (payment malipay), pickup points (member_address getDelivery, delivery_add), invoices
// (member_invoice) and reviews (evaluate_goods addComments).
// Orders are in list "orders"; pickup points, invoice contents and seed orders in seed-order.json.
package mall.routes;

import static mall.Mall.str;
import static mall.routes.CartRoutes.money;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mall.Mall;

public class OrderRoutes {
    static final int PAGE_SIZE = 10;

    public static void register(final Mall m) {
        m.route("member_buy/buy_step1", req -> {
            JsonObject member = m.loggedIn(req);
            Map<String, JsonObject> stores = stores(m, member, req);
            if (stores == null) {
                return Mall.error("商品已下架或不存在");
            }
            JsonObject datas = new JsonObject();
            JsonObject address = defaultAddress(m, member);
            if (address != null) {
                datas.add("address_info", address);
            }
            JsonObject storeCartList = new JsonObject();
            for (Map.Entry<String, JsonObject> e : stores.entrySet()) {
                storeCartList.add(e.getKey(), e.getValue());
            }
            datas.add("store_cart_list", storeCartList);
            JsonObject invoice = new JsonObject();
            List<JsonObject> invoices = m.findAll("invoices", "member_id", str(member, "member_id"));
            if (!invoices.isEmpty()) {
                invoice = invoices.get(invoices.size() - 1);
            }
            datas.add("inv_info", invoice);
            datas.addProperty("freight_hash", encode(String.join(",", stores.keySet())));
            datas.addProperty("vat_hash", encode("vat:0"));
            return Mall.datas(datas);
        });
        // 运费与货到付款：本店不收运费，也不支持货到付款
        m.route("member_buy/change_address", req -> {
            m.loggedIn(req);
            if (decode(req.p("freight_hash", "")).isEmpty() || req.p("city_id", "").isEmpty() || req.p("area_id", "").isEmpty()) {
                return Mall.error("请选择收货地址");
            }
            StringBuilder batch = new StringBuilder();
            for (String store : decode(req.p("freight_hash")).split(",")) {
                batch.append(batch.length() == 0 ? "" : ",").append(store).append(":0");
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("state", "success");
            datas.addProperty("offpay_hash", encode("offpay:0"));
            datas.addProperty("offpay_hash_batch", encode(batch.toString()));
            return Mall.datas(datas);
        });
        m.route("member_buy/buy_step2", req -> {
            JsonObject member = m.loggedIn(req);
            Map<String, JsonObject> stores = stores(m, member, req);
            if (stores == null) {
                return Mall.error("商品已下架或不存在");
            }
            JsonObject address = m.find("addresses", "address_id", req.p("address_id", ""));
            if (address == null || !str(address, "member_id").equals(str(member, "member_id"))) {
                return Mall.error("请选择收货地址");
            }
            JsonElement invoiceInfo = new JsonArray();
            JsonObject invoice = m.find("invoices", "inv_id", req.p("invoice_id", ""));
            if (invoice != null && str(invoice, "member_id").equals(str(member, "member_id"))) {
                JsonObject info = new JsonObject();
                info.addProperty("inv_title", str(invoice, "inv_title"));
                info.addProperty("inv_content", str(invoice, "inv_content"));
                invoiceInfo = info;
            }
            String paySn = String.format("4%017d", Long.parseLong(m.newId()));
            for (Map.Entry<String, JsonObject> e : stores.entrySet()) {
                String orderId = m.newId();
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orderId);
                order.addProperty("order_sn", String.format("5%017d", Long.parseLong(orderId)));
                order.addProperty("pay_sn", paySn);
                order.addProperty("member_id", str(member, "member_id"));
                order.addProperty("store_id", e.getKey());
                order.addProperty("store_name", str(e.getValue(), "store_name"));
                order.addProperty("goods_amount", str(e.getValue(), "store_goods_total"));
                order.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
                order.addProperty("order_state", 10);
                order.addProperty("evaluation_state", 0);
                order.addProperty("reciver_name", str(address, "true_name"));
                JsonObject reciver = new JsonObject();
                reciver.addProperty("mob_phone", str(address, "mob_phone"));
                reciver.addProperty("address", str(address, "area_info") + " " + str(address, "address"));
                order.add("reciver_info", reciver);
                order.add("invoice_info", invoiceInfo);
                JsonArray goodsList = new JsonArray();
                for (JsonElement g : e.getValue().getAsJsonArray("goods_list")) {
                    JsonObject line = g.getAsJsonObject();
                    JsonObject goods = m.find("goods", "goods_id", str(line, "goods_id"));
                    JsonObject og = new JsonObject();
                    og.addProperty("rec_id", m.newId());
                    og.addProperty("goods_id", str(line, "goods_id"));
                    og.addProperty("goods_name", str(line, "goods_name"));
                    og.addProperty("goods_price", str(line, "goods_price"));
                    og.addProperty("goods_pay_price", money(str(line, "goods_price"), str(line, "goods_num")));
                    og.addProperty("goods_num", str(line, "goods_num"));
                    og.addProperty("goods_image", str(goods, "goods_image"));
                    og.addProperty("goods_image_url", str(line, "goods_image_url"));
                    og.addProperty("gc_id", str(goods, "gc_id"));
                    goodsList.add(og);
                    m.list("cart").remove(m.find("cart", "cart_id", str(line, "cart_id")));
                }
                order.add("extend_order_goods", goodsList);
                m.list("orders").add(order);
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("pay_sn", paySn);
            return Mall.datas(datas);
        });

        // 订单列表：按状态筛选，50 为已收货待评价；每页 10 单，同一支付单号的订单为一组
        m.route("member_order/order_list", req -> {
            JsonObject member = m.loggedIn(req);
            String state = req.p("order_state", "");
            List<JsonObject> orders = new ArrayList<JsonObject>();
            for (JsonObject o : m.findAll("orders", "member_id", str(member, "member_id"))) {
                int s = o.get("order_state").getAsInt();
                boolean toReview = s == 40 && o.get("evaluation_state").getAsInt() == 0;
                if (state.isEmpty() || state.equals(String.valueOf(s)) || state.equals("50") && toReview) {
                    orders.add(0, o);
                }
            }
            int page = Math.max(1, Integer.parseInt(req.p("curpage", "1")));
            JsonArray groups = new JsonArray();
            JsonObject group = null;
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
                JsonObject o = orders.get(i).deepCopy();
                o.addProperty("state_desc", stateDesc(o.get("order_state").getAsInt()));
                if (group == null || !str(group, "pay_sn").equals(str(o, "pay_sn"))) {
                    group = new JsonObject();
                    group.addProperty("pay_sn", str(o, "pay_sn"));
                    group.add("order_list", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("order_list").add(o);
            }
            JsonObject datas = new JsonObject();
            datas.add("order_group_list", groups);
            return Mall.datas(datas);
        });
        m.route("member_order/order_cancel", req -> changeState(m, req, 10, 0, "只能取消未付款的订单"));
        m.route("member_order/order_receive", req -> changeState(m, req, 30, 40, "订单未发货，不能确认收货"));
        m.route("member_order/order_del", req -> {
            JsonObject order = m.memberItem("orders", m.member(req), "order_id", req.p("order_id", ""));
            if (order == null) {
                return Mall.error("订单不存在");
            }
            int s = order.get("order_state").getAsInt();
            if (s != 0 && s != 40) {
                return Mall.error("只能删除已取消或已完成的订单");
            }
            m.list("orders").remove(order);
            return Mall.datas(new com.google.gson.JsonPrimitive("1"));
        });
        // 支付宝通知：金额等于该支付单号下待付款订单的合计时，这些订单付款成功，待发货
        m.route("payment/malipay", req -> {
            List<JsonObject> orders = new ArrayList<JsonObject>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject o : m.findAll("orders", "pay_sn", req.p("out_trade_no", ""))) {
                if (o.get("order_state").getAsInt() == 10) {
                    orders.add(o);
                    total = total.add(new BigDecimal(str(o, "goods_amount")));
                }
            }
            if (orders.isEmpty() || !paid(req, total)) {
                return "fail";
            }
            orders.forEach(o -> o.addProperty("order_state", 20));
            return "success";
        });

        m.route("evaluate_goods/addComments", req -> {
            JsonObject member = m.member(req);
            JsonObject order = m.find("orders", "order_id", req.p("geval_orderid", ""));
            if (member == null || order == null || !str(order, "member_id").equals(str(member, "member_id"))
                    || order.get("order_state").getAsInt() != 40) {
                return Mall.error("该订单不能评价");
            }
            if (order.get("evaluation_state").getAsInt() != 0) {
                return Mall.error("该订单已评价");
            }
            int score = Integer.parseInt(req.p("geval_scores", "0"));
            if (score < 1 || score > 5) {
                return Mall.error("请为商品评分");
            }
            JsonObject comment = new JsonObject();
            for (Map.Entry<String, String> p : req.params.entrySet()) {
                if (p.getKey().startsWith("geval_")) {
                    comment.addProperty(p.getKey(), p.getValue());
                }
            }
            comment.addProperty("geval_scores", score);
            comment.addProperty("geval_isanonymous", "1".equals(req.p("geval_isanonymous")) ? 1 : 0);
            comment.addProperty("geval_frommemberid", str(member, "member_id"));
            comment.addProperty("geval_frommembername", str(member, "member_name"));
            comment.addProperty("geval_addtime", String.valueOf(System.currentTimeMillis() / 1000));
            m.list("comments").add(comment);
            order.addProperty("evaluation_state", 1);
            return Mall.datas(new JsonObject());
        });

        // 自提点：收货地址所在城市的自提点，按到该区中心的距离（米）由近到远
        m.route("member_address/getDelivery", req -> {
            JsonObject member = m.member(req);
            JsonObject address = m.find("addresses", "address_id", req.p("address_id", ""));
            JsonObject datas = new JsonObject();
            if (member == null || address == null || !str(address, "member_id").equals(str(member, "member_id"))) {
                datas.add("delivery_list", null);
                return Mall.datas(datas);
            }
            JsonObject centre = m.find("district_centres", "area_id", str(address, "area_id"));
            long limit = Long.parseLong(req.p("limit_distance", "100000"));
            List<JsonObject> points = new ArrayList<JsonObject>();
            for (JsonObject p : m.findAll("pickups", "dlyp_area_2", str(address, "city_id"))) {
                JsonObject point = p.deepCopy();
                long distance = centre == null ? 0 : distance(centre, point);
                if (distance <= limit) {
                    point.addProperty("distance", String.valueOf(distance));
                    int i = 0;
                    while (i < points.size() && Long.parseLong(str(points.get(i), "distance")) <= distance) {
                        i++;
                    }
                    points.add(i, point);
                }
            }
            JsonArray list = new JsonArray();
            points.forEach(list::add);
            datas.add("delivery_list", list);
            return Mall.datas(datas);
        });
        // 以自提点为收货地址保存（带 address_id 时改写该地址）
        m.route("member_address/delivery_add", req -> {
            JsonObject member = m.member(req);
            JsonObject point = m.find("pickups", "dlyp_id", req.p("dlyp_id", ""));
            JsonObject datas = new JsonObject();
            datas.addProperty("status", 0);
            if (member == null) {
                datas.addProperty("msg", "请登录");
            } else if (point == null) {
                datas.addProperty("msg", "自提点不存在");
            } else if (req.p("true_name", "").isEmpty() || req.p("mob_phone", "").isEmpty()) {
                datas.addProperty("msg", "请填写收货人姓名和手机号");
            } else {
                JsonObject address = m.find("addresses", "address_id", req.p("address_id", ""));
                if (address == null || !str(address, "member_id").equals(str(member, "member_id"))) {
                    address = new JsonObject();
                    address.addProperty("address_id", m.newId());
                    address.addProperty("member_id", str(member, "member_id"));
                    address.addProperty("tel_phone", "");
                    address.addProperty("is_default", "0");
                    m.list("addresses").add(address);
                }
                address.addProperty("true_name", req.p("true_name"));
                address.addProperty("mob_phone", req.p("mob_phone"));
                address.addProperty("area_info", str(point, "dlyp_area_info"));
                address.addProperty("address", str(point, "dlyp_address"));
                address.addProperty("city_id", str(point, "dlyp_area_2"));
                address.addProperty("area_id", str(point, "dlyp_area_3"));
                address.addProperty("dlyp_id", str(point, "dlyp_id"));
                datas.addProperty("status", 1);
                datas.addProperty("msg", "保存成功");
                datas.addProperty("address_id", str(address, "address_id"));
            }
            return Mall.datas(datas);
        });

        m.route("member_invoice/invoice_content_list", req -> {
            m.loggedIn(req);
            JsonArray contents = new JsonArray();
            for (JsonObject c : m.list("invoice_contents")) {
                contents.add(str(c, "content"));
            }
            JsonObject datas = new JsonObject();
            datas.add("invoice_content_list", contents);
            return Mall.datas(datas);
        });
        m.route("member_invoice/invoice_add", req -> {
            JsonObject member = m.loggedIn(req);
            String select = req.p("inv_title_select", "");
            if (!select.equals("person") && !select.equals("company")) {
                return Mall.error("请选择发票类型");
            }
            if (req.p("inv_title", "").isEmpty() || m.find("invoice_contents", "content", req.p("inv_content", "")) == null) {
                return Mall.error("请填写发票抬头和内容");
            }
            JsonObject invoice = new JsonObject();
            invoice.addProperty("inv_id", m.newId());
            invoice.addProperty("member_id", str(member, "member_id"));
            invoice.addProperty("inv_title_select", select);
            invoice.addProperty("inv_title", req.p("inv_title"));
            invoice.addProperty("inv_content", req.p("inv_content"));
            m.list("invoices").add(invoice);
            JsonObject datas = new JsonObject();
            datas.addProperty("inv_id", str(invoice, "inv_id"));
            return Mall.datas(datas);
        });
    }

    /**
     * The goods being bought, grouped by store (store_id → store_name, store_goods_total, goods_list): from the
     * member's cart lines ("cart_id|num,...", ifcart 1) or the goods bought now ("goods_id|num", ifcart 0).
     * Null when a line or goods is not there.
     */
    static Map<String, JsonObject> stores(Mall m, JsonObject member, Mall.Req req) {
        boolean fromCart = "1".equals(req.p("ifcart"));
        Map<String, JsonObject> stores = new LinkedHashMap<String, JsonObject>();
        for (String part : req.p("cart_id", "").split(",")) {
            String[] idNum = part.split("\\|");
            JsonObject line = fromCart ? m.find("cart", "cart_id", idNum[0]) : null;
            if (fromCart && (line == null || !str(line, "member_id").equals(str(member, "member_id")))) {
                return null;
            }
            JsonObject goods = m.find("goods", "goods_id", fromCart ? str(line, "goods_id") : idNum[0]);
            String num = fromCart ? str(line, "goods_num") : idNum.length > 1 ? idNum[1] : "1";
            if (goods == null || !num.matches("[1-9][0-9]*")) {
                return null;
            }
            String storeId = str(goods, "store_id");
            JsonObject store = stores.get(storeId);
            if (store == null) {
                store = new JsonObject();
                store.addProperty("store_name", CartRoutes.storeName(m, storeId));
                store.addProperty("store_goods_total", "0.00");
                store.add("goods_list", new JsonArray());
                stores.put(storeId, store);
            }
            JsonObject item = new JsonObject();
            item.addProperty("cart_id", fromCart ? str(line, "cart_id") : "");
            item.addProperty("goods_id", str(goods, "goods_id"));
            item.addProperty("goods_name", str(goods, "goods_name"));
            item.addProperty("goods_price", str(goods, "goods_price"));
            item.addProperty("goods_num", Integer.parseInt(num));
            item.addProperty("goods_image_url", str(goods, "goods_image"));
            store.getAsJsonArray("goods_list").add(item);
            store.addProperty("store_goods_total",
                    new BigDecimal(str(store, "store_goods_total")).add(new BigDecimal(money(str(goods, "goods_price"), num))).toPlainString());
        }
        return stores;
    }

    /** The member's default address, else the first, else null. */
    static JsonObject defaultAddress(Mall m, JsonObject member) {
        List<JsonObject> addresses = m.findAll("addresses", "member_id", str(member, "member_id"));
        for (JsonObject a : addresses) {
            if ("1".equals(str(a, "is_default"))) {
                return a;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** Whether Alipay's notification tells of a trade paid in full for this amount. */
    static boolean paid(Mall.Req req, BigDecimal amount) {
        return req.p("trade_status", "").matches("TRADE_SUCCESS|TRADE_FINISHED")
                && new BigDecimal(req.p("total_fee", "0")).compareTo(amount) == 0;
    }

    static JsonObject changeState(Mall m, Mall.Req req, int from, int to, String refused) {
        JsonObject order = m.memberItem("orders", m.member(req), "order_id", req.p("order_id", ""));
        if (order == null) {
            return Mall.error("订单不存在");
        }
        if (order.get("order_state").getAsInt() != from) {
            return Mall.error(refused);
        }
        order.addProperty("order_state", to);
        return Mall.datas(new com.google.gson.JsonPrimitive("1"));
    }

    static String stateDesc(int state) {
        switch (state) {
        case 0:
            return "已取消";
        case 10:
            return "待付款";
        case 20:
            return "待发货";
        case 30:
            return "待收货";
        default:
            return "交易完成";
        }
    }

    /** Metres between two points given by lat/lng (dlyp_lat/dlyp_lng on the pickup point). */
    static long distance(JsonObject centre, JsonObject point) {
        double lat1 = Math.toRadians(Double.parseDouble(str(centre, "lat")));
        double lat2 = Math.toRadians(Double.parseDouble(str(point, "dlyp_lat")));
        double dLng = Math.toRadians(Double.parseDouble(str(point, "dlyp_lng")) - Double.parseDouble(str(centre, "lng")));
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.round(6371000 * Math.acos(Math.min(1, c)));
    }

    static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
