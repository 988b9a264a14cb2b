/*
 * Walks through order confirmation, both from the cart and through buy-now, against the shared
 * mall data. The cart test also chooses another address, a pickup point and an invoice before
 * submitting. Robolectric records the screens the app asks to start without launching them, so the
 * test opens them from those intents and hands results back with receiveResult. Before each test,
 * member 1 is given a default Beijing address if they lack one. After each test, the address list
 * is put back as it was, because choosing addresses and pickup points adds rows.
 */
package com.meltavel.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.entity.AddressListEntity;
import com.entity.OrderConfirmGoodsListEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.meltavel.view.R;
import com.meltavel.view.activity.OrderGoodsPayTapeActivity;
import com.meltavel.view.activity.address.AddressListActivity;
import com.meltavel.view.activity.address.PickUpActivity;
import com.meltavel.view.activity.invoice.AddInvoiceActivity;
import com.meltavel.view.activity.order.OderConfirmActivity;
import com.meltavel.view.activity.order.OrderConfirmGoodsListActivity;
import com.meltavel.view.fragment.main.ShoppingFragment;
import com.utils.MenberUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderConfirmTest extends CartAppTest {
    /**
     * Holds the same record objects as before the test, not copies. The restore compares them with
     * JsonObject.equals, which compares content.
     */
    private final List<JsonObject> addressesBefore = new ArrayList<JsonObject>();

    @Before
    public void buyerHasAnAddressInBeijing() {
        addressesBefore.addAll(mall.list("addresses"));
        // Adds the Beijing address only when member 1 has no default address yet.
        if (homeAddress() == null) {
            mall.list("addresses").add(obj("address_id", "c-home", "member_id", "1", "true_name", "张三", "mob_phone", "13912345678",
                    "tel_phone", "", "area_info", "北京 北京市 朝阳区", "address", "建国路88号", "city_id", "11", "area_id", "112",
                    "is_default", "1", "dlyp_id", "0"));
        }
    }

    @After
    public void addressesAsBefore() {
        // retainAll removes every row the test added, such as the office and pickup addresses. The
        // loop then adds back any earlier row that was removed.
        mall.list("addresses").retainAll(addressesBefore);
        for (JsonObject a : addressesBefore) {
            if (!mall.list("addresses").contains(a)) {
                mall.list("addresses").add(a);
            }
        }
    }

    /** The buyer's default address, as buying takes it. */
    private JsonObject homeAddress() {
        // Returns the first of member 1's addresses marked is_default "1", or null when there is
        // none.
        for (JsonObject a : mall.findAll("addresses", "member_id", "1")) {
            if ("1".equals(a.get("is_default").getAsString())) {
                return a;
            }
        }
        return null;
    }

    private static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent, because a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** The screen finishes with a result, which goes back to the screen that asked for it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        waitFor(from::isFinishing);
        // Delivers the finished screen's result code and intent to the asking screen, as if it
        // answered that request.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    private static String shown(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void orderFromTheCartWithAnotherAddressPickupPointAndInvoice() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        JsonObject pen = goods("c-pen", "钢笔", "20.00", "c-s2", "文具店");
        String teaLine = cartLine(tea, 2);
        String penLine = cartLine(pen, 1);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShoppingFragment()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        GridView cart = ((PullToRefreshGridView) main.findViewById(R.id.shopping_ReheightGridView_cartList)).getRefreshableView();
        waitFor(() -> rows(main, cart).size() == 2);
        tap(main, R.id.shopping_cart_goods_all_check);
        tap(main, R.id.shopping_cart_buy);
        // The confirm screen is opened from the intent the buy button recorded.
        OderConfirmActivity confirm = open(OderConfirmActivity.class, started(main));

        JsonObject home = homeAddress();
        // The total count is units, not lines: 2 tea plus 1 pen gives 3.
        waitFor(() -> shown(confirm, R.id.order_confirm_TextView_total_num).equals("3"));
        assertEquals(home.get("true_name").getAsString(), shown(confirm, R.id.consignee_address_TextView_consigneer));
        // 12.50 × 2 + 20.00 × 1 = 45.0.
        assertEquals("￥45.0", shown(confirm, R.id.order_confirm_TextView_total_money_bottom));

        // 商品清单
        tap(confirm, R.id.order_confirm_LinearLayout_goods_detail);
        OrderConfirmGoodsListActivity list = open(OrderConfirmGoodsListActivity.class, started(confirm));
        ListView goodsRows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertEquals(2, rows(list, goodsRows).size());
        // The goods list shows each line's quantity as "X" followed by the number, so the tea line
        // shows X2.
        assertEquals("X2", text(rows(list, goodsRows).get(0), R.id.goods_order_detail_TextView_orderNum));

        // 另选收货地址（地址列表返回所选地址）
        tap(confirm, R.id.consignee_address_LinearLayout_content);
        Intent chooseAddress = started(confirm);
        assertEquals(AddressListActivity.class.getName(), chooseAddress.getComponent().getClassName());
        // type "order" puts the address list in the mode that returns the tapped address, as
        // AddressTest checks.
        assertEquals("order", chooseAddress.getStringExtra("type"));
        JsonObject office = obj("address_id", "c-office", "member_id", "1", "true_name", "王小二", "mob_phone", "13700001111",
                "tel_phone", "", "area_info", "北京 北京市 东城区", "address", "东单北大街5号", "city_id", "11", "area_id", "111",
                "is_default", "0", "dlyp_id", "0");
        // The office address is added to the records too, so the server knows it when it is used
        // later in the flow.
        mall.list("addresses").add(office);
        Intent chosen = new Intent().putExtra("CheckBoxEntity", new Gson().fromJson(office, AddressListEntity.AddressDetailEntity.class));
        // 1001 is the result code the address list uses when it returns a chosen address.
        shadowOf(confirm).receiveResult(chooseAddress, 1001, chosen);
        assertEquals("王小二", shown(confirm, R.id.consignee_address_TextView_consigneer));
        assertEquals("北京 北京市 东城区 东单北大街5号", shown(confirm, R.id.consignee_address_TextView_address));

        // 自提点：按所选地址，最近的在前
        tap(confirm, R.id.order_confirm_LinearLayout_pickup);
        Intent pickRequest = started(confirm);
        PickUpActivity pick = open(PickUpActivity.class, pickRequest);
        GridView points = ((PullToRefreshGridView) pick.findViewById(R.id.pickup_PullToRefreshGridView_gridView)).getRefreshableView();
        // Three pickup points are listed for the chosen address's area, and the nearest comes
        // first.
        waitFor(() -> rows(pick, points).size() == 3);
        assertEquals("王府井自提点", text(rows(pick, points).get(0), R.id.pick_up_TextView_name));
        assertEquals("1700m", text(rows(pick, points).get(0), R.id.pick_up_TextView_distances));
        points.performItemClick(rows(pick, points).get(0), 0, 0);
        returnResult(pick, confirm, pickRequest);
        // Choosing a pickup point replaces the shown address with the point's address.
        assertEquals("北京 北京市 东城区 王府井大街255号", shown(confirm, R.id.consignee_address_TextView_address));
        // Choosing a pickup point stores an address with dlyp_id "3" under the current consignee's
        // name.
        JsonObject pickupAddress = mall.find("addresses", "dlyp_id", "3");
        assertEquals("王小二", pickupAddress.get("true_name").getAsString());

        // 单位发票，内容取自服务器
        tap(confirm, R.id.order_confirm_LinearLayout_invoice);
        Intent invoiceRequest = started(confirm);
        AddInvoiceActivity invoice = open(AddInvoiceActivity.class, invoiceRequest);
        GridView contents = invoice.findViewById(R.id.addInvoice_ReheightGridView_content);
        // Waits until the server's four invoice contents have loaded.
        waitFor(() -> rows(invoice, contents).size() == 4);
        tap(invoice, R.id.addInvoice_Button_compay);
        ((android.widget.EditText) invoice.findViewById(R.id.addInvoice_EditText_head)).setText("示例公司");
        // The second content row is 办公用品, as stored in inv_content below.
        click(rows(invoice, contents).get(1), R.id.addInvoice_CheckBox_content);
        tap(invoice, R.id.addInvoice_Button_ok);
        returnResult(invoice, confirm, invoiceRequest);
        // Takes the last of member 1's invoices, which is the one this screen just saved.
        JsonObject saved = mall.findAll("invoices", "member_id", "1").get(mall.findAll("invoices", "member_id", "1").size() - 1);
        assertEquals("company", saved.get("inv_title_select").getAsString());
        assertEquals("办公用品", saved.get("inv_content").getAsString());

        // 提交订单：每店一单，购物车记录移出，打开支付方式
        tap(confirm, R.id.order_confirm_TextView_input_order);
        // Submitting waits for the server, so the payment screen's intent only appears later.
        Intent pay = nextStarted(confirm);
        assertEquals(OrderGoodsPayTapeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("￥45.0", pay.getStringExtra("money"));
        List<JsonObject> orders = mall.findAll("orders", "pay_sn", pay.getStringExtra("pay_sn"));
        // One order per store, all sharing the pay_sn that the payment screen received.
        assertEquals(2, orders.size());
        // The tea order's amount is 12.50 × 2, formatted by the server as "25.00".
        assertEquals("25.00", orders.get(0).get("goods_amount").getAsString());
        assertEquals("文具店", orders.get(1).get("store_name").getAsString());
        // Orders are stored with order_state 10.
        assertEquals(10, orders.get(0).get("order_state").getAsInt());
        assertEquals("北京 北京市 东城区 王府井大街255号", orders.get(0).getAsJsonObject("reciver_info").get("address").getAsString());
        assertEquals("示例公司", orders.get(0).getAsJsonObject("invoice_info").get("inv_title").getAsString());
        // Both ordered cart lines are removed from the cart.
        assertEquals(null, mall.find("cart", "cart_id", teaLine));
        assertEquals(null, mall.find("cart", "cart_id", penLine));
    }

    private static OderConfirmActivity buyNow(String goodsId) {
        OrderConfirmGoodsListEntity goodsList = new OrderConfirmGoodsListEntity();
        goodsList.setGoodsList(new ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail>());
        Bundle extras = new Bundle();
        extras.putString("ifcart", "0");
        // The goods id and quantity are joined by "|", so "c-pen|1" means one c-pen. ifcart "0"
        // marks this as buy-now, not the cart.
        extras.putString("cart_id", goodsId + "|1");
        extras.putSerializable("GoodsList", goodsList);
        return Robolectric.buildActivity(OderConfirmActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void buyNowLeavesTheCartAndNeedsAnAddressAndGoodsOnSale() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        goods("c-pen", "钢笔", "20.00", "c-s2", "文具店");
        String teaLine = cartLine(tea, 2);

        // 立即购买：只买这件商品，购物车不动
        OderConfirmActivity confirm = buyNow("c-pen");
        // Only the one buy-now item is priced: 20.00 × 1.
        waitFor(() -> shown(confirm, R.id.order_confirm_TextView_total_money_bottom).equals("￥20.0"));
        tap(confirm, R.id.order_confirm_TextView_input_order);
        String paySn = nextStarted(confirm).getStringExtra("pay_sn");
        assertEquals("c-pen", mall.find("orders", "pay_sn", paySn).getAsJsonArray("extend_order_goods").get(0)
                .getAsJsonObject().get("goods_id").getAsString());
        // Buy-now leaves the tea line in the cart.
        assertNotNull(mall.find("cart", "cart_id", teaLine));

        // 没有收货地址：提交不下单；选了地址后才下单
        MenberUtils.init().saveMemberInfo("lisi", "k-lisi-0002", "2");
        mall.list("addresses").removeAll(mall.findAll("addresses", "member_id", "2"));
        int lisiOrders = mall.findAll("orders", "member_id", "2").size();
        OderConfirmActivity noAddress = buyNow("c-tea");
        waitFor(() -> noAddress.findViewById(R.id.consignee_address_LinearLayout_null).getVisibility() == View.VISIBLE);
        // Submitting without an address places no order.
        tap(noAddress, R.id.order_confirm_TextView_input_order);
        tap(noAddress, R.id.consignee_address_LinearLayout_null);
        Intent chooseAddress = started(noAddress);
        JsonObject address = obj("address_id", "c-lisi", "member_id", "2", "true_name", "李四", "mob_phone", "13800138000",
                "tel_phone", "", "area_info", "浙江 杭州市 西湖区", "address", "文三路1号", "city_id", "31", "area_id", "311",
                "is_default", "1", "dlyp_id", "0");
        mall.list("addresses").add(address);
        Intent picked = new Intent().putExtra("CheckBoxEntity", new Gson().fromJson(address, AddressListEntity.AddressDetailEntity.class));
        // Once an address arrives after the earlier submit, the order is placed without a second
        // tap.
        shadowOf(noAddress).receiveResult(chooseAddress, 1001, picked);
        Intent pay = nextStarted(noAddress);
        // 下单后再选地址：只换地址，不再下单
        shadowOf(noAddress).receiveResult(chooseAddress, 1001, picked);
        waitFor(() -> HttpUtils.pending() == 0);
        waitFor(() -> HttpUtils.pending() == 0);
        // Exactly one new order for member 2, compared with the count taken before.
        assertEquals(lisiOrders + 1, mall.findAll("orders", "member_id", "2").size());
        assertEquals("李四", mall.find("orders", "pay_sn", pay.getStringExtra("pay_sn")).get("reciver_name").getAsString());
        Intent extra = started(noAddress);
        // No screen was started after the payment screen, which proves the second address did not
        // start another order.
        assertTrue(String.valueOf(extra), extra == null);
        // Removes member 2's orders, which the CartAppTest setup does not clear because it only
        // clears member 1's.
        mall.list("orders").removeAll(mall.findAll("orders", "member_id", "2"));

        // 商品已下架：提示后关闭确认页
        OderConfirmActivity gone = buyNow("c-none");
        assertEquals("商品已下架或不存在", alertMessage());
        // The neutral button closes the alert, and the confirm screen finishes.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(gone::isFinishing);

        // 登录已失效：发票内容取不到，显示服务器的话
        MenberUtils.init().clearMemberInfo();
        open(AddInvoiceActivity.class, new Intent());
        // With no login, the invoice contents request is refused, and the server's text is shown.
        assertEquals("请登录", alertMessage());
    }
}
