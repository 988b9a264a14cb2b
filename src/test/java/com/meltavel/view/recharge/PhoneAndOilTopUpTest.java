/*
 * Covers the two form screens that lead into payment: mobile top-up and fuel card top-up. Typing a
 * number starts a lookup on the server, for the phone's area or the card holder, and its answer
 * fills a label later. Buy checks the number's form and that an amount button was pressed, and it
 * must not go on with a label left over from an earlier number. Each payment builds a recharge
 * order on the server with member, name, number, money and payment way, left unpaid at status -4.
 */
package com.meltavel.view.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.meltavel.view.R;
import com.meltavel.view.activity.PaymentMenthodActivity;
import com.meltavel.view.activity.oil.OilRechargeActivity;
import com.meltavel.view.activity.order.OrderResultOkActivity;
import com.meltavel.view.activity.phone.MobileRechargeActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.MenberUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhoneAndOilTopUpTest extends RechargeTest {

    @Test
    public void phoneTopUpBuildsTheOrderAndAlipayAnswersUnpaid() {
        MobileRechargeActivity phone = Robolectric.setupActivity(MobileRechargeActivity.class);
        type(phone, R.id.phone_free_EditText_Num, "13800138000");
        // The area comes back from the server after typing, so the label stays empty until then.
        waitFor(() -> !text(phone, R.id.moblie_recharge_TextView_phone_belongTo).isEmpty());
        assertEquals("广东广州 中国移动", text(phone, R.id.moblie_recharge_TextView_phone_belongTo));
        tap(phone, R.id.phone_free_Button_50);
        tap(phone, R.id.phone_free_Button_buy);

        PaymentMenthodActivity pay = next(phone, PaymentMenthodActivity.class);
        assertEquals("13800138000", text(pay, R.id.payment_menthod_TextView_phoneNum_gameName));
        assertEquals("广东广州 中国移动", text(pay, R.id.payment_menthod_TextView_belong_name_gameCount));
        // Button 50 sets the amount; the payment screen shows it as 50, while the server keeps
        // 50.00.
        assertEquals("50", text(pay, R.id.payment_menthod_TextView_pay_money));
        tap(pay, R.id.pay_type_LinearLayout_zhifu);

        OrderResultOkActivity result = next(pay, OrderResultOkActivity.class);
        String paySn = MenberUtils.init().getPay_Sn();
        assertEquals("支付失败", text(result, R.id.order_result_TextView_state));
        assertEquals(paySn, text(result, R.id.order_result_TextView_orderId));
        assertEquals("50", text(result, R.id.order_result_TextView_orderMoney));
        JsonObject order = order(paySn);
        // Member id 1 is the one logIn() saved for the buyer.
        assertEquals("1", order.get("member_id").getAsString());
        assertEquals("手机话费充值", order.get("name").getAsString());
        assertEquals("13800138000", order.get("num").getAsString());
        assertEquals("50.00", order.get("money").getAsString());
        assertEquals("alipay", order.get("payment").getAsString());
        // -4 is the unpaid state; the paid Alipay answer in PayTest gives 1.
        assertEquals(-4, order.get("status").getAsInt());
    }

    @Test
    public void badNumberNoAmountOrUnknownAreaStopThePhoneTopUp() {
        MobileRechargeActivity phone = Robolectric.setupActivity(MobileRechargeActivity.class);
        type(phone, R.id.phone_free_EditText_Num, "13800138000");
        tap(phone, R.id.phone_free_Button_buy);
        // The number has 11 digits, but no amount button has been pressed yet.
        assertEquals("手机号码格式有误或没有选择充值金额", alertMessage());
        alert().dismiss();

        tap(phone, R.id.phone_free_Button_30);
        // With ten digits the same message comes, even though an amount is now chosen.
        type(phone, R.id.phone_free_EditText_Num, "1380013800");
        tap(phone, R.id.phone_free_Button_buy);
        assertEquals("手机号码格式有误或没有选择充值金额", alertMessage());
        alert().dismiss();

        // a number whose area the server can't find: no area, and no payment with the area of the number before
        type(phone, R.id.phone_free_EditText_Num, "13800138000");
        waitFor(() -> !text(phone, R.id.moblie_recharge_TextView_phone_belongTo).isEmpty());
        // Counted once the known number's area is showing, so there really is an old area that
        // could be reused.
        int asked = mall.list("recharge_orders").size();
        type(phone, R.id.phone_free_EditText_Num, "13999999999");
        // Buy is tapped straight after the change, while the unknown number's lookup may still be
        // out, which is when an old area could slip through.
        tap(phone, R.id.phone_free_Button_buy);
        // The area label is cleared rather than keeping 广东广州 中国移动 from the number before.
        assertEquals("", text(phone, R.id.moblie_recharge_TextView_phone_belongTo));
        assertNull(started(phone));
        assertEquals(asked, mall.list("recharge_orders").size());
    }

    @Test
    public void fuelCardTopUpShowsTheHolderAndPaysByWeChat() {
        OilRechargeActivity oil = Robolectric.setupActivity(OilRechargeActivity.class);
        // The mobile field on the fuel screen uses the same id as on the phone screen.
        type(oil, R.id.phone_free_EditText_Num, "18601010000");
        type(oil, R.id.oil_free_EditText_Num, "9030012345678901");
        waitFor(() -> !text(oil, R.id.oil_free_TextView_OilUserName_tip).isEmpty());
        assertEquals("持卡人：张伟", text(oil, R.id.oil_free_TextView_OilUserName_tip));
        // a card the server doesn't know shows no holder, not the holder of the card before, even when that card's
        // answer comes after the change
        type(oil, R.id.oil_free_EditText_Num, "9030012345678901");
        type(oil, R.id.oil_free_EditText_Num, "9030099999999999");
        // Both lookups must be answered before the label is read, so any late answer for the old
        // card would already have written it.
        waitFor(() -> HttpUtils.pending() == 0);
        waitFor(() -> true);
        assertEquals("", text(oil, R.id.oil_free_TextView_OilUserName_tip));
        // The known card is typed again so the holder is showing when buy is pressed.
        type(oil, R.id.oil_free_EditText_Num, "9030012345678901");
        waitFor(() -> !text(oil, R.id.oil_free_TextView_OilUserName_tip).isEmpty());
        tap(oil, R.id.phone_free_Button_buy);
        // Both numbers are valid here; only the amount is missing.
        assertEquals("手机号码格式有误或油卡格式有误或没有选择充值金额", alertMessage());
        alert().dismiss();
        tap(oil, R.id.phone_free_Button_100);
        tap(oil, R.id.phone_free_Button_buy);

        PaymentMenthodActivity pay = next(oil, PaymentMenthodActivity.class);
        // The payment screen shows the holder's name without the 持卡人： prefix.
        assertEquals("张伟", text(pay, R.id.payment_menthod_TextView_belong_name_gameCount));
        assertEquals("9030012345678901", text(pay, R.id.payment_menthod_TextView_money_oilNum_gameNum));
        // Requests already in the list come from earlier steps, so the wait is for one more.
        int before = WXAPIFactory.sent().size();
        tap(pay, R.id.pay_type_LinearLayout_wechat);
        waitFor(() -> WXAPIFactory.sent().size() > before);

        List<?> sent = WXAPIFactory.sent();
        PayReq req = (PayReq) sent.get(sent.size() - 1);
        JsonObject order = order(req.extData);
        assertEquals("加油卡充值", order.get("name").getAsString());
        assertEquals("9030012345678901", order.get("num").getAsString());
        // The mobile number travels with the fuel order in its own field.
        assertEquals("18601010000", order.get("mobile").getAsString());
        assertEquals("100.00", order.get("money").getAsString());
        assertEquals("wxpay", order.get("payment").getAsString());
        assertEquals(-4, order.get("status").getAsInt());
        // WeChat opens no screen, and the order stays unpaid.
        assertNull(started(pay));
    }
}
