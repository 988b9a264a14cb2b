/*
 * Checks the recharge tab of OrderListActivity against recharge_orders in the test mall. Each test
 * first clears member 1's entries and adds its own, opens the list, switches to the tab and then
 * reads the grid of that tab's fragment. The tests cover the rows and their pay button, paging
 * after a failed next page, and an error answer that arrives after the screen is closed.
 */
package com.meltavel.view.cart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.meltavel.view.R;
import com.meltavel.view.activity.PayAgainActivity;
import com.meltavel.view.activity.order.OrderListActivity;
import com.utils.MenberUtils;

import java.util.List;

import mall.routes.RechargeRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class RechargeOrdersTest extends CartAppTest {

    @Test
    public void rechargeOrdersShowOnceAndAnUnpaidOneOpensPayment() {
        // Removes member 1's existing recharge orders, so the counts below see only the ones added
        // here.
        mall.list("recharge_orders").removeAll(mall.findAll("recharge_orders", "member_id", "1"));
        JsonObject paid = obj("member_id", "1", "name", "加油卡充值", "num", "1000113200001234567", "money", "100.00", "orderSin", "R-c-1");
        paid.addProperty("status", 1);
        JsonObject unpaid = obj("member_id", "1", "name", "手机话费充值", "num", "13912345678", "money", "49.80", "orderSin", "R-c-2");
        // Status -4 shows as 待支付 and status 1 as 成功 in the rows checked below.
        unpaid.addProperty("status", -4);
        mall.list("recharge_orders").add(paid);
        mall.list("recharge_orders").add(unpaid);

        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        tap(screen, R.id.order_index_LinearLayout_freeOder);
        // A one-slot array, so the lambda passed to waitFor can read a grid assigned inside the
        // loop.
        PullToRefreshGridView[] grids = new PullToRefreshGridView[1];
        List<View> rows;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only the fragment that is not hidden belongs to the tab just chosen, so its grid is
            // the one read.
            if (!f.isHidden()) {
                grids[0] = (PullToRefreshGridView) f.getView().findViewById(R.id.order_PullToRefreshGridView_gridView);
            }
        }
        waitFor(() -> rows(screen, grids[0].getRefreshableView()).size() == 2);
        waitFor(() -> true);
        rows = rows(screen, grids[0].getRefreshableView());
        assertEquals(2, rows.size());
        // The title gives the order's name and, on a second line, its account number.
        assertEquals("手机话费充值\n账号：13912345678", text(rows.get(0), R.id.order_item_TextView_title));
        assertEquals("待支付", text(rows.get(0), R.id.order_item_TextView_state));
        assertEquals("成功", text(rows.get(1), R.id.order_item_TextView_state));
        // A paid order has no second button; on the unpaid one it opens PayAgainActivity with
        // orderSin as pay_sn and the order's money.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.order_item_Button_two).getVisibility());
        click(rows.get(0), R.id.order_item_Button_two);
        Intent pay = started(screen);
        assertEquals(PayAgainActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("R-c-2", pay.getStringExtra("pay_sn"));
        assertEquals("49.80", pay.getStringExtra("money"));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() {
        mall.list("recharge_orders").removeAll(mall.findAll("recharge_orders", "member_id", "1"));
        // Eleven orders: a page of ten, then one more on the next page.
        for (int i = 0; i < 11; i++) {
            JsonObject o = obj("member_id", "1", "name", "手机话费充值", "num", "1391234560" + i % 10, "money", "10.00", "orderSin", "R-p-" + i);
            o.addProperty("status", 1);
            mall.list("recharge_orders").add(o);
        }
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        tap(screen, R.id.order_index_LinearLayout_freeOder);
        // After the tab tap, the fragment at index 1 is taken as the recharge tab.
        PullToRefreshGridView grid = (PullToRefreshGridView) screen.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.order_PullToRefreshGridView_gridView);
        waitFor(() -> grid.getRefreshableView().getCount() == 10);
        // the next page fails (the server answers 500), then comes when asked again
        mall.route("Order/OrderList", req -> {
            throw new IllegalStateException("数据库不可用");
        });
        // The mode set by reflection makes the direct onRefresh call act as a pull from the bottom
        // for the next page.
        ReflectionHelpers.setField(grid, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_END);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<View>>getField(grid, "mOnRefreshListener").onRefresh((PullToRefreshBase) grid);
        alert().dismiss();
        RechargeRoutes.register(mall);
        // With the real route back, the same pull brings the eleventh row, so the failed page is
        // asked for again instead of being skipped.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<View>>getField(grid, "mOnRefreshListener").onRefresh((PullToRefreshBase) grid);
        waitFor(() -> grid.getRefreshableView().getCount() == 11);
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() {
        ActivityController<OrderListActivity> shown = Robolectric.buildActivity(OrderListActivity.class).setup();
        // Lets the first load finish before the member and key change.
        waitFor(() -> HttpUtils.pending() == 0);
        // the key has expired, so the server answers its error; the user has left before it comes
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        tap(shown.get(), R.id.order_index_LinearLayout_freeOder);
        // The screen is destroyed while the request made by the tap is still out, so its error
        // answer comes back to a closed screen.
        shown.pause().stop().destroy();
        waitFor(() -> HttpUtils.pending() == 0);
        waitFor(() -> true);
    }
}
