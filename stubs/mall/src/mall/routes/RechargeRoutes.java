// Part of the stand-in for the shop's server: phone, fuel-card and game top-up (r=Mobile/..., Rockoil/...,
// Game/...), the member's recharge orders (r=Order/OrderList) and Alipay's notification of a paid one
// (r=Order/Malipay, answered "success" or "fail"). Other replies are {"status":..,"msg":..,"datas":..}.
package mall.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mall.Mall;

public class RechargeRoutes {
    static final int PAGE_SIZE = 10;
    /** Status of an order that is built and not paid yet. */
    static final int UNPAID = -4;
    /** Status of an order that is paid. */
    static final int PAID = 1;

    public static void register(final Mall m) {
        // the area a number belongs to, by its first seven digits
        m.route("Mobile/CheckMobile", req -> {
            String account = req.p("account", "");
            JsonObject segment = account.length() == 11 ? m.find("mobile_segments", "segment", account.substring(0, 7)) : null;
            if (segment == null) {
                throw new Mall.Refused(404, "无法识别的手机号码");
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("area", segment.get("area").getAsString());
            return reply(1, "", datas);
        });
        m.route("Rockoil/CheckName", req -> {
            JsonObject card = m.find("oil_cards", "account", req.p("account", ""));
            if (card == null) {
                return reply(0, "没有这张加油卡", null);
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("name", card.get("name").getAsString());
            return reply(1, "", datas);
        });
        m.route("Game/GameList", req -> {
            JsonArray games = new JsonArray();
            for (JsonObject g : m.list("games")) {
                JsonObject o = new JsonObject();
                o.add("catalogid", g.get("catalogid"));
                o.add("catalogname", g.get("catalogname"));
                games.add(o);
            }
            return reply(1, "", games);
        });
        m.route("Game/GoodsList", req -> {
            JsonArray goods = new JsonArray();
            for (JsonObject g : m.findAll("game_goods", "catalogid", req.p("cid", ""))) {
                JsonObject o = new JsonObject();
                o.add("goodsid", g.get("goodsid"));
                o.add("goodsname", g.get("goodsname"));
                o.add("sellprice", g.get("sellprice"));
                goods.add(o);
            }
            return reply(1, "", goods);
        });
        m.route("Mobile/BuildOrder", req -> {
            JsonObject member = m.member(req);
            if (member == null) {
                return reply(-3, "请先登录", null);
            }
            BigDecimal money = amount(req.p("money"));
            String account = req.p("account", "");
            if (money == null || account.length() != 11) {
                return reply(0, "生成订单失败", null);
            }
            return build(m, member, req.params, "手机话费充值", account, money);
        });
        m.route("Rockoil/BuildOrder", req -> {
            JsonObject member = m.member(req);
            if (member == null) {
                return reply(-3, "请先登录", null);
            }
            BigDecimal money = amount(req.p("money"));
            String account = req.p("account", "");
            if (money == null || m.find("oil_cards", "account", account) == null || req.p("mobile", "").isEmpty()) {
                return reply(0, "生成订单失败", null);
            }
            return build(m, member, req.params, "加油卡充值", account, money);
        });
        m.route("Game/BuildOrder", req -> {
            JsonObject member = m.member(req);
            if (member == null) {
                return reply(-3, "请先登录", null);
            }
            JsonObject goods = m.find("game_goods", "goodsid", req.p("goodsid", ""));
            // the number at the head of buynum, as the server's intval() reads "5份"
            String count = req.p("buynum", "").replaceAll("^(\\d*).*$", "$1");
            // Unlike PHP's intval(), a leading space or sign gives 0 here, as does a number of
            // more than six digits.
            int buynum = count.isEmpty() || count.length() > 6 ? 0 : Integer.parseInt(count);
            if (goods == null || buynum < 1 || req.p("account", "").isEmpty()) {
                return reply(0, "生成订单失败", null);
            }
            BigDecimal money = new BigDecimal(goods.get("sellprice").getAsString()).multiply(BigDecimal.valueOf(buynum));
            return build(m, member, req.params, goods.get("goodsname").getAsString(), req.p("account"), money);
        });
        m.route("Order/OrderList", req -> {
            JsonObject member = m.member(req);
            if (member == null) {
                return reply(-3, "请先登录", null);
            }
            List<JsonObject> orders = new ArrayList<JsonObject>(m.findAll("recharge_orders", "member_id", member.get("member_id").getAsString()));
            Collections.reverse(orders);
            String status = req.p("status", "");
            int page = Math.max(1, Integer.parseInt(req.p("page", "1")));
            JsonArray datas = new JsonArray();
            int skipped = 0;
            for (JsonObject o : orders) {
                if (!status.isEmpty() && !o.get("status").getAsString().equals(status)) {
                    continue;
                }
                if (skipped++ < (page - 1) * PAGE_SIZE || datas.size() == PAGE_SIZE) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String field : new String[] {"status", "name", "num", "money", "orderSin"}) {
                    row.add(field, o.get(field));
                }
                datas.add(row);
            }
            return reply(1, "", datas);
        });
        // 支付宝通知：金额相符时，未付款的充值订单付款成功
        m.route("Order/Malipay", req -> {
            JsonObject order = m.find("recharge_orders", "orderSin", req.p("out_trade_no", ""));
            if (order == null || order.get("status").getAsInt() != UNPAID
                    || !OrderRoutes.paid(req, new BigDecimal(order.get("money").getAsString()))) {
                return "fail";
            }
            order.addProperty("status", PAID);
            return "success";
        });
    }

    /** Keeps an unpaid recharge order for the member and answers its pay number and name. */
    private static JsonObject build(Mall m, JsonObject member, java.util.Map<String, String> params, String name, String num, BigDecimal money) {
        String paySn = "R" + System.currentTimeMillis() + m.newId();
        JsonObject order = new JsonObject();
        order.addProperty("orderSin", paySn);
        order.addProperty("member_id", member.get("member_id").getAsString());
        order.addProperty("status", UNPAID);
        order.addProperty("name", name);
        order.addProperty("num", num);
        order.addProperty("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("payment", params.get("payment"));
        if (params.containsKey("mobile")) {
            order.addProperty("mobile", params.get("mobile"));
        }
        m.list("recharge_orders").add(order);
        JsonObject datas = new JsonObject();
        datas.addProperty("name", name);
        JsonObject answer = reply(1, "", datas);
        answer.addProperty("pay_sn", paySn);
        return answer;
    }

    /** A positive amount of money, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal money = new BigDecimal(text);
            return money.signum() > 0 ? money : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject reply(int status, String msg, JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (datas != null) {
            o.add("datas", datas);
        }
        return o;
    }
}
