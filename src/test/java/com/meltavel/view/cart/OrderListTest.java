/*
 * Drives the order list screen end to end against the test mall: each test seeds or edits orders
 * held in mall, opens OrderListActivity for a state filter through orders(), taps row buttons,
 * then checks both the rows and the stored order JSON. orders() keeps one live list in shown and
 * screen, and rows(), confirm() and started(screen) all read from it, so every reopen replaces
 * what they point at. Changes written straight into the order objects act as the shop's side, and
 * they only show after a reopen or a new action on the row.
 */
package com.meltavel.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.meltavel.view.R;
import com.meltavel.view.activity.OrderGoodsPayTapeActivity;
import com.meltavel.view.activity.comment.CommentActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.order.GoodsOrderDetailActivity;
import com.meltavel.view.activity.order.OrderListActivity;
import com.utils.MenberUtils;

import java.util.List;
import java.util.concurrent.Semaphore;

import mall.Mall;
import mall.routes.OrderRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class OrderListTest extends CartAppTest {
    /**
     * The activity of the list now open; replaced on every orders() call.
     */
    private OrderListActivity screen;
    /**
     * Controller of that list, kept so the next orders() call, or a test, can take it through
     * pause, stop and destroy.
     */
    private ActivityController<OrderListActivity> shown;

    /** Leaves the list on screen, if any, and opens the one the account page opens for stateCode. */
    private OrderListActivity orders(Integer stateCode) {
        // Closing the previous list first leaves exactly one live OrderListActivity, so screen,
        // rows() and the dialogs all concern the same page.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        Intent intent = new Intent();
        // With null no stateCode extra is sent, which gives the unfiltered list holding orders of
        // every state, as the orders(null) calls show.
        if (stateCode != null) {
            Bundle b = new Bundle();
            b.putInt("stateCode", stateCode);
            intent.putExtras(b);
        }
        shown = Robolectric.buildActivity(OrderListActivity.class, intent).setup();
        screen = shown.get();
        return screen;
    }

    private List<View> rows() {
        // Rows come from the GridView wrapped inside the pull-to-refresh view of the current
        // screen.
        return rows(screen, ((PullToRefreshGridView) screen.findViewById(R.id.order_PullToRefreshGridView_gridView)).getRefreshableView());
    }

    private void confirm() {
        // Presses the positive button of the dialog on screen, the step that commits a cancel or a
        // delete.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int state(JsonObject order) {
        // Reads order_state from the same JsonObject the mall keeps, so waits on it see
        // server-side changes as they happen.
        return order.get("order_state").getAsInt();
    }

    @Test
    public void allOrdersCancelDeleteReceiveBuyAgainPayAndDetail() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        // Two orders of the same goods: unpaid at state 10, then sent at 20; sent, made last, is
        // listed first.
        JsonObject unpaid = order(tea, 10);
        JsonObject sent = order(tea, 20);
        orders(null);
        waitFor(() -> rows().size() == 2);
        // 新的在前；付款后由店家发货（服务器的数据直接改）
        assertEquals("待发货", text(rows().get(0), R.id.order_item_TextView_state));
        // Only the mall's copy changes; the open list shows nothing new until orders(null) loads
        // it again.
        sent.addProperty("order_state", 30);
        orders(null);
        waitFor(() -> rows().size() == 2 && text(rows().get(0), R.id.order_item_TextView_state).equals("待收货"));

        // On a state-30 row the second button confirms receipt: the order moves to 40, and the row
        // turns to 待评价 with the comment label on the same button.
        click(rows().get(0), R.id.order_item_Button_two);
        waitFor(() -> state(sent) == 40);
        waitFor(() -> text(rows().get(0), R.id.order_item_TextView_state).equals("待评价"));
        assertEquals(screen.getString(R.string.order_list_state_comment), text(rows().get(0), R.id.order_item_Button_two));

        // Row 1 is still the unpaid order; its second button opens payment carrying that order's
        // pay_sn.
        click(rows().get(1), R.id.order_item_Button_two);
        Intent pay = started(screen);
        assertEquals(OrderGoodsPayTapeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.get("pay_sn").getAsString(), pay.getStringExtra("pay_sn"));

        // Cancelling asks first; after confirm the order is at state 0, and in the unfiltered list
        // the row stays with the cancelled label instead of leaving.
        click(rows().get(1), R.id.order_item_Button_one);
        confirm();
        waitFor(() -> state(unpaid) == 0);
        waitFor(() -> text(rows().get(1), R.id.order_item_TextView_state).equals("订单取消"));
        assertEquals(2, rows().size());

        // On a cancelled row the second button opens the goods page for the order's goods_id.
        click(rows().get(1), R.id.order_item_Button_two);
        Intent again = started(screen);
        assertEquals(GoodsDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("c-tea", again.getStringExtra("goods_id"));

        // The first button on a cancelled row deletes: the row leaves the list and the order is
        // gone from the mall.
        click(rows().get(1), R.id.order_item_Button_one);
        confirm();
        waitFor(() -> rows().size() == 1);
        assertNull(mall.find("orders", "order_id", unpaid.get("order_id").getAsString()));

        // Tapping the title opens the detail page of the one order left; with no invoice it shows
        // 无, and the amount is the 12.50 goods price.
        click(rows().get(0), R.id.order_item_TextView_title);
        Intent detailIntent = started(screen);
        assertEquals(GoodsOrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        GoodsOrderDetailActivity detail = Robolectric.buildActivity(GoodsOrderDetailActivity.class, detailIntent).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("龙井茶", text(page, R.id.goods_order_detail_TextView_orderTitle));
        assertEquals("张三 13912345678", text(page, R.id.goods_order_detail_TextView_consignesser));
        assertEquals("无", text(page, R.id.goods_order_detail_TextView_Invoice_head));
        assertEquals("￥12.50", text(page, R.id.goods_order_detail_TextView_money));
    }

    @Test
    public void receiveAShippedOrderAndReviewAReceivedOne() {
        // lisi 的种子订单：一单已发货，一单已收货待评价
        MenberUtils.init().saveMemberInfo("lisi", "k-lisi-0002", "2");
        JsonObject shipped = mall.find("orders", "order_id", "902");
        JsonObject received = mall.find("orders", "order_id", "901");
        // With filter 30 only the shipped order shows; once received it is at 40, no longer
        // matches, and its row leaves.
        orders(30);
        waitFor(() -> rows().size() == 1);
        click(rows().get(0), R.id.order_item_Button_two);
        waitFor(() -> state(shipped) == 40);
        waitFor(() -> rows().isEmpty());

        // Filter 50 lists two orders; row 1 is order 901, and its second button opens
        // CommentActivity for that order's goods.
        orders(50);
        waitFor(() -> rows().size() == 2);
        click(rows().get(1), R.id.order_item_Button_two);
        Intent review = started(screen);
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, review).setup().get();
        assertEquals("手工饼干礼盒", text(comment.getWindow().getDecorView(), R.id.comment_TextView_GoodsName));

        // 没写评价：不提交；没打星：服务器拒绝
        tap(comment, R.id.comment_Button_Input);
        assertEquals(comment.getString(R.string.comment_content_check_error), alertMessage());
        alert().dismiss();
        ((EditText) comment.findViewById(R.id.comment_EditText_content)).setText("茶香浓郁");
        tap(comment, R.id.comment_Button_Input);
        assertEquals("请为商品评分", alertMessage());
        alert().dismiss();

        // The star boxes toggle: one, two, three and four are tapped, then four again, leaving
        // three stars, which the mall stores as geval_scores 3.
        tap(comment, R.id.comment_CheckBox_star_One);
        tap(comment, R.id.comment_CheckBox_star_Two);
        tap(comment, R.id.comment_CheckBox_star_Three);
        tap(comment, R.id.comment_CheckBox_star_four);
        tap(comment, R.id.comment_CheckBox_star_four);
        // Anonymous checked is stored as geval_isanonymous 1.
        tap(comment, R.id.comment_CheckBox_anonymous);
        tap(comment, R.id.comment_Button_Input);
        waitFor(comment::isFinishing);
        JsonObject stored = mall.find("comments", "geval_orderid", received.get("order_id").getAsString());
        assertEquals(3, stored.get("geval_scores").getAsInt());
        assertEquals("茶香浓郁", stored.get("geval_content").getAsString());
        assertEquals(1, stored.get("geval_isanonymous").getAsInt());
        // These goods ids are nowhere entered on the comment page, so they come from the reviewed
        // order.
        assertEquals("603", stored.get("geval_goodsid").getAsString());
        assertEquals("9011", stored.get("geval_ordergoodsid").getAsString());
        assertEquals(1, received.get("evaluation_state").getAsInt());
        // 待评价列表里这单已去掉；全部订单里它显示为已评价（联系客服）
        waitFor(() -> rows().size() == 1);
        orders(null);
        waitFor(() -> rows().size() == 2);
        // A reviewed order keeps its row in the unfiltered list, and its second button turns to
        // the customer service label.
        assertEquals(screen.getString(R.string.order_list_state_customer_service), text(rows().get(1), R.id.order_item_Button_two));
    }

    @Test
    public void filteredListsRemoveRowsAllOrdersUpdateThemAndRefusalsShow() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        JsonObject twoGoods = order(tea, 10);
        // A second goods line brings this order to 18.50, and goods_amount is set to match.
        twoGoods.getAsJsonArray("extend_order_goods").add(obj("goods_id", "c-cup", "goods_name", "茶杯", "goods_pay_price", "6.00", "goods_num", "2"));
        twoGoods.addProperty("goods_amount", "18.50");
        // 同一支付单号里另一家店的订单
        JsonObject nuts = order(goods("c-nuts", "每日坚果", "89.00", "c-s2", "零食小铺"), 10);
        // Same pay_sn as twoGoods, so both are paid together: 18.50 plus 89.00 gives the 107.50
        // the pay screen must show.
        nuts.addProperty("pay_sn", twoGoods.get("pay_sn").getAsString());
        JsonObject first = order(tea, 10);
        JsonObject second = order(tea, 10);
        // 付款按支付单号下各订单的金额之和；支付宝通知店家后这些订单待发货，不再待付款
        orders(10);
        // Newest first, so row 3 is twoGoods, the oldest of the four.
        waitFor(() -> rows().size() == 4);
        click(rows().get(3), R.id.order_item_Button_two);
        Intent pay = started(screen);
        // PayTask is set to report success, so the Alipay option completes and both orders under
        // the shared pay_sn move to 20.
        PayTask.setPaid(true);
        OrderGoodsPayTapeActivity payScreen = Robolectric.buildActivity(OrderGoodsPayTapeActivity.class, pay).setup().get();
        assertEquals("107.50", text(payScreen.getWindow().getDecorView(), R.id.pay_chooose_TextView_money));
        tap(payScreen, R.id.pay_type_LinearLayout_zhifu);
        waitFor(() -> state(twoGoods) == 20 && state(nuts) == 20);
        // Reopened, the state-10 list keeps only first and second; row 1 is first, the older one,
        // and cancelling it removes its row from this filtered list.
        orders(10);
        waitFor(() -> rows().size() == 2);
        click(rows().get(1), R.id.order_item_Button_one);
        confirm();
        waitFor(() -> rows().size() == 1);
        assertEquals(0, state(first));

        // 之后再开全部订单：取消后行还在，显示已取消
        orders(null);
        // Four rows, newest first: second, first, nuts, twoGoods; the two paid orders show 待发货.
        waitFor(() -> rows().size() == 4);
        assertEquals("待发货", text(rows().get(2), R.id.order_item_TextView_state));
        assertEquals("待发货", text(rows().get(3), R.id.order_item_TextView_state));
        // 店家已确认付款（服务器的数据直接改）：取消被拒，显示服务器的话
        second.addProperty("order_state", 20);
        click(rows().get(0), R.id.order_item_Button_one);
        confirm();
        assertEquals("只能取消未付款的订单", alertMessage());
        alert().dismiss();
        // Back at 10 the cancel goes through; in the unfiltered list the row stays, labelled
        // cancelled, and the count stays at four.
        second.addProperty("order_state", 10);
        click(rows().get(0), R.id.order_item_Button_one);
        confirm();
        waitFor(() -> state(second) == 0);
        waitFor(() -> text(rows().get(0), R.id.order_item_TextView_state).equals("订单取消"));
        assertEquals(4, rows().size());
    }

    @Test
    public void listAfterTurningAFailedNextPageAndLeavingEarly() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        // Twelve orders give a full first page of ten and a second page of two.
        for (int i = 0; i < 12; i++) {
            order(tea, 10);
        }
        orders(null);
        waitFor(() -> rows().size() == 10);
        // 转屏后仍只有一个列表
        screen = shown.recreate().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.order_list_FrameLayout_content)).getChildCount());
        waitFor(() -> rows().size() == 10);
        // 下一页失败后再上拉，仍取第二页
        PullToRefreshGridView list = screen.findViewById(R.id.order_PullToRefreshGridView_gridView);
        // The mode is set through reflection and the listener is called directly, which is how a
        // pull from the bottom, asking for the next page, is made here.
        ReflectionHelpers.setField(list, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener<GridView> pull = ReflectionHelpers.getField(list, "mOnRefreshListener");
        // One permit: the first failing request passes straight through, and any later one waits
        // in acquire until release.
        Semaphore answers = new Semaphore(1);
        Mall.Route failing = req -> {
            answers.acquireUninterruptibly();
            throw new IllegalStateException("数据库不可用");
        };
        mall.route("member_order/order_list", failing);
        try {
            pull.onRefresh(list);
            // The failure reaches the user as an alert; the next pull still asks for page two, so
            // twelve rows appear rather than a skipped page.
            assertTrue(alertMessage().contains("数据库不可用"));
            alert().dismiss();
            OrderRoutes.register(mall);
            pull.onRefresh(list);
            waitFor(() -> rows().size() == 12);
            // 答复前离开：迟到的失败不再用已关闭的页面
            mall.route("member_order/order_list", failing);
            pull.onRefresh(list);
            shown.pause().stop().destroy();
            answers.release();
            waitFor(() -> HttpUtils.pending() == 0);
        } finally {
            // Real routes are registered again even if an assertion fails, so later tests get a
            // working order_list.
            OrderRoutes.register(mall);
        }
    }
}
