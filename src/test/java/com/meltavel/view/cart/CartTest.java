/*
 * Tests the cart tab by putting ShoppingFragment into a bare FragmentActivity and filling the cart
 * through the CartAppTest builders. Rows are read as stores, each with its own grid of goods.
 * total() joins the shown sum and the count of checked lines as "sum/count", and the test compares
 * it after each tap. The tests cover checking goods, stores and everything, quantity changes kept
 * in sync with the server, deletion after confirmation, links to the goods and store pages, a
 * reload clearing the checks, server refusals and the empty cart view.
 */
package com.meltavel.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.entity.GoodsDetailEntity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.shop.ShopActivity;
import com.meltavel.view.fragment.main.ShoppingFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartTest extends CartAppTest {
    /**
     * Set by cartTab(). stores(), goodsOf() and total() read it, so each test must call cartTab()
     * first.
     */
    private FragmentActivity screen;

    /** The cart tab as the main screen shows it. */
    private FragmentActivity cartTab() {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShoppingFragment()).commit();
        // Runs the commit at once, so the fragment's views exist before the test looks for them.
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    private List<View> stores() {
        // The store rows live in the inner GridView that the pull-to-refresh wrapper holds.
        return rows(screen, ((PullToRefreshGridView) screen.findViewById(R.id.shopping_ReheightGridView_cartList)).getRefreshableView());
    }

    private List<View> goodsOf(View store) {
        return rows(screen, (GridView) store.findViewById(R.id.shopping_cart_store_goods_list));
    }

    private String total() {
        // For example, "25.0/1" means a sum of 25.0 over one checked line. The count is lines, not
        // units.
        return text(screen.getWindow().getDecorView(), R.id.shopping_cart_goods_all_money) + "/"
                + text(screen.getWindow().getDecorView(), R.id.shopping_cart_goods_all_num);
    }

    @Test
    public void cartByStoreWithTotalsQuantityDeleteAndLinks() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        JsonObject cup = goods("c-cup", "茶杯", "3.00", "c-s1", "茶叶店");
        JsonObject pen = goods("c-pen", "钢笔", "20.00", "c-s2", "文具店");
        String teaLine = cartLine(tea, 2);
        cartLine(pen, 1);
        String cupLine = cartLine(cup, 1);
        cartTab();
        // Tea and cup both belong to c-s1, so they form one store with two rows even though the
        // pen line was added between them.
        waitFor(() -> stores().size() == 2);
        View first = stores().get(0);
        assertEquals("茶叶店", text(first, R.id.shopping_cart_store_name));
        assertEquals(2, goodsOf(first).size());
        assertEquals("龙井茶", text(goodsOf(first).get(0), R.id.shopping_cart_goods_name));
        assertEquals("￥12.50", text(goodsOf(first).get(0), R.id.shopping_cart_goods_prices));
        assertEquals("2", text(goodsOf(first).get(0), R.id.shopping_cart_goods_num));

        // 勾选一件商品、一家店、全部
        click(goodsOf(first).get(0), R.id.shopping_cart_goods_imageview_check);
        // Only the tea line (12.50 × 2) is checked, giving 25.0 over 1 line.
        assertEquals("25.0/1", total());
        click(stores().get(1), R.id.shopping_cart_store_imageView_check);
        // Checking the second store adds the pen (20.00 × 1), giving 45.0 over 2 lines.
        assertEquals("45.0/2", total());
        tap(screen, R.id.shopping_cart_goods_all_check);
        // Checking everything adds the cup (3.00), giving 48.0 over 3 lines.
        assertEquals("48.0/3", total());

        // 加减数量
        click(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_item_detail_plus);
        // The plus tap sends the new quantity to the server, so the test waits for the stored cart
        // line to read 3.
        waitFor(() -> "3".equals(mall.find("cart", "cart_id", teaLine).get("goods_num").getAsString()));
        // The sum is 12.50 × 3 + 20.00 + 3.00 = 60.5, and the count stays 3 lines.
        waitFor(() -> "60.5/3".equals(total()));
        assertEquals("3", text(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_goods_num));
        click(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_item_detail_minus);
        waitFor(() -> "48.0/3".equals(total()));
        assertEquals("2", mall.find("cart", "cart_id", teaLine).get("goods_num").getAsString());

        // 删除须确认
        click(goodsOf(stores().get(0)).get(1), R.id.shopping_cart_goods_num_delete);
        // The negative button keeps the line, so both goods of the first store remain.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, goodsOf(stores().get(0)).size());
        click(goodsOf(stores().get(0)).get(1), R.id.shopping_cart_goods_num_delete);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> goodsOf(stores().get(0)).size() == 1);
        assertNull(mall.find("cart", "cart_id", cupLine));
        // With the cup gone, the sum is 12.50 × 2 + 20.00 = 45.0 over 2 lines.
        assertEquals("45.0/2", total());

        // 图片打开商品，店名打开店铺
        click(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_goods_imageview);
        // started() gives the intent the tap recorded. The goods page gets the goods id as a
        // string extra.
        Intent goodsPage = started(screen);
        assertEquals(GoodsDetailActivity.class.getName(), goodsPage.getComponent().getClassName());
        assertEquals("c-tea", goodsPage.getStringExtra("goods_id"));
        click(stores().get(1), R.id.shopping_cart_store_name);
        Intent storePage = started(screen);
        assertEquals(ShopActivity.class.getName(), storePage.getComponent().getClassName());
        // The store page gets a serializable StoreInfo holding the store id.
        assertEquals("c-s2", ((GoodsDetailEntity.StoreInfo) storePage.getSerializableExtra("storeInfo")).getStore_id());
    }

    @Test
    public void totalsFollowOnlyTheCheckedItemsAndRefusalsShow() {
        JsonObject tea = goods("c-tea", "龙井茶", "12.50", "c-s1", "茶叶店");
        JsonObject pen = goods("c-pen", "钢笔", "20.00", "c-s2", "文具店");
        String teaLine = cartLine(tea, 1);
        cartLine(pen, 3);
        cartTab();
        waitFor(() -> stores().size() == 2);
        CheckBox all = screen.findViewById(R.id.shopping_cart_goods_all_check);
        tap(screen, R.id.shopping_cart_goods_all_check);
        // The sum is 12.50 × 1 + 20.00 × 3 = 72.5 over 2 lines.
        assertEquals("72.5/2", total());
        // 购物车重新载入后什么都没勾选：去结算不打开订单
        screen.getSupportFragmentManager().getFragments().get(0).onResume();
        waitFor(() -> "0/0".equals(total()));
        tap(screen, R.id.shopping_cart_buy);
        // With nothing checked, the buy button starts no screen.
        assertNull(started(screen));
        tap(screen, R.id.shopping_cart_goods_all_check);
        click(goodsOf(stores().get(1)).get(0), R.id.shopping_cart_goods_imageview_check);
        // Unchecking the pen line from "all checked" leaves only the tea line, at 12.5 over 1
        // line.
        assertEquals("12.5/1", total());
        // Unchecking a single line clears both the check-all box and that line's store checkbox.
        assertFalse(all.isChecked());
        assertFalse(((CheckBox) stores().get(1).findViewById(R.id.shopping_cart_store_imageView_check)).isChecked());
        click(stores().get(0), R.id.shopping_cart_store_imageView_check);
        assertEquals("0.0/0", total());
        tap(screen, R.id.shopping_cart_goods_all_check);
        tap(screen, R.id.shopping_cart_goods_all_check);
        // Toggling check-all twice leaves everything unchecked.
        assertEquals("0.0/0", total());

        // 服务器已不存在的购物车记录：改数量时显示服务器的错误
        mall.list("cart").remove(mall.find("cart", "cart_id", teaLine));
        click(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_item_detail_plus);
        // The server refuses a quantity change on a cart line it no longer has, and the shown
        // quantity stays at 1.
        assertEquals("购物车中没有该商品", alertMessage());
        assertEquals("1", text(goodsOf(stores().get(0)).get(0), R.id.shopping_cart_goods_num));

        // 购物车空了：显示空购物车
        mall.list("cart").removeAll(mall.findAll("cart", "member_id", "1"));
        screen.getSupportFragmentManager().getFragments().get(0).onResume();
        // After reloading an empty cart, the empty image shows and the bottom bar with the totals
        // is hidden.
        waitFor(() -> screen.findViewById(R.id.shopping_ImageView_empty).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.shoppingCart_bottom).getVisibility() == View.GONE);
    }
}
