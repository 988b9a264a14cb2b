/*
 * Tests registration, reached through the login screen's link, which finishes the login screen and
 * starts the registration screen. The first test submits forms that must be refused for missing
 * fields, mismatched passwords, a bad email, a name the shop already has and an empty server
 * reply, then a valid one. A valid sign-up must create the shop member, store its key and name,
 * and start MsgService, which logs the same name in on chat. The second test takes the name on the
 * chat server first: the shop member is created, but the screen refuses, logs out and starts no
 * service.
 */
package com.meltavel.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meltavel.Application;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.activity.menber.MenberRegisteredActivity;
import com.meltavel.view.service.MsgService;
import com.utils.MenberUtils;

import mall.routes.LoginRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends ChatTest {

    /** The registration screen, opened by the login screen's link. */
    private static MenberRegisteredActivity open() {
        // A fresh login screen each time; it must finish as it starts the registration screen,
        // whose intent is then built into a screen as the system would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.Login_TextView_phone_forget);
        assertTrue(login.isFinishing());
        Intent next = started(login);
        assertEquals(MenberRegisteredActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MenberRegisteredActivity.class, next).setup().get();
    }

    private static void submit(MenberRegisteredActivity a, String name, String pwd, String confirm, String email) {
        ((EditText) a.findViewById(R.id.Login_EditText_username)).setText(name);
        ((EditText) a.findViewById(R.id.Login_EditText_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.register_EditText_pwd_comfirm)).setText(confirm);
        ((EditText) a.findViewById(R.id.register_EditText_email)).setText(email);
        tap(a, R.id.Login_Button_sign);
    }

    /**
     * Submits a form that must be refused and returns the alert's message, dismissing the alert so
     * the next submission's alert is read fresh.
     */
    private static String refused(MenberRegisteredActivity a, String name, String pwd, String confirm, String email) {
        submit(a, name, pwd, confirm, email);
        String message = alertMessage();
        alert().dismiss();
        return message;
    }

    @Test
    public void registerMakesTheMemberAndTheChatAccount() throws Exception {
        // The current time in the name keeps it free in the shop and on chat across repeated runs.
        String name = "u" + System.currentTimeMillis();
        MenberRegisteredActivity a = open();
        assertEquals("请填写完整的注册信息", refused(a, name, "", "", ""));
        assertEquals("两次输入的密码不一致", refused(a, name, "abc123", "abc124", "u@mail.example"));
        assertEquals("邮箱格式不正确", refused(a, name, "abc123", "abc123", "u-at-mail"));
        // "buyer" is a seeded member, so the name is taken.
        assertEquals("用户名已存在", refused(a, "buyer", "abc123", "abc123", "u@mail.example"));
        // An empty reply to the register request must give the generic failure; the finally block
        // restores the real routes.
        mall.route("login/register", req -> "");
        try {
            assertEquals("注册失败，请稍后重试", refused(a, name, "abc123", "abc123", "u@mail.example"));
        } finally {
            LoginRoutes.register(mall);
        }
        // None of the refused submissions may leave a login stored.
        assertFalse(MenberUtils.init().CheckLogin());

        submit(a, name, "abc123", "abc123", "u@mail.example");
        waitFor(a::isFinishing);
        // The member is read back from the shop data after the screen finishes, proving the server
        // side was written.
        JsonObject member = mall.find("members", "member_name", name);
        assertNotNull(member);
        assertEquals("u@mail.example", member.get("member_email").getAsString());
        assertEquals(member.get("key").getAsString(), MenberUtils.init().getAuthToken());
        assertEquals(name, MenberUtils.init().getUsername());
        Intent service = startedService();
        assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
        runChatServiceLoggedIn(service);
        assertEquals(name + "@chat.example", Application.xmppConnection.getUser().split("/")[0]);
    }

    /** A name free at the shop but taken on the chat server: the screen says so and logs the member out. */
    @Test
    public void aTakenChatNameIsRefused() throws Exception {
        String name = "c" + System.currentTimeMillis();
        // Creates the chat account with another password before the screen ever sees the name.
        chatAccount(name, "other");
        MenberRegisteredActivity a = open();
        assertEquals("该账号已存在", refused(a, name, "abc123", "abc123", "c@mail.example"));
        assertFalse(MenberUtils.init().CheckLogin());
        // The shop member was still created; only the chat step failed.
        assertNotNull(mall.find("members", "member_name", name));
        // No service intent may have been started after the refusal.
        assertEquals(null, startedService());
    }
}
