/*
 * Checks that each row of the assets list opens the assets page titled for that row, with the
 * row's name as its tip and an amount of 0元.
 */
package com.meltavel.view.member;

import static org.junit.Assert.assertEquals;

import com.meltavel.view.R;
import com.meltavel.view.activity.assets.AssetsListActivity;
import com.meltavel.view.activity.assets.MyAssetsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AssetsTest extends MemberTest {

    @Test
    public void eachAssetOpensItsPage() {
        AssetsListActivity list = Robolectric.setupActivity(AssetsListActivity.class);
        assertEquals("我的资产", text(list, R.id.title_TextView_title));
        int[] rows = {R.id.assets_LinearLayout_balance, R.id.assets_LinearLayout_gift, R.id.assets_LinearLayout_coupons};
        String[] titles = {"余额", "礼品卡", "优惠券"};
        // rows and titles run in parallel, so row i must open a page titled titles[i]; each pass
        // reads the screen its own tap just started.
        for (int i = 0; i < rows.length; i++) {
            tap(list, rows[i]);
            MyAssetsActivity page = open(MyAssetsActivity.class, started(list));
            assertEquals(titles[i], text(page, R.id.title_TextView_title));
            assertEquals(titles[i], text(page, R.id.myassets_TextView_tip));
            assertEquals("0元", text(page, R.id.myassets_TextView_money));
        }
    }
}
