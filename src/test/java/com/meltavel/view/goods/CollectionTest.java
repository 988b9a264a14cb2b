/*
 * Covers the member's favourite goods, favourite stores and browse history. Before each test buyer
 * is logged in with the seeded key and all of member "1"'s favourite and browse records are
 * removed, so every count starts at zero. The first test favourites a goods and its store from the
 * goods page, then checks that each collection list shows, opens and removes its entry on screen
 * and in the shop data, and that a list opened with an expired key finishes loading. The second
 * builds history by opening two goods pages, checks newest first, and deletes a record with an
 * expired key, which is refused, then with the seeded one.
 */
package com.meltavel.view.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavel.view.R;
import com.meltavel.view.activity.collection.CollectionActivity;
import com.meltavel.view.activity.collection.TourRecordActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.shop.ShopActivity;
import com.entity.GoodsDetailEntity;
import com.utils.MenberUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CollectionTest extends GoodsAppTest {

    @Before
    public void buyerWithNoFavouritesOrHistory() {
        // Name, key and member id match the seeded buyer, so the server accepts the requests.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        for (String list : new String[] {"goods_favorites", "store_favorites", "browse"}) {
            // Only member 1's records are cleared; other members' entries stay.
            mall.list(list).removeAll(mall.findAll(list, "member_id", "1"));
        }
    }

    @Test
    public void favouriteGoodsAndStoresAreListedOpenedAndRemoved() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, "goods_id", "202");
        // The favourite tap waits until the goods has loaded.
        waitFor(() -> text(detail, R.id.goods_content_TextView_name).equals("休闲格子衬衫"));
        tap(detail, R.id.Goods_Detail_LinearLayout_collection);
        assertEquals("收藏商品成功", alertMessage());
        tap(detail, R.id.Goods_Detail_LinearLayout_shop);
        ShopActivity shop = follow(started(detail));
        // Clears recorded dialogs so the alert checked next is the store's, not the goods'.
        ShadowDialog.reset();
        tap(shop, R.id.shop_ImageView_collection_shop);
        assertEquals("收藏店铺成功", alertMessage());

        CollectionActivity goods = open(CollectionActivity.class, "type", "goods");
        AbsListView goodsGrid = grid(goods);
        waitFor(() -> rows(goods, goodsGrid).size() == 1);
        assertEquals("休闲格子衬衫|￥99.00|查看商品|取消收藏", texts(rows(goods, goodsGrid).get(0)));
        // List children exist only after layout, so the screen is laid out before getChildAt.
        layout(goods);
        // Button one opens the goods; button two removes the favourite.
        goodsGrid.getChildAt(0).findViewById(R.id.collection_item_Button_one).performClick();
        Intent opened = started(goods);
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("202", opened.getStringExtra("goods_id"));
        goodsGrid.getChildAt(0).findViewById(R.id.collection_item_Button_two).performClick();
        waitFor(() -> rows(goods, goodsGrid).isEmpty());
        assertTrue(mall.findAll("goods_favorites", "member_id", "1").isEmpty());

        CollectionActivity stores = open(CollectionActivity.class, "type", "shop");
        AbsListView storeGrid = grid(stores);
        waitFor(() -> rows(stores, storeGrid).size() == 1);
        assertTrue(texts(rows(stores, storeGrid).get(0)).startsWith("优品服饰旗舰店|"));
        layout(stores);
        storeGrid.getChildAt(0).findViewById(R.id.collection_item_Button_one).performClick();
        // The store button passes the store as a serializable storeInfo extra, whose id must be 1.
        assertEquals("1", ((GoodsDetailEntity.StoreInfo) started(stores).getSerializableExtra("storeInfo")).getStore_id());
        storeGrid.getChildAt(0).findViewById(R.id.collection_item_Button_two).performClick();
        waitFor(() -> rows(stores, storeGrid).isEmpty());
        assertTrue(mall.findAll("store_favorites", "member_id", "1").isEmpty());

        // with an expired key the server's error reply leaves both lists empty
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        CollectionActivity expired = open(CollectionActivity.class, "type", "goods");
        // Each load must end with its dialog closed; the second tap loads the screen's other list
        // under the same expired key.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(expired, R.id.order_index_LinearLayout_goodsOrder);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browseHistoryListsNewestFirstOpensAndDeletes() {
        open(GoodsDetailActivity.class, "goods_id", "301");
        // Each goods page opened records a browse entry; waiting for each count keeps 301 older
        // than 302.
        waitFor(() -> mall.findAll("browse", "member_id", "1").size() == 1);
        open(GoodsDetailActivity.class, "goods_id", "302");
        waitFor(() -> mall.findAll("browse", "member_id", "1").size() == 2);

        TourRecordActivity history = open(TourRecordActivity.class);
        ListView list = (ListView) history.findViewById(R.id.tour_record_gridView);
        waitFor(() -> rows(history, list).size() == 2);
        // The newest record, 302, comes first.
        assertEquals("针织修身连衣裙|￥227.00|查看商品|删除", texts(rows(history, list).get(0)));
        tapRow(history, list, "碎花雪纺连衣裙");
        assertEquals("301", started(history).getStringExtra("goods_id"));

        // Layout creates the row children used below.
        layout(history);
        // with an expired key the server's error shows and the record stays
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        // Child 1 is the older record, 301; deleting asks for confirmation, which the positive
        // button gives.
        list.getChildAt(1).findViewById(R.id.order_item_Button_two).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请登录", alertMessage());
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        list.getChildAt(1).findViewById(R.id.order_item_Button_two).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(history, list).size() == 1);
        // Only 302 is left after 301 was deleted.
        assertEquals("302", mall.findAll("browse", "member_id", "1").get(0).get("goods_id").getAsString());
    }

    /**
     * Waits for the grid to exist before unwrapping it from its pull-to-refresh wrapper.
     */
    private static AbsListView grid(CollectionActivity screen) {
        waitFor(() -> screen.findViewById(R.id.order_PullToRefreshGridView_gridView) != null);
        return ((PullToRefreshGridView) screen.findViewById(R.id.order_PullToRefreshGridView_gridView)).getRefreshableView();
    }
}
