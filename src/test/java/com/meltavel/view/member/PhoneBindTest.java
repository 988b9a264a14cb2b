/*
 * Tests binding and changing the member's phone number through account safety. Binding sends a
 * code to the typed number and accepts that code only for that number. Changing first sends a code
 * to the old number, and once that code is accepted it opens the bind screen for the new number.
 * The member record in mall shows where each code went and which number ends up bound.
 */
package com.meltavel.view.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.MenberAccountSafeActivity;
import com.meltavel.view.activity.phone.MobileBindActivity;
import com.meltavel.view.activity.phone.MobileBindChangeActivity;
import com.meltavel.view.activity.phone.MobileBindResultActivity;

import mall.routes.MemberRoutes;

import org.junit.Test;

public class PhoneBindTest extends MemberTest {
    static final int NUMBER = R.id.phone_bind_EditText_phoneNum;
    static final int CODE = R.id.phone_bind_EditText_verificationCode;
    static final int SEND = R.id.phone_bind_Button_input;
    static final int NEXT = R.id.phone_bind_Button_next;

    /** On the bind screen: sends a code to the number, types the code texted there and binds it. */
    private MobileBindResultActivity bind(MobileBindActivity screen, String number) {
        // The code goes to whatever number is in the field when send is tapped, so typing must
        // come first; auth_mobile confirms where it went.
        type(screen, NUMBER, number);
        tap(screen, SEND);
        waitFor(() -> countingDown(screen, SEND));
        assertEquals(number, field("auth_mobile"));
        type(screen, CODE, code());
        tap(screen, NEXT);
        waitFor(screen::isFinishing);
        return open(MobileBindResultActivity.class, started(screen));
    }

    @Test
    public void bindsANumberWithTheCodeTextedToIt() {
        logIn("402");
        MenberAccountSafeActivity safe = accountSafe();
        tap(safe, PHONE_ROW);
        MobileBindActivity screen = open(MobileBindActivity.class, started(safe));
        type(screen, NUMBER, "12345");
        tap(screen, SEND);
        // A malformed number is refused on the phone before any request, so no code appears in the
        // record.
        assertEquals("请输入正确的手机号码", readAlert());
        assertEquals("", code());

        MobileBindResultActivity result = bind(screen, "13700000402");
        assertEquals("13700000402", text(result, R.id.phone_bind_result_TextView_phoneNum));
        assertEquals("13700000402", field("member_mobile"));
        // both the result's change button and the account safety screen, which heard of it, now change the new number
        tap(result, R.id.phone_bind_Button_changeCode);
        tap(safe, PHONE_ROW);
        // Both started intents must point to the change screen and carry the newly bound number,
        // not the empty one the safety screen opened with.
        for (Intent change : new Intent[] {started(result), started(safe)}) {
            assertEquals(MobileBindChangeActivity.class.getName(), change.getComponent().getClassName());
            assertEquals("13700000402", change.getStringExtra("member_mobile"));
        }
    }

    @Test
    public void changesTheBoundNumberAfterTheOldNumbersCode() {
        logIn("403");
        MenberAccountSafeActivity safe = accountSafe();
        tap(safe, PHONE_ROW);
        MobileBindChangeActivity change = open(MobileBindChangeActivity.class, started(safe));
        assertEquals("13900000403", text(change, R.id.phone_bind_TextView_phoneNum));
        // The change screen sends a code to the old number on opening, without a tap.
        waitFor(() -> countingDown(change, SEND));
        assertEquals("13900000403", field("auth_mobile"));
        type(change, CODE, code());
        tap(change, NEXT);
        waitFor(change::isFinishing);

        // The change screen starts the bind screen only after the old number's code is accepted;
        // the new number then goes through the usual bind.
        MobileBindResultActivity result = bind(open(MobileBindActivity.class, started(change)), "13700000403");
        assertEquals("13700000403", text(result, R.id.phone_bind_result_TextView_phoneNum));
        assertEquals("13700000403", field("member_mobile"));
    }

    @Test
    public void refusesAnEmptyOrWrongCodeAndAStrangersNumber() {
        logIn("404");
        // Opened directly, with the old number as its only extra.
        MobileBindChangeActivity change = open(MobileBindChangeActivity.class, new Intent().putExtra("member_mobile", "13900000404"));
        waitFor(() -> countingDown(change, SEND));
        // An empty code is refused on the phone; appending a digit then gives a code the server
        // rejects.
        tap(change, NEXT);
        assertEquals("验证码不能为空", readAlert());
        type(change, CODE, code() + "9");
        tap(change, NEXT);
        assertEquals("验证码错误", readAlert());
        // replies without datas are shown, on both screens
        mall.route("member_security/auth", req -> new JsonObject());
        mall.route("member_security/send_modify_mobile", req -> new JsonObject());
        // The finally restores both routes so the stubs cannot reach the remaining steps, even if
        // an assertion fails.
        try {
            tap(change, NEXT);
            assertEquals("{}", readAlert());
            MobileBindActivity bind = open(MobileBindActivity.class, new Intent());
            type(bind, NUMBER, "13700000404");
            tap(bind, SEND);
            assertEquals("{}", readAlert());
        } finally {
            MemberRoutes.register(mall);
        }
        // With the real routes back, the correct code passes, which shows the earlier refusals
        // changed nothing.
        type(change, CODE, code());
        tap(change, NEXT);
        waitFor(change::isFinishing);

        MobileBindActivity screen = open(MobileBindActivity.class, started(change));
        type(screen, NUMBER, "13700000404");
        tap(screen, SEND);
        waitFor(() -> countingDown(screen, SEND));
        String texted = code();
        // the code went to 13700000404: it does not bind another number
        type(screen, NUMBER, "13600000404");
        type(screen, CODE, texted);
        tap(screen, NEXT);
        assertEquals("验证码错误", readAlert());
        assertEquals("13900000404", field("member_mobile"));
    }
}
