/*
 * Drives the game top-up from an empty form to a built order. Buy is pressed after each missing
 * field, and the alerts must come in the order name, type, account. Each chooser is its own
 * activity, and answer() hands its result back by hand. The game is picked by touching the letter
 * side bar, the product from the server's list for that game, and the quantity from a dialog of
 * buttons. The payment screen must then carry the chosen values. After the Alipay tap the server
 * must hold the recharge order with the summed money, even though the payment comes back failed.
 */
package com.meltavel.view.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meltavel.view.R;
import com.meltavel.view.activity.PaymentMenthodActivity;
import com.meltavel.view.activity.game.GameNameChooseActivity;
import com.meltavel.view.activity.game.GameRechargeActivity;
import com.meltavel.view.activity.game.GameTypeActivity;
import com.meltavel.view.activity.order.OrderResultOkActivity;
import com.utils.MenberUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GameTopUpTest extends RechargeTest {

    @Test
    public void gameTopUpPicksGameProductAndQuantityThenPays() {
        GameRechargeActivity game = Robolectric.setupActivity(GameRechargeActivity.class);
        tap(game, R.id.game_free_Button_buy);
        assertEquals("游戏名称不能为空", alertMessage());
        alert().dismiss();

        tap(game, R.id.game_LinearLayout_name);
        GameNameChooseActivity names = next(game, GameNameChooseActivity.class);
        ListView list = names.findViewById(R.id.game_recharge_ListView_name);
        // The list gets its adapter only once the game names have arrived, so reading rows before
        // then would see nothing.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("穿越火线", "大话西游", "梦幻西游", "魔兽世界", "QQ飞车", "王者荣耀", "英雄联盟"), tall(rows(names, list)).stream().map(row -> texts(row)).toList());
        // the side bar's W jumps to the first game under W
        View sideBar = names.findViewById(R.id.game_recharge_SideBar_letter);
        long now = SystemClock.uptimeMillis();
        // The touch lands in the middle of slot 22 (counting from 0) of 27 equal slots down the
        // bar, that is 22.5/27 of its height, which the test takes to be W.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 22.5f / 27, 0));
        // Runs whatever the touch queued on the main looper before the list's selection is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 5 is 王者荣耀, the first of the seven names that falls under W; 英雄联盟 at 6 falls
        // under Y.
        assertEquals(5, list.getSelectedItemPosition());
        // Clicking position 5 with id 5 and no row view picks the game the side bar selected.
        list.performItemClick(null, 5, 5);
        // Robolectric does not carry setResult between activities built apart, so without this
        // hand-off the name label would stay empty.
        answer(names, game);
        assertEquals("王者荣耀", text(game, R.id.game_TextView_name));

        tap(game, R.id.game_free_Button_buy);
        assertEquals("游戏类型不能为空", alertMessage());
        alert().dismiss();
        tap(game, R.id.game_LinearLayout_type_name);
        GameTypeActivity types = next(game, GameTypeActivity.class);
        ListView typeList = types.findViewById(R.id.game_type_ListView_list);
        // Waits for the two products the server lists for this game; getAdapter() is dereferenced
        // at once, so this list must have an adapter from the start.
        waitFor(() -> typeList.getAdapter().getCount() == 2);
        assertEquals(List.of("王者荣耀 60点券  ￥6.00", "王者荣耀 300点券  ￥29.50"), tall(rows(types, typeList)).stream().map(row -> texts(row)).toList());
        typeList.performItemClick(null, 0, 0);
        answer(types, game);
        assertEquals("王者荣耀 60点券", text(game, R.id.game_TextView_type_name));

        tap(game, R.id.game_free_Button_buy);
        assertEquals("游戏账号不能为空", alertMessage());
        alert().dismiss();
        type(game, R.id.game_EditText_acount, "wz10086");
        tap(game, R.id.game_LinearLayout_num);
        // The quantity picker is the latest dialog, and its "20份" button is found by label
        // anywhere in the dialog's view tree.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20份").performClick();
        assertEquals("20份", text(game, R.id.game_TextView_num));
        tap(game, R.id.game_free_Button_buy);

        PaymentMenthodActivity pay = next(game, PaymentMenthodActivity.class);
        assertEquals("王者荣耀 60点券", text(pay, R.id.payment_menthod_TextView_phoneNum_gameName));
        assertEquals("wz10086", text(pay, R.id.payment_menthod_TextView_money_oilNum_gameNum));
        assertEquals("20份", text(pay, R.id.payment_menthod_TextView_belong_name_gameCount));
        // 20 units of the ￥6.00 product give 120.0 on screen.
        assertEquals("120.0", text(pay, R.id.payment_menthod_TextView_pay_money));
        tap(pay, R.id.pay_type_LinearLayout_zhifu);

        OrderResultOkActivity result = next(pay, OrderResultOkActivity.class);
        // The payment comes back failed, yet the order already exists on the server, as the lookup
        // below shows.
        assertEquals("支付失败", text(result, R.id.order_result_TextView_state));
        assertEquals("120.0", text(result, R.id.order_result_TextView_orderMoney));
        JsonObject order = order(MenberUtils.init().getPay_Sn());
        assertEquals("王者荣耀 60点券", order.get("name").getAsString());
        assertEquals("wz10086", order.get("num").getAsString());
        // The server keeps the amount with two decimals, 120.00, where the screens show 120.0.
        assertEquals("120.00", order.get("money").getAsString());
    }

    /** Hands the finished chooser's result back to the screen that asked for it. */
    private static void answer(Activity chooser, Activity asker) {
        shadowOf(asker).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The rows, each keeping the layout's 48dp height. */
    private static List<View> tall(List<View> rows) {
        for (View row : rows) {
            // 48dp in pixels, rounded: at density 1.5 that is 72, and at 2.0 it is 96.
            assertEquals(Math.round(48 * row.getResources().getDisplayMetrics().density), row.getHeight());
        }
        // Returns the same list so the check chains straight into the stream of row texts.
        return rows;
    }

    /**
     * Searches depth first from v and returns the first Button whose text equals label, or null
     * when none does.
     */
    private static Button button(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
            return (Button) v;
        }
        // Only a ViewGroup has children to search; any other non-matching view ends this branch.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
