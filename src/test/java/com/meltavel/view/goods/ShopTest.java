/*
 * Drives the store screen against the mall test data: a logged-in buyer reaches a store from a
 * goods detail, sorts and pages its goods, favourites the store twice and opens its details, and a
 * logged-out user sees the server's error when favouriting. Expected values are read from the same
 * mall tables the screens are served from, so the checks follow the seed data. The private first
 * helper turns a sort order into the prefix that the first grid row must start with.
 */
package com.meltavel.view.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.entity.GoodsDetailEntity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.shop.ShopActivity;
import com.meltavel.view.activity.shop.ShopDetailActivity;
import com.utils.CommonUtils;
import com.utils.MenberUtils;

import java.util.Comparator;
import java.util.List;

import mall.routes.GoodsRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShopTest extends GoodsAppTest {

    @Test
    public void storeShowsItsGoodsSortedAndPagedIsFavouritedAndShowsItsRatings() {
        // Logs in as member 1, then removes this member's favourite rows, so the first favourite
        // tap succeeds and the count after the repeated tap is exactly one.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        mall.list("store_favorites").removeAll(mall.findAll("store_favorites", "member_id", "1"));
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, "goods_id", "401");
        waitFor(() -> text(detail, R.id.store_name).equals("数码优选专营店"));
        tap(detail, R.id.Goods_Detail_LinearLayout_shop);
        // The store tap must have started an activity; following that intent yields the
        // ShopActivity under test.
        ShopActivity shop = follow(started(detail));
        GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.shop_PullToRefreshGridView_goodsList)).getRefreshableView();
        // All goods of store 2 from the mall; each sort check computes its expected first row from
        // this list, not from the screen.
        List<JsonObject> goods = mall.findAll("goods", "store_id", "2");
        // Eight rows is the first page, so the later count of 16 means exactly one more page was
        // added.
        waitFor(() -> text(shop, R.id.shop_TextView_name).equals("数码优选专营店") && rows(shop, grid).size() == 8);

        tap(shop, R.id.shop_LinearLayout_price);
        // The first price tap sorts high to low: negating the price makes min pick the dearest
        // goods, e.g. prices 10 and 30 give keys -10 and -30, so the 30 goods must head the grid.
        waitFor(() -> firstRow(shop, grid).startsWith(first(goods, Comparator.comparingDouble(g -> -g.get("goods_price").getAsDouble()))));
        tap(shop, R.id.shop_LinearLayout_price);
        // A second tap on the same header reverses the order, so the unnegated price makes the
        // cheapest goods come first.
        waitFor(() -> firstRow(shop, grid).startsWith(first(goods, Comparator.comparingDouble(g -> g.get("goods_price").getAsDouble()))));
        tap(shop, R.id.shop_LinearLayout_num);
        // Sales sort is checked high to low only, again by negating goods_salenum before taking
        // min.
        waitFor(() -> firstRow(shop, grid).startsWith(first(goods, Comparator.comparingInt(g -> -g.get("goods_salenum").getAsInt()))));
        // a next page that fails (the server answers 500) is asked again by the next pull
        mall.route("store/goods_list", req -> {
            throw new IllegalStateException("数据库不可用");
        });
        // This pull asks for page two while the route throws, so the request fails and its
        // exception message must reach the alert.
        pull((PullToRefreshGridView) shop.findViewById(R.id.shop_PullToRefreshGridView_goodsList), PullToRefreshBase.Mode.PULL_FROM_END);
        assertTrue(alertMessage().contains("数据库不可用"));
        // Puts the normal goods routes back; without this the second pull would fail again and the
        // grid would stay at 8 rows.
        GoodsRoutes.register(mall);
        pull((PullToRefreshGridView) shop.findViewById(R.id.shop_PullToRefreshGridView_goodsList), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(shop, grid).size() == 16);
        // Row 9 lies on the second page, and the text before its first '|' is the row's key, so
        // the tap hits goods loaded by the retried pull.
        tapRow(shop, grid, texts(rows(shop, grid).get(9)).split("\\|")[0]);
        assertEquals(GoodsDetailActivity.class.getName(), started(shop).getComponent().getClassName());

        tap(shop, R.id.shop_ImageView_collection_shop);
        assertEquals("收藏店铺成功", alertMessage());
        // The icon switching to the cancel drawable is how the screen shows that the store is now
        // favourited.
        assertEquals(R.drawable.icon_collectionshop_cancle, shadowOf(((ImageView) shop.findViewById(R.id.shop_ImageView_collection_shop)).getDrawable()).getCreatedFromResId());
        assertEquals("2", mall.findAll("store_favorites", "member_id", "1").get(0).get("store_id").getAsString());
        // Clears the recorded dialogs so alertMessage reads the second tap's dialog and not the
        // first.
        ShadowDialog.reset();
        tap(shop, R.id.shop_ImageView_collection_shop);
        assertEquals("您已经收藏了该店铺", alertMessage());
        // Still one row: the repeated favourite was refused and nothing was added.
        assertEquals(1, mall.findAll("store_favorites", "member_id", "1").size());

        tap(shop, R.id.shop_ImageView_img);
        ShopDetailActivity about = follow(started(shop));
        assertEquals("数码优选专营店", text(about, R.id.title_TextView_title));
        assertEquals("3", text(about, R.id.shop_detail_TextView_grade));
        assertEquals("4.9", text(about, R.id.shop_detail_TextView_describe_num));
        assertEquals("与同行业相比：高于", text(about, R.id.shop_detail_TextView_describe_txt));
        assertEquals("与同行业相比：低于", text(about, R.id.shop_detail_TextView_speed_txt));
        // The expected opening time comes from the app's own CommonUtils formatting of the stored
        // epoch seconds, so the check holds in whatever time zone the test runs.
        assertEquals(CommonUtils.getStrTime("1388534400", "yyyy-MM-dd HH:mm:ss"), text(about, R.id.shop_detail_TextView_open));
        assertEquals("广东 深圳市 南山区 科技园南路18号", text(about, R.id.shop_detail_TextView_address));
    }

    @Test
    public void storeFavouriteLoggedOutShowsTheServersError() {
        MenberUtils.init().clearMemberInfo();
        GoodsDetailEntity.StoreInfo store = new GoodsDetailEntity.StoreInfo();
        store.setStore_id("3");
        // Built directly with a StoreInfo carrying only the store id; the name it waits for must
        // therefore come from the server reply.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("storeInfo", store)).setup().get();
        waitFor(() -> text(shop, R.id.shop_TextView_name).equals("零食小铺"));
        tap(shop, R.id.shop_ImageView_collection_shop);
        assertTrue(alertMessage().contains("请登录"));
    }

    /**
     * Name of the goods that sorts first under by, with '|' appended so a prefix match cannot
     * accept a longer name that merely begins with it; an empty list throws NoSuchElementException
     * from get.
     */
    private static String first(List<JsonObject> goods, Comparator<JsonObject> by) {
        return goods.stream().min(by).get().get("goods_name").getAsString() + "|";
    }
}
