/*
 * Tests the password change screen opened from account safety, for both the login and the pay
 * password. The screen sends a code to the bound phone on opening, and the test reads that code
 * from the member record. The new password must reach the record only with the right code. The
 * tests also cover the validation messages, a reply without datas, resending once the countdown
 * ends, and a member without a bound phone.
 */
package com.meltavel.view.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.activity.menber.MenberAccountSafeActivity;
import com.meltavel.view.activity.menber.MenberPwdChangeActivity;

import mall.routes.MemberRoutes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PasswordChangeTest extends MemberTest {
    static final int CODE = R.id.menber_pwd_EditText_verificationCode;
    static final int SEND = R.id.menber_pwd_Button_input;
    static final int NEXT = R.id.menber_pwd_Button_next;

    @Before
    public void logIn() {
        // Every test starts as member 401, whose bound phone receives the codes; the last test
        // switches to 402.
        logIn("401");
    }

    private MenberPwdChangeActivity openFromAccountSafe(int row) {
        MenberAccountSafeActivity safe = accountSafe();
        tap(safe, row);
        MenberPwdChangeActivity screen = open(MenberPwdChangeActivity.class, started(safe));
        // Opening the screen sends a code by itself, so the helper returns only once the send
        // button shows its countdown.
        waitFor(() -> countingDown(screen, SEND));
        return screen;
    }

    @Test
    public void changesTheLoginAndPayPasswordsWithTheTextedCode() {
        changePassword(R.id.menber_safe_LinearLayout_login, "修改登录密码", "member_passwd", "n3w-login");
        // The old login password no longer works and the new one does, which shows the change
        // reached the login check and not just the record.
        assertEquals("用户名或密码错误", logInOnLoginScreen("zhaoliu", "111111"));
        assertEquals("logged in", logInOnLoginScreen("zhaoliu", "n3w-login"));
        changePassword(R.id.menber_safe_LinearLayout_pay, "修改支付密码", "member_paypwd", "n3w-pay");
    }

    private void changePassword(int row, String title, String field, String password) {
        // Kept to prove that a wrong code leaves the password untouched.
        String before = field(field);
        MenberPwdChangeActivity screen = openFromAccountSafe(row);
        assertEquals(title, text(screen, R.id.title_TextView_title));
        assertEquals("13900000401", text(screen, R.id.menber_pwd_TextView_phoneNum));
        assertEquals("13900000401", field("auth_mobile"));
        // The send button cannot be pressed during the countdown.
        assertFalse(screen.findViewById(SEND).isClickable());

        type(screen, R.id.menber_pwd_EditText_pwdOne, password);
        type(screen, R.id.menber_pwd_EditText_pwdTwo, password);
        // Appending a digit gives a code that cannot match the texted one.
        type(screen, CODE, code() + "9");
        tap(screen, NEXT);
        assertEquals("验证码错误", readAlert());
        assertEquals(before, field(field));

        type(screen, CODE, code());
        tap(screen, NEXT);
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(password, field(field));
    }

    private static String logInOnLoginScreen(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_EditText_username, name);
        type(login, R.id.Login_EditText_pwd, password);
        tap(login, R.id.Login_Button_sign);
        // The wait ends only when login finishes or when an AlertDialog is showing, so a dialog of
        // another type does not end it.
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return login.isFinishing() ? "logged in" : readAlert();
    }

    @Test
    public void refusesEmptyFieldsAndMismatchedPasswordsAndSendsAgainWhenTheCountdownEnds() {
        MenberPwdChangeActivity screen = openFromAccountSafe(R.id.menber_safe_LinearLayout_login);
        // The checks run in the order empty password, missing code, then mismatch, so each step
        // fills one more field to reach the next message.
        tap(screen, NEXT);
        assertEquals("密码不能为空", readAlert());
        type(screen, R.id.menber_pwd_EditText_pwdOne, "abc123");
        type(screen, R.id.menber_pwd_EditText_pwdTwo, "abc124");
        tap(screen, NEXT);
        assertEquals("请输入验证码", readAlert());
        type(screen, CODE, code());
        tap(screen, NEXT);
        assertEquals("两次输入的密码不一致", readAlert());
        // a reply without datas is shown
        mall.route("member_security/auth", req -> new JsonObject());
        try {
            tap(screen, NEXT);
            assertEquals("{}", readAlert());
        } finally {
            MemberRoutes.register(mall);
        }
        // None of the refused attempts changed the stored login password.
        assertEquals("111111", field("member_passwd"));

        // the countdown's last tick gives the button back; a tap sends a new code and counts down afresh
        Handler ticks = ReflectionHelpers.getField(screen, "handler");
        // Posting what 0 to the screen's handler ends the countdown as its final tick would,
        // without waiting for the timer.
        ticks.sendMessage(ticks.obtainMessage(0));
        waitFor(() -> text(screen, SEND).equals("发送验证码"));
        assertTrue(screen.findViewById(SEND).isClickable());
        String first = code();
        tap(screen, SEND);
        waitFor(() -> countingDown(screen, SEND));
        // A second send issues a fresh code, which replaces the first one in the record.
        assertFalse(first.equals(code()));
    }

    @Test
    public void withoutABoundPhoneSaysSoAndCloses() {
        logIn("402");
        MenberAccountSafeActivity safe = accountSafe();
        tap(safe, R.id.menber_safe_LinearLayout_pay);
        MenberPwdChangeActivity screen = open(MenberPwdChangeActivity.class, started(safe));
        assertEquals("您还没有绑定手机，请先绑定手机", alertMessage());
        // Pressing the alert's neutral button finishes the screen.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(screen::isFinishing);
        // No code was ever sent for this member.
        assertEquals("", code());
    }
}
