/*
 * Drives the goods page against the mock shop. The first test checks the loaded fields and
 * pictures, switches specs in the drawer, where each choice reloads the page as the goods matching
 * the chosen values, then checks the introduction tab's web page and the reviews tab with its
 * paging. The second checks the cart and favourite buttons logged out and then logged in, with a
 * default address and a browse record. The third checks the server's refusals: no stock, an
 * expired key and a goods that no longer exists. Helpers read the cart and browse records straight
 * from the shop data and fetch the introduction page over its URL.
 */
package com.meltavel.view.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.utils.MenberUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoodsDetailTest extends GoodsAppTest {

    @Test
    public void detailShowsTheGoodsItsSpecsPageAndReviews() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, "goods_id", "101");
        waitFor(() -> text(detail, R.id.goods_content_TextView_name).equals("纯棉圆领T恤 红色 S"));
        assertEquals("￥59.00", text(detail, R.id.goods_content_TextView_prices));
        assertEquals("优品服饰旗舰店", text(detail, R.id.store_name));
        assertEquals("红色 S", text(detail, R.id.goods_content_TextView_type));
        // all three pictures of "a,b,c", the last one too
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.goods_content_ViewPager_pag)).getAdapter().getCount());

        // the spec row opens the drawer; 蓝色 reloads as the blue S, then M as the blue M (value ids 1, 2, 11, 12);
        // with the red S gone, S keeps the red M
        mall.list("goods").remove(mall.find("goods", "goods_id", "101"));
        tap(detail, R.id.goods_content_RelativeLayout_type);
        chooseSpec(detail, "蓝色");
        waitFor(() -> text(detail, R.id.goods_content_TextView_name).equals("纯棉圆领T恤 蓝色 S"));
        // The drawer's price follows the reloaded blue S.
        assertEquals("￥63.00", text(detail, R.id.goods_detail_right_TextView_prices));
        chooseSpec(detail, "M");
        waitFor(() -> text(detail, R.id.goods_content_TextView_name).equals("纯棉圆领T恤 蓝色 M"));
        chooseSpec(detail, "红色");
        waitFor(() -> text(detail, R.id.goods_content_TextView_name).equals("纯棉圆领T恤 红色 M"));
        chooseSpec(detail, "S");
        // Choosing S with red finds no red S, so the page stays on 102; its id and single-goods
        // order list are read from the screen's fields.
        assertEquals("102", detail.goods_id);
        assertEquals(1, detail.mOrderConfirmGoodsListEntity.getGoodsList().size());

        ((ViewGroup) detail.findViewById(R.id.goodsDetail_TopIndicator)).getChildAt(1).performClick();
        waitFor(() -> detail.findViewById(R.id.goods_introduction_ProgressWebView_web) != null);
        WebView page = (WebView) detail.findViewById(R.id.goods_introduction_ProgressWebView_web);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the current goods id, 102 after the spec changes.
        assertEquals("https://www.shop.example/wap/tmpl/product_info_app.html?goods_id=102", url);
        // The served page must describe that same goods.
        assertTrue(fetch(url).contains("纯棉圆领T恤 红色 M"));

        GoodsDetailActivity phone = open(GoodsDetailActivity.class, "goods_id", "401");
        ((ViewGroup) phone.findViewById(R.id.goodsDetail_TopIndicator)).getChildAt(2).performClick();
        waitFor(() -> phone.findViewById(R.id.goods_Comment_PullToRefreshGridView_gridView) != null);
        PullToRefreshGridView reviews = (PullToRefreshGridView) phone.findViewById(R.id.goods_Comment_PullToRefreshGridView_gridView);
        GridView grid = reviews.getRefreshableView();
        // The first page holds 10 reviews.
        waitFor(() -> rows(phone, grid).size() == 10);
        assertTrue(texts(rows(phone, grid).get(0)).startsWith("zhangsan|"));
        assertTrue(texts(rows(phone, grid).get(1)).startsWith("l*i|"));
        pull(reviews, PullToRefreshBase.Mode.PULL_FROM_END);
        // The pull for the next page must bring the list up to all of 401's reviews.
        waitFor(() -> rows(phone, grid).size() == mall.findAll("comments", "geval_goodsid", "401").size());
    }

    @Test
    public void cartFavouriteAndVisitFromTheGoodsPage() {
        // Logged out first, so the cart tap must be refused with a login prompt.
        MenberUtils.init().clearMemberInfo();
        GoodsDetailActivity out = open(GoodsDetailActivity.class, "goods_id", "201");
        waitFor(() -> text(out, R.id.goods_content_TextView_name).equals("商务长袖衬衫"));
        tap(out, R.id.goods_add_shopping_cart);
        assertEquals("请先登录", alertMessage());
        ShadowDialog.reset();

        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        mall.list("goods_favorites").removeAll(mall.findAll("goods_favorites", "member_id", "1"));
        JsonObject address = new JsonObject();
        // A default address for member 1, so the page shows its area; it is removed once shown, to
        // keep it out of other tests.
        address.addProperty("address_id", mall.newId());
        address.addProperty("member_id", "1");
        address.addProperty("area_info", "北京 北京市 朝阳区");
        address.addProperty("is_default", "1");
        mall.list("addresses").add(address);
        // The cart may already hold 201, so the check compares against this count plus one.
        int before = cartNum("201");
        GoodsDetailActivity in = open(GoodsDetailActivity.class, "goods_id", "201");
        waitFor(() -> text(in, R.id.goods_detail_TextView_address).equals("北京 北京市 朝阳区"));
        mall.list("addresses").remove(address);
        // Opening the page logged in records a browse entry for 201.
        assertNotNull(browse("201"));

        tap(in, R.id.goods_add_shopping_cart);
        assertEquals("已成功加入购物车", alertMessage());
        assertEquals(before + 1, cartNum("201"));
        ShadowDialog.reset();
        tap(in, R.id.Goods_Detail_LinearLayout_collection);
        assertEquals("收藏商品成功", alertMessage());
        assertEquals(1, mall.findAll("goods_favorites", "member_id", "1").size());
        ShadowDialog.reset();
        // A second favourite tap is refused and the count stays at 1.
        tap(in, R.id.Goods_Detail_LinearLayout_collection);
        assertEquals("您已经收藏了该商品", alertMessage());
        assertEquals(1, mall.findAll("goods_favorites", "member_id", "1").size());
    }

    @Test
    public void refusedCartAddShowsTheServersReason() {
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        GoodsDetailActivity soldOut = open(GoodsDetailActivity.class, "goods_id", "604");
        waitFor(() -> text(soldOut, R.id.goods_content_TextView_name).equals("坚果礼盒 限量版"));
        // a second goods page, its specs without pictures, leaves this one on its own goods
        mall.list("spec_values").forEach(v -> v.remove("image"));
        GoodsDetailActivity other = open(GoodsDetailActivity.class, "goods_id", "103");
        waitFor(() -> text(other, R.id.goods_content_TextView_name).equals("纯棉圆领T恤 蓝色 S"));
        // The cart button in the drawer of the first page, still showing goods 604.
        tap(soldOut, R.id.goods_detail_right_LinearLayout_cart);
        assertEquals("库存不足", alertMessage());
        // No cart line for 604 means 0.
        assertEquals(0, cartNum("604"));

        ShadowDialog.reset();
        // The server refuses an expired key, and its message is shown.
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        tap(soldOut, R.id.goods_add_shopping_cart);
        assertEquals("请登录", alertMessage());

        // a goods the shop no longer has: its error reply leaves the page empty
        GoodsDetailActivity gone = open(GoodsDetailActivity.class, "goods_id", "999");
        // Once loading ends, the name field stays empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(gone, R.id.goods_content_TextView_name));
    }

    /**
     * Child 0 of each drawer row is skipped and the rest are value texts; the first exact match in
     * any row is clicked, and no match fails the test.
     */
    private static void chooseSpec(GoodsDetailActivity detail, String value) {
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.goods_detail_right_LinearLayout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) content.getChildAt(i);
            for (int j = 1; j < row.getChildCount(); j++) {
                if (((TextView) row.getChildAt(j)).getText().toString().equals(value)) {
                    row.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no spec value " + value);
    }

    /**
     * Parses goods_num from member 1's cart line for the goods, or returns 0 when there is no
     * line.
     */
    private int cartNum(String goodsId) {
        for (JsonObject line : mall.findAll("cart", "member_id", "1")) {
            if (line.get("goods_id").getAsString().equals(goodsId)) {
                return Integer.parseInt(line.get("goods_num").getAsString());
            }
        }
        return 0;
    }

    /**
     * Member 1's browse record for the goods, or null when it was never recorded.
     */
    private JsonObject browse(String goodsId) {
        for (JsonObject b : mall.findAll("browse", "member_id", "1")) {
            if (b.get("goods_id").getAsString().equals(goodsId)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Reads the whole response as UTF-8; an IOException becomes IllegalStateException so the test
     * fails.
     */
    private static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
