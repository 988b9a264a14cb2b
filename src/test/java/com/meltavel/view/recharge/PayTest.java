/*
 * Covers the payment step itself: the screens that offer Alipay, WeChat and cash for a recharge
 * order, a goods order and an order paid again. When PayTask is set to answer paid, it posts the
 * trade notification, and the server order must then read status 1; the unpaid answers leave it at
 * -4. WeChat hands a PayReq to WXAPIFactory with the order number in extData and opens no screen,
 * while cash opens the not-open screen. Orders the server refuses, or answers with something that
 * is not JSON, show an alert and add nothing to recharge_orders.
 */
package com.meltavel.view.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.OrderGoodsPayTapeActivity;
import com.meltavel.view.activity.PayAgainActivity;
import com.meltavel.view.activity.PaymentMenthodActivity;
import com.meltavel.view.activity.order.OrderResultOkActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.MenberUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTest extends RechargeTest {

    /**
     * extras are key, value pairs laid out flat; an odd count would make extras[i + 1] run past
     * the end.
     */
    private static PaymentMenthodActivity payment(String type, String... extras) {
        Intent intent = new Intent().putExtra("type", type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(PaymentMenthodActivity.class, intent).setup().get();
    }

    private static PaymentMenthodActivity phonePayment(String money) {
        // The same amount fills both phoneFree and phonePayMoney.
        return payment("phone", "phoneNum", "13312340000", "phoneFree", money, "phoneBelong", "上海 中国电信", "phonePayMoney", money);
    }

    private static String lastWeChatOrder() {
        List<?> sent = WXAPIFactory.sent();
        // The last request handed to WeChat is the one just sent, and its extData carries the
        // order number the test looks the order up by.
        return ((PayReq) sent.get(sent.size() - 1)).extData;
    }

    @Test
    public void alipayAnsweringPaidShowsSuccess() {
        // With paid set, PayTask posts TRADE_SUCCESS to the order's notify_url before answering
        // 9000, which is how the server order reaches status 1 below.
        PayTask.setPaid(true);
        PaymentMenthodActivity pay = phonePayment("30");
        tap(pay, R.id.pay_type_LinearLayout_zhifu);

        OrderResultOkActivity result = next(pay, OrderResultOkActivity.class);
        String paySn = MenberUtils.init().getPay_Sn();
        assertEquals("支付成功", text(result, R.id.order_result_TextView_state));
        assertEquals(paySn, text(result, R.id.order_result_TextView_orderId));
        assertEquals("30", text(result, R.id.order_result_TextView_orderMoney));
        // The server keeps two decimals, 30.00, against the screen's 30.
        assertEquals("30.00", order(paySn).get("money").getAsString());
        assertEquals(1, order(paySn).get("status").getAsInt());
        assertEquals("13312340000", order(paySn).get("num").getAsString());
    }

    @Test
    public void goodsAndRechargeOrdersPayByAlipayOrWeChatAndCashIsNotOpen() {
        // The money extra keeps its ￥ sign, and the result screen shows 88.50 without it.
        Intent goods = new Intent().putExtra("pay_sn", "760512345678901").putExtra("money", "￥88.50");
        OrderGoodsPayTapeActivity tape = Robolectric.buildActivity(OrderGoodsPayTapeActivity.class, goods).setup().get();
        assertEquals("760512345678901", text(tape, R.id.pay_chooose_TextView_paySn));
        assertEquals("￥88.50", text(tape, R.id.pay_chooose_TextView_money));
        tap(tape, R.id.pay_type_LinearLayout_zhifu);
        OrderResultOkActivity result = next(tape, OrderResultOkActivity.class);
        assertEquals("支付失败", text(result, R.id.order_result_TextView_state));
        assertEquals("760512345678901", text(result, R.id.order_result_TextView_orderId));
        assertEquals("88.50", text(result, R.id.order_result_TextView_orderMoney));
        // The same tape screen takes the WeChat and cash taps after the Alipay one.
        tap(tape, R.id.pay_type_LinearLayout_wechat);
        assertEquals("760512345678901", lastWeChatOrder());
        // A WeChat payment opens no screen in the app; only the request reaches WeChat.
        assertNull(started(tape));
        tap(tape, R.id.pay_type_LinearLayout_money);
        next(tape, NotOpenFunctionActivity.class);

        // an unpaid recharge order from the server, paid again from the order list
        PaymentMenthodActivity built = phonePayment("20");
        tap(built, R.id.pay_type_LinearLayout_wechat);
        // The goods order sent earlier in this test may still be last in the list, so the wait is
        // for a request whose order number starts with R, the server's recharge order.
        waitFor(() -> !WXAPIFactory.sent().isEmpty() && lastWeChatOrder().startsWith("R"));
        // Mall.find hands back the object held in its list, so the fields read later show its
        // current state.
        JsonObject order = order(lastWeChatOrder());
        // The order is paid again with the values the server holds for it.
        Intent again = new Intent().putExtra("pay_sn", order.get("orderSin").getAsString())
                .putExtra("name", order.get("name").getAsString()).putExtra("money", order.get("money").getAsString());
        PayAgainActivity payAgain = Robolectric.buildActivity(PayAgainActivity.class, again).setup().get();
        assertEquals("选择支付方式", text(payAgain, R.id.title_TextView_title));
        tap(payAgain, R.id.pay_type_LinearLayout_zhifu);
        result = next(payAgain, OrderResultOkActivity.class);
        assertEquals("支付失败", text(result, R.id.order_result_TextView_state));
        assertEquals(order.get("orderSin").getAsString(), text(result, R.id.order_result_TextView_orderId));
        assertEquals("20.00", text(result, R.id.order_result_TextView_orderMoney));
        // Still -4: neither the WeChat request nor the unpaid Alipay answer has marked it paid.
        assertEquals(-4, order.get("status").getAsInt());
        tap(payAgain, R.id.pay_type_LinearLayout_money);
        next(payAgain, NotOpenFunctionActivity.class);
    }

    @Test
    public void buildOrderRefusalsShowTheirMessageAndBuildNothing() {
        // Orders are counted first, so the end can prove that the refusals built none.
        int orders = mall.list("recharge_orders").size();
        // Replaces the test's login with a key that no seeded member is expected to hold.
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        PaymentMenthodActivity pay = phonePayment("50");
        tap(pay, R.id.pay_type_LinearLayout_zhifu);
        // The refusal comes in an alert titled 错误 that carries the login message.
        assertEquals("错误", String.valueOf(shadowOf(alert()).getTitle()));
        assertEquals("请先登录", alertMessage());
        alert().dismiss();

        // Called by hand to put the valid key back for the rest of the test.
        logIn();
        // A zero quantity and zero money, which the server refuses to build an order for.
        PaymentMenthodActivity game = payment("game", "goodsname", "王者荣耀 60点券", "num", "0份", "acount", "wz10086", "gameMoney", "0.0", "goodsid", "1101");
        tap(game, R.id.pay_type_LinearLayout_zhifu);
        assertEquals("生成订单失败", alertMessage());
        alert().dismiss();
        // a reply that is not JSON (an error page) fails the same way
        mall.route("Game/BuildOrder", req -> "<html>502 Bad Gateway</html>");
        tap(game, R.id.pay_type_LinearLayout_wechat);
        assertEquals("生成订单失败", alertMessage());
        // Neither refusal opened a screen, and the order count below is the same as at the start.
        assertNull(started(game));
        assertEquals(orders, mall.list("recharge_orders").size());
    }
}
