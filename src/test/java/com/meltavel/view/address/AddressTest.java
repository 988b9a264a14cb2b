/*
 * Drives the address list and the add and edit address screens against the shared mall data that
 * the app's requests read and change. Before each test, member 1 is logged in and owns exactly two
 * addresses. Deep copies of the whole address list are saved first and put back after the test, so
 * no rows or edits carry over to other tests. Helpers open the list and wait for its loads, pick
 * areas from the picker dialog by their shown name, and press dialog buttons. Each test then
 * checks both what the screen shows and what the mall records now hold.
 */
package com.meltavel.view.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.AddressListEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavel.view.AppTest;
import com.meltavel.view.R;
import com.meltavel.view.activity.address.AddAdressActivity;
import com.meltavel.view.activity.address.AddressListActivity;
import com.utils.MenberUtils;

import java.util.ArrayList;
import java.util.List;

import mall.routes.AddressRoutes;

import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends AppTest {
    /**
     * Deep copies, so changes made to a record object during the test cannot reach the state that
     * restore() puts back.
     */
    private List<JsonObject> saved;

    /** The buyer holds two addresses: 1 (default) and 2. */
    @Before
    public void buyerWithTwoAddresses() {
        // The third argument "1" matches the member_id of the two seeded rows, so the list request
        // returns exactly them.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        List<JsonObject> list = mall.list("addresses");
        saved = new ArrayList<JsonObject>();
        for (JsonObject a : list) {
            saved.add(a.deepCopy());
        }
        // Removes any rows member 1 already had, so the list shows only addresses 1 and 2.
        list.removeAll(mall.findAll("addresses", "member_id", "1"));
        // Address 1 has is_default '1' and address 2 has '0'. The unquoted keys and single quotes
        // parse because Gson's JsonParser is lenient.
        list.add(JsonParser.parseString("{address_id:'1',member_id:'1',true_name:'张三',mob_phone:'13912345678',tel_phone:'',area_info:'北京 北京市 朝阳区',address:'建国路88号',city_id:'11',area_id:'112',is_default:'1',dlyp_id:'0'}").getAsJsonObject());
        list.add(JsonParser.parseString("{address_id:'2',member_id:'1',true_name:'李四',mob_phone:'13687654321',tel_phone:'',area_info:'广东 广州市 天河区',address:'天河路100号',city_id:'21',area_id:'211',is_default:'0',dlyp_id:'0'}").getAsJsonObject());
    }

    @After
    public void restore() {
        // Clears and refills the same list instance that mall.list returns instead of replacing
        // it, because the tests change that live list in place.
        mall.list("addresses").clear();
        mall.list("addresses").addAll(saved);
    }

    private static ActivityController<AddressListActivity> list(Intent intent) {
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, intent).setup();
        // the list loads in onCreate and again in onResume: wait for both answers
        waitFor(() -> HttpUtils.pending() == 0 && addresses(c.get()).size() == 2);
        // Runs the UI work that the answers posted, such as adapter refreshes, so the rows read
        // next are the final ones.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The address rows the list shows. */
    private static List<View> addresses(Activity a) {
        // The order of rows follows the order of the records: index 0 is address 1 (张三) and index
        // 1 is address 2 (李四), as the first test asserts.
        return rows(a, (GridView) a.findViewById(R.id.address_list_gridfooter));
    }

    private String stored(String id, String field) {
        JsonObject a = mall.find("addresses", "address_id", id);
        // Returns null when no record has that id, which the delete checks rely on. A record that
        // exists but lacks the field would throw instead.
        return a == null ? null : a.get(field).getAsString();
    }

    /** Taps a picker field, waits for the server's areas in the dialog and picks one by name. */
    private static void pickArea(Activity a, int field, String name) {
        pickArea(a, field, field, name);
    }

    /** The same, where the picked name shows in another field. */
    private static void pickArea(Activity a, int field, int shows, String name) {
        // Tapping the field opens a dialog whose list is filled from the server's answer, so it
        // starts empty.
        tap(a, field);
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_preview);
        // Waits until the adapter has items and every item has a laid-out child, so the loop below
        // sees each area through getChildAt.
        waitFor(() -> areas.getAdapter().getCount() > 0 && areas.getChildCount() == areas.getAdapter().getCount());
        for (int i = 0; i < areas.getChildCount(); i++) {
            if (((TextView) areas.getChildAt(i)).getText().toString().equals(name)) {
                // Passes the position i as both position and id, as a real tap on that row would.
                areas.performItemClick(areas.getChildAt(i), i, i);
                assertEquals(name, ((TextView) a.findViewById(shows)).getText().toString());
                return;
            }
        }
        // Fails the test when the dialog does not list the name, instead of going on with the old
        // field value.
        throw new AssertionError("no area " + name);
    }

    private static void confirm(AlertDialog dialog) {
        // Idles the looper after the click, so the request the positive button starts and its
        // posted callbacks get to run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSetsDefaultAndDeletesAfterConfirm() {
        AddressListActivity a = list(new Intent()).get();
        assertEquals("收货地址", ((TextView) a.findViewById(R.id.title_TextView_title)).getText().toString());
        assertEquals("张三", ((TextView) addresses(a).get(0).findViewById(R.id.address_item_TextView_name)).getText().toString());
        assertEquals("13687654321", ((TextView) addresses(a).get(1).findViewById(R.id.address_item_TextView_phone)).getText().toString());
        assertEquals("广东 广州市 天河区 天河路100号", ((TextView) addresses(a).get(1).findViewById(R.id.address_item_TextView_address)).getText().toString());
        // The checkbox shows the default flag, and address 1 starts as the default.
        assertTrue(((CheckBox) addresses(a).get(0).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());

        // without type=order a tap on an address chooses nothing
        click(addresses(a).get(0), R.id.address_item_LinearLayout_choose);
        assertFalse(a.isFinishing());

        // Checking another row sends a set-default request. The check only turns on after the
        // answer, so the next line waits for it.
        click(addresses(a).get(1), R.id.shopping_cart_goods_imageview_check);
        waitFor(() -> ((CheckBox) addresses(a).get(1).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());
        assertFalse(((CheckBox) addresses(a).get(0).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());
        // The stored flags move as well, so exactly one of the member's addresses is the default.
        assertEquals("1", stored("2", "is_default"));
        assertEquals("0", stored("1", "is_default"));

        // deleting the default asks first, then the one left becomes the default
        click(addresses(a).get(1), R.id.address_item_ImageView_delete);
        assertEquals("确定要删除吗？", alertMessage());
        // The delete request is only sent after the positive button of the confirm dialog is
        // pressed.
        confirm(alert());
        waitFor(() -> addresses(a).size() == 1 && ((CheckBox) addresses(a).get(0).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());
        // stored returns null here because address 2 is gone from the records.
        assertEquals(null, stored("2", "address_id"));
        assertEquals("1", stored("1", "is_default"));
    }

    @Test
    public void orderModeReturnsTheTappedAddress() {
        // With type=order, a tap on an address ends the list and returns that address instead of
        // doing nothing.
        AddressListActivity a = list(new Intent().putExtra("type", "order")).get();
        click(addresses(a).get(1), R.id.address_item_LinearLayout_choose);
        assertTrue(a.isFinishing());
        // The chosen address is returned with result code 1001 and travels as a serialized entity
        // under the "CheckBoxEntity" extra.
        assertEquals(1001, shadowOf(a).getResultCode());
        AddressListEntity.AddressDetailEntity chosen = (AddressListEntity.AddressDetailEntity) shadowOf(a).getResultIntent().getSerializableExtra("CheckBoxEntity");
        assertEquals("2", chosen.getAddress_id());
        assertEquals("李四", chosen.getTrue_name());
    }

    @Test
    public void addsAnAddressWithTheAreaPicker() {
        ActivityController<AddressListActivity> c = list(new Intent());
        tap(c.get(), R.id.address_list_TextView_add);
        // Robolectric records the intent the list started but does not launch the screen, so the
        // add screen is built from that recorded intent.
        AddAdressActivity add = Robolectric.buildActivity(AddAdressActivity.class, started(c.get())).setup().get();
        assertEquals("新增收货地址", ((TextView) add.findViewById(R.id.title_TextView_title)).getText().toString());
        type(add, R.id.add_address_EditText_name, "王小明");
        type(add, R.id.add_address_EditText_phone, "13511112222");
        pickArea(add, R.id.add_address_EditText_province, "广东");
        // Each level's list depends on the level picked before it, so province, city and district
        // must be picked in this order.
        pickArea(add, R.id.add_address_EditText_city, "深圳市");
        pickArea(add, R.id.add_address_EditText_area, "南山区");
        type(add, R.id.add_address_EditText_detail_address, "科技园1号");
        tap(add, R.id.add_address_Button_bnt);
        waitFor(add::isFinishing);

        JsonObject added = mall.find("addresses", "true_name", "王小明");
        assertEquals("广东 深圳市 南山区", added.get("area_info").getAsString());
        // city_id and area_id are the ids that the server's area lists give for the picked city
        // and district, not their names.
        assertEquals("22", added.get("city_id").getAsString());
        assertEquals("221", added.get("area_id").getAsString());
        assertEquals("科技园1号", added.get("address").getAsString());
        // member_id comes from the logged-in member, not from the form.
        assertEquals("1", added.get("member_id").getAsString());

        // back on the list, the new address is shown
        c.pause().resume();
        waitFor(() -> addresses(c.get()).size() == 3);
    }

    @Test
    public void editsAnAddress() {
        AddressListActivity a = list(new Intent()).get();
        // The manage icon of row 0 opens the edit screen for address 1, with its fields filled in
        // from that record.
        click(addresses(a).get(0), R.id.address_item_ImageView_manager);
        AddAdressActivity edit = Robolectric.buildActivity(AddAdressActivity.class, started(a)).setup().get();
        assertEquals("编辑收货地址", ((TextView) edit.findViewById(R.id.title_TextView_title)).getText().toString());
        assertEquals("张三", ((EditText) edit.findViewById(R.id.add_address_EditText_name)).getText().toString());
        assertEquals("北京市", ((TextView) edit.findViewById(R.id.add_address_EditText_city)).getText().toString());
        type(edit, R.id.add_address_EditText_phone, "13900001111");
        // Picking only the district keeps the province and city, so area_id changes from 112 to
        // 111 and only the last part of area_info changes.
        pickArea(edit, R.id.add_address_EditText_area, "东城区");
        tap(edit, R.id.add_address_Button_bnt);
        waitFor(edit::isFinishing);

        assertEquals("13900001111", stored("1", "mob_phone"));
        assertEquals("111", stored("1", "area_id"));
        assertEquals("北京 北京市 东城区", stored("1", "area_info"));
        assertEquals("张三", stored("1", "true_name"));

        // no province picked yet: the city field lists the provinces, and the one picked is the province
        click(addresses(a).get(1), R.id.address_item_ImageView_manager);
        // Address 2 is opened with open(), the shared helper used elsewhere to start a recorded
        // intent.
        AddAdressActivity other = open(AddAdressActivity.class, started(a));
        pickArea(other, R.id.add_address_EditText_city, R.id.add_address_EditText_province, "浙江");
        pickArea(other, R.id.add_address_EditText_city, "杭州市");
        pickArea(other, R.id.add_address_EditText_area, "西湖区");
        tap(other, R.id.add_address_Button_bnt);
        waitFor(other::isFinishing);
        // Picking 杭州市 replaces the city_id of address 2, which was 21 before.
        assertEquals("31", stored("2", "city_id"));
    }

    @Test
    public void refusedFormsShowTheScreensAlert() {
        // Built without an intent, so the screen is in add mode with empty fields.
        AddAdressActivity add = Robolectric.buildActivity(AddAdressActivity.class).setup().get();
        // The count is kept to prove at the end that none of the refused tries added a record.
        int before = mall.list("addresses").size();

        // a bad mobile number is refused before anything is sent
        type(add, R.id.add_address_EditText_name, "王小明");
        type(add, R.id.add_address_EditText_phone, "1351111");
        type(add, R.id.add_address_EditText_detail_address, "科技园1号");
        tap(add, R.id.add_address_Button_bnt);
        // Seven digits fail the screen's own mobile-number check, so no request is made.
        assertEquals("请输入正确的手机号码", alertMessage());
        alert().dismiss();

        // no area picked: the server's refusal is shown
        type(add, R.id.add_address_EditText_phone, "13511112222");
        // The client checks pass now, but no area has been picked, so the server refuses and its
        // message is shown.
        tap(add, R.id.add_address_Button_bnt);
        assertEquals("请选择所在地区", alertMessage());
        alert().dismiss();

        // an empty name
        pickArea(add, R.id.add_address_EditText_province, "浙江");
        pickArea(add, R.id.add_address_EditText_city, "杭州市");
        pickArea(add, R.id.add_address_EditText_area, "西湖区");
        // Clears the name after the areas are picked, so the name is the only field still wrong.
        type(add, R.id.add_address_EditText_name, "");
        tap(add, R.id.add_address_Button_bnt);
        assertEquals("收货人姓名不能为空", alertMessage());
        assertFalse(add.isFinishing());
        assertEquals(before, mall.list("addresses").size());
        alert().dismiss();

        // the login has expired: the area list's refusal is shown
        MenberUtils.init().clearMemberInfo();
        tap(add, R.id.add_address_EditText_province);
        // The area picker asks the server, and the server's refusal text is shown in the alert.
        assertEquals("请登录", alertMessage());
    }

    @Test
    public void serverRefusalsAndFailedRequestsAreShown() {
        AddressListActivity a = list(new Intent()).get();
        // the address has gone from the server meanwhile: setting it as default is refused
        mall.list("addresses").remove(mall.find("addresses", "address_id", "2"));
        // Address 2 still shows in the list, so the tap sends a request that the server refuses.
        click(addresses(a).get(1), R.id.shopping_cart_goods_imageview_check);
        assertEquals("设置默认地址失败", alertMessage());
        alert().dismiss();
        // After the refusal, the checkboxes return to their old state, and address 1 stays
        // checked.
        assertFalse(((CheckBox) addresses(a).get(1).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());
        assertTrue(((CheckBox) addresses(a).get(0).findViewById(R.id.shopping_cart_goods_imageview_check)).isChecked());

        // and deleting it shows the server's error, keeping the row
        click(addresses(a).get(1), R.id.address_item_ImageView_delete);
        confirm(alert());
        assertEquals("收货地址不存在", alertMessage());
        alert().dismiss();
        // The row stays because the list only changes after a successful delete.
        assertEquals(2, addresses(a).size());

        // a request that fails (the server answers 500) shows its message and deletes nothing
        mall.route("member_address/address_del", req -> {
            throw new IllegalStateException("数据库不可用");
        });
        try {
            click(addresses(a).get(0), R.id.address_item_ImageView_delete);
            confirm(alert());
            assertTrue(alertMessage().contains("数据库不可用"));
        } finally {
            // Registers the normal address routes again in finally, so later tests get the real
            // delete even if an assertion here fails.
            AddressRoutes.register(mall);
        }
        assertEquals(2, addresses(a).size());
        // The failed delete left address 1, and its default flag, untouched.
        assertEquals("1", stored("1", "is_default"));
    }
}
