/*
 * Walks the catalogue screens against the mock shop's data. The top list loads until it holds
 * every class whose parent is "0"; a class without children opens the goods list directly, while
 * one with children opens the second level, where a group expands into a grid of subclasses that
 * open their goods. The goods list test checks the default order and each sort button against the
 * shop's goods sorted the same way, then a failing next page that loads on the following pull,
 * then a search. The special page test checks a topic's title, its goods and opening one.
 */
package com.meltavel.view.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.ClassificationOneActivity;
import com.meltavel.view.activity.goods.ClassificationTwoActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.meltavel.view.activity.goods.GoodsSpecialActivity;

import java.util.Comparator;
import java.util.List;

import mall.routes.GoodsRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CatalogueTest extends GoodsAppTest {

    @Test
    public void categoriesOpenSubCategoriesAndTheLastLevelOpensItsGoods() {
        ClassificationOneActivity one = open(ClassificationOneActivity.class);
        ListView top = ((PullToRefreshListView) one.findViewById(R.id.classificationOne_ListView_classList)).getRefreshableView();
        // The row count must equal the number of top-level classes in the shop data.
        waitFor(() -> rows(one, top).size() == mall.findAll("goods_class", "gc_parent_id", "0").size());
        assertEquals("数码|手机/电脑", texts(rows(one, top).get(0)));

        tapRow(one, top, "食品");
        Intent leaf = started(one);
        assertEquals(GoodsListActivity.class.getName(), leaf.getComponent().getClassName());
        // Tapping 食品 sends its class id straight to the goods list, with no second level.
        assertEquals("3", leaf.getStringExtra("gc_id"));

        tapRow(one, top, "数码");
        ClassificationTwoActivity two = follow(started(one));
        assertEquals("数码", text(two, R.id.title_TextView_title));
        ExpandableListView groups = (ExpandableListView) two.findViewById(R.id.classification_two_ExpandableListView_classList);
        waitFor(() -> rows(two, groups).size() == 2);
        tapRow(two, groups, "手机");
        // The child grid exists only once the group has expanded, so the null check comes first.
        waitFor(() -> two.findViewById(R.id.gvChild) != null && rows(two, (GridView) two.findViewById(R.id.gvChild)).size() == 2);
        GridView cells = (GridView) two.findViewById(R.id.gvChild);
        assertEquals("老人手机|112", texts(rows(two, cells).get(1)));
        tapRow(two, cells, "老人手机");
        assertEquals("112", started(two).getStringExtra("gc_id"));
    }

    @Test
    public void goodsListSortsPagesAndSearches() {
        GoodsListActivity list = open(GoodsListActivity.class, "gc_id", "111");
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lvGoods);
        List<JsonObject> phones = mall.findAll("goods", "gc_id", "111");
        // The first page holds 15 rows, fewer than all phones, which leaves the later pull
        // something to load.
        waitFor(() -> rows(list, lv.getRefreshableView()).size() == 15);
        // The default order puts the highest goods_id first; name appends "|" so the prefix check
        // ends exactly at the name.
        assertTrue(texts(rows(list, lv.getRefreshableView()).get(0)).startsWith(name(phones, Comparator.comparingInt(g -> -g.get("goods_id").getAsInt()))));

        // The first price tap sorts high to low and the second low to high, where the cheapest
        // shows ￥699.00.
        tap(list, R.id.goods_List_LinearLayout_price);
        waitFor(() -> firstRow(list, lv.getRefreshableView()).startsWith(name(phones, Comparator.comparingDouble(g -> -g.get("goods_price").getAsDouble()))));
        tap(list, R.id.goods_List_LinearLayout_price);
        waitFor(() -> firstRow(list, lv.getRefreshableView()).startsWith(name(phones, Comparator.comparingDouble(g -> g.get("goods_price").getAsDouble()))));
        assertTrue(texts(rows(list, lv.getRefreshableView()).get(0)).contains("￥699.00"));
        tap(list, R.id.goods_List_LinearLayout_num);
        // Sales sort with the most sold first.
        waitFor(() -> firstRow(list, lv.getRefreshableView()).startsWith(name(phones, Comparator.comparingInt(g -> -g.get("goods_salenum").getAsInt()))));
        // Click sort with the most clicked first, again as a first page of 15.
        tap(list, R.id.goods_List_LinearLayout_people);
        waitFor(() -> rows(list, lv.getRefreshableView()).size() == 15
                && firstRow(list, lv.getRefreshableView()).startsWith(name(phones, Comparator.comparingInt(g -> -g.get("goods_click").getAsInt()))));

        // a next page that fails (the server answers 500) is asked again by the next pull
        mall.route("goods/goods_list", req -> {
            throw new IllegalStateException("数据库不可用");
        });
        // With the failing route the pull ends once the loading dialog closes, and the list keeps
        // its rows.
        pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Real routes back; the next pull must fetch the failed page again, so the list then holds
        // every phone.
        GoodsRoutes.register(mall);
        pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(list, lv.getRefreshableView()).size() == phones.size());

        ((android.widget.EditText) list.findViewById(R.id.goods_list_EditText_txtSearch)).setText("T恤");
        tap(list, R.id.goods_list_ImageButton_bntSearch);
        // Four goods match the search, and every row must begin with that name.
        waitFor(() -> rows(list, lv.getRefreshableView()).size() == 4);
        for (View row : rows(list, lv.getRefreshableView())) {
            assertTrue(texts(row), texts(row).startsWith("纯棉圆领T恤"));
        }
        tapRow(list, lv.getRefreshableView(), "纯棉圆领T恤 蓝色 M");
        // The row's tap passes its goods id to the detail screen.
        assertEquals("104", started(list).getStringExtra("goods_id"));
    }

    @Test
    public void specialPageShowsItsGoodsAndOpensOne() {
        GoodsSpecialActivity special = open(GoodsSpecialActivity.class, "specialId", "1");
        GridView grid = (GridView) special.findViewById(R.id.goods_special_ReheightGridView_goods);
        waitFor(() -> text(special, R.id.title_TextView_title).equals("夏季服饰专场") && rows(special, grid).size() == 4);
        assertEquals("碎花雪纺连衣裙|159.00|立即购买", texts(rows(special, grid).get(2)));
        tapRow(special, grid, "碎花雪纺连衣裙");
        Intent detail = started(special);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("goods_id"));
    }

    /**
     * Picks the goods that sorts first under the comparator; comparators negate the field for
     * descending order, so with prices 699 and 999, comparingDouble of minus price picks 999. An
     * empty list makes get throw.
     */
    private static String name(List<JsonObject> goods, Comparator<JsonObject> first) {
        return goods.stream().min(first).get().get("goods_name").getAsString() + "|";
    }
}
