/*
 * Drives the hydro, power and gas payment screens end to end under Robolectric against the data in
 * mall. The flow is: pick a province and city, choose a project button, choose a payment unit and
 * a payment mode, then open the bill screen for an account. Every action that loads from the
 * server is followed by loaded(), which waits for the loading dialog to close before the next
 * assertion. Each chooser is built from the intent the main screen started, and choose() feeds its
 * result back, so the main screen sees the pick as it would after a real return.
 */
package com.meltavel.view.hydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltavel.view.AppTest;
import com.meltavel.view.R;
import com.meltavel.view.activity.hydropowecoal.CompanyChooseActivity;
import com.meltavel.view.activity.hydropowecoal.HydroPoweCoalActivity;
import com.meltavel.view.activity.hydropowecoal.HydroPoweCoalBillActivity;
import com.meltavel.view.activity.hydropowecoal.ModelChooseActivity;
import com.utils.MenberUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HydroPoweCoalTest extends AppTest {

    @Test
    public void picksCityProjectUnitAndModeThenChecksABill() {
        // Logs in a member with id "1" before the screen opens; the order check at the end expects
        // this id as its uid.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        HydroPoweCoalActivity a = Robolectric.buildActivity(HydroPoweCoalActivity.class).setup().get();
        loaded();
        assertEquals("广东省 广州市", text(a, R.id.hydropowecoal_TextView_city));

        // Dragging the province picker one row moves from the default province to the next one,
        // and the city and its projects reload, hence the wait that follows.
        drag(a, R.id.hydropowecoal_PickerView_province, 1);
        loaded();
        assertEquals("浙江省 杭州市", text(a, R.id.hydropowecoal_TextView_city));
        drag(a, R.id.hydropowecoal_PickerView_city, 1);
        loaded();
        // 宁波：水费、燃气费和一个不认识的项目，没有电费
        assertEquals("浙江省 宁波市", text(a, R.id.hydropowecoal_TextView_city));
        assertFalse(shown(a, R.id.hydropowecoal_LinearLayout_electric));
        assertTrue(shown(a, R.id.hydropowecoal_LinearLayout_water));
        assertTrue(shown(a, R.id.hydropowecoal_LinearLayout_gas));

        // Tapping a project loads its units and modes and fills in a default unit and mode, as the
        // two following assertions show.
        tap(a, R.id.hydropowecoal_LinearLayout_gas);
        loaded();
        assertEquals("户号缴费", text(a, R.id.hydropowecoal_TextView_mode));
        assertEquals("宁波兴光燃气", text(a, R.id.hydropowecoal_TextView_company));

        tap(a, R.id.hydropowecoal_TextView_company);
        // The unit chooser must list two units, and picking row 1 replaces the unit; a load
        // follows, hence loaded() before the mode is chosen.
        Activity units = choose(a, CompanyChooseActivity.class, 2, 1);
        assertEquals("宁波华润燃气", text(a, R.id.hydropowecoal_TextView_company));
        loaded();
        tap(a, R.id.hydropowecoal_TextView_mode);
        choose(a, ModelChooseActivity.class, 2, 1);
        assertEquals("条形码缴费", text(a, R.id.hydropowecoal_TextView_mode));
        // The unit chooser returned by the earlier choose() has finished after handing its pick
        // back.
        assertTrue(units.isFinishing());

        ((EditText) a.findViewById(R.id.hydropowecoal_EditText_code)).setText("880012");
        tap(a, R.id.hydropowecoal_Button_input);
        Intent bills = started(a);
        assertEquals(HydroPoweCoalBillActivity.class.getName(), bills.getComponent().getClassName());
        HydroPoweCoalBillActivity b = Robolectric.buildActivity(HydroPoweCoalBillActivity.class, bills).setup().get();
        GridView grid = b.findViewById(R.id.hydropowecoal_GridViewWithHeaderAndFooter_acountList);
        // Bills arrive asynchronously, so the test waits for the grid to lay out its two rows
        // rather than for the dialog.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("880012", text(b, R.id.hydropowecoal_TextView_acount));
        assertEquals("￥86.50", ((TextView) grid.getChildAt(0).findViewById(R.id.bill_detail_TextView_money)).getText().toString());
        assertEquals("2015-06", ((TextView) grid.getChildAt(1).findViewById(R.id.bill_detail_TextView_time)).getText().toString());

        // Tapping the second bill sends an order check; the test polls mall until a record with
        // the expected orderVerify value appears, then checks it carries the logged-in uid and the
        // typed account.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> mall.find("hydroChecks", "orderVerify", "c388001272.302015-06") != null);
        JsonObject check = mall.find("hydroChecks", "orderVerify", "c388001272.302015-06");
        assertEquals("1", check.get("uid").getAsString());
        assertEquals("880012", check.get("account").getAsString());

        // 没有未缴账单的账号
        bills.putExtra("account", "880099");
        HydroPoweCoalBillActivity empty = Robolectric.buildActivity(HydroPoweCoalBillActivity.class, bills).setup().get();
        loaded();
        assertEquals("880099", text(empty, R.id.hydropowecoal_TextView_acount));
        assertEquals(0, ((GridView) empty.findViewById(R.id.hydropowecoal_GridViewWithHeaderAndFooter_acountList)).getAdapter().getCount());
        // 账单查询的回答不是JSON（错误页）
        mall.route("Ofsdm/Balance", req -> "<html>502 Bad Gateway</html>");
        HydroPoweCoalBillActivity failed = Robolectric.buildActivity(HydroPoweCoalBillActivity.class, bills).setup().get();
        loaded();
        assertEquals(0, ((GridView) failed.findViewById(R.id.hydropowecoal_GridViewWithHeaderAndFooter_acountList)).getAdapter().getCount());
    }

    @Test
    public void aProjectWithoutUnitsOrAUnitWithoutModesShowsNoneAndNoBills() {
        // 广州：电费没有缴费单位，自来水公司没有缴费方式
        mall.list("hydroUnits").remove(mall.find("hydroUnits", "payUnitId", "u4401e"));
        mall.list("hydroModes").remove(mall.find("hydroModes", "payUnitId", "u4401w"));
        HydroPoweCoalActivity a = Robolectric.buildActivity(HydroPoweCoalActivity.class).setup().get();
        loaded();
        tap(a, R.id.hydropowecoal_LinearLayout_water);
        loaded();
        assertEquals("广州自来水公司", text(a, R.id.hydropowecoal_TextView_company));
        // With no modes the mode text stays empty, yet the input button still starts the bill
        // screen, which then shows no bills.
        assertEquals("", text(a, R.id.hydropowecoal_TextView_mode));
        tap(a, R.id.hydropowecoal_Button_input);
        HydroPoweCoalBillActivity b = Robolectric.buildActivity(HydroPoweCoalBillActivity.class, started(a)).setup().get();
        loaded();
        assertEquals(0, ((GridView) b.findViewById(R.id.hydropowecoal_GridViewWithHeaderAndFooter_acountList)).getAdapter().getCount());
        // Switching to a project without units clears the unit text instead of keeping the water
        // unit.
        tap(a, R.id.hydropowecoal_LinearLayout_electric);
        loaded();
        assertEquals("", text(a, R.id.hydropowecoal_TextView_company));
    }

    @Test
    public void projectButtonsFollowTheCitysProjects() {
        HydroPoweCoalActivity a = Robolectric.buildActivity(HydroPoweCoalActivity.class).setup().get();
        loaded();
        assertTrue(shown(a, R.id.hydropowecoal_LinearLayout_water) && shown(a, R.id.hydropowecoal_LinearLayout_electric)
                && shown(a, R.id.hydropowecoal_LinearLayout_gas));
        // 未选缴费项目时，单位和方式的选择列表为空
        tap(a, R.id.hydropowecoal_TextView_company);
        // A negative position makes choose() only check the row count and return, so no result
        // goes back and the main screen is unchanged.
        choose(a, CompanyChooseActivity.class, 0, -1);
        tap(a, R.id.hydropowecoal_TextView_mode);
        choose(a, ModelChooseActivity.class, 0, -1);

        tap(a, R.id.hydropowecoal_LinearLayout_water);
        TextView water = a.findViewById(R.id.hydropowecoal_TextView_water);
        // The selected project's label turns white on the tap, before the load finishes; the test
        // keeps the view to check later that the colour is reset.
        assertEquals(Color.WHITE, water.getCurrentTextColor());
        loaded();
        assertEquals("广州自来水公司", text(a, R.id.hydropowecoal_TextView_company));

        // 佛山没有缴费项目，服务器以status拒绝：三个按钮都隐藏，选中的按钮恢复原样
        drag(a, R.id.hydropowecoal_PickerView_city, 1);
        loaded();
        assertFalse(shown(a, R.id.hydropowecoal_LinearLayout_water) || shown(a, R.id.hydropowecoal_LinearLayout_electric)
                || shown(a, R.id.hydropowecoal_LinearLayout_gas));
        assertEquals("广东省 佛山市", text(a, R.id.hydropowecoal_TextView_city));
        // The same label kept from before the city change, now back in the unselected colour
        // 0xff333333.
        assertEquals(0xff333333, water.getCurrentTextColor());
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the loading dialog has closed. */
    private static void loaded() {
        // Takes the most recent dialog of any kind, so it must follow an action that shows the
        // loading dialog; it polls until that dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Drags the picker up by the given number of rows, as a finger does. */
    private static void drag(Activity a, int id, int rows) {
        View picker = a.findViewById(id);
        // Treats one row as 36 dp; at density 1 a one-row drag moves the finger from the picker's
        // middle up by 36 px, and at density 2 by 72 px.
        float row = 36 * a.getResources().getDisplayMetrics().density;
        float y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 50 ms apart at x 10; moving up, toward smaller y, scrolls to
        // the following rows, as the province and city steps show.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /** Opens the chooser the screen started, checks its list, taps a row (if any) and hands its result back. */
    private static Activity choose(Activity a, Class<? extends Activity> chooser, int rows, int position) {
        // The started intent must target the expected chooser, and the chooser is built from that
        // same intent so it sees the same extras.
        Intent intent = started(a);
        assertEquals(chooser.getName(), intent.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(chooser, intent).setup().get();
        ListView list = c.findViewById(R.id.company_choose_list);
        assertEquals(rows, list.getAdapter().getCount());
        if (position < 0) {
            return c;
        }
        // Clicking the row must finish the chooser; its result code and intent are then delivered
        // to the main screen against the original intent, as a real return would.
        shadowOf(list).performItemClick(position);
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The main screen stays open after receiving the pick.
        assertFalse(a.isFinishing());
        return c;
    }
}
