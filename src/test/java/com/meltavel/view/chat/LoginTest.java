/*
 * Drives the login screen under Robolectric through an empty form, a wrong password, a reply that
 * is no member, and a good login, then checks the stored member data and the chat service that
 * login starts. The second test runs the chat service by hand and checks what the still-open login
 * screen does with its result. The first test saves buyer's seeded key before logging in, because
 * login replaces it, and the @After method writes it back for later tests.
 */
package com.meltavel.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meltavel.Application;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.service.MsgService;
import com.utils.MenberUtils;

import mall.routes.LoginRoutes;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ChatTest {
    /**
     * Buyer's key as seeded, read before logging in; it stays null when the first test did not
     * run, so the cleanup then has nothing to restore.
     */
    private String buyerKey;

    /**
     * Fills both fields only; the sign button must still be tapped to submit.
     */
    private static void type(LoginActivity a, String name, String pwd) {
        ((EditText) a.findViewById(R.id.Login_EditText_username)).setText(name);
        ((EditText) a.findViewById(R.id.Login_EditText_pwd)).setText(pwd);
    }

    @Test
    public void logInStoresTheMemberStartsTheChatAndCloses() throws Exception {
        JsonObject buyer = mall.find("members", "member_name", "buyer");
        buyerKey = buyer.get("key").getAsString();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both fields are still empty, so this tap must be refused.
        tap(a, R.id.Login_Button_sign);
        assertEquals("用户名和密码不能为空", alertMessage());
        alert().dismiss();

        type(a, "buyer", "bad");
        tap(a, R.id.Login_Button_sign);
        assertEquals("用户名或密码错误", alertMessage());
        alert().dismiss();
        // a reply that is no member, such as an error page, is shown and logs no one in
        mall.route("login/", req -> "<p>维护中</p>");
        // The finally block re-registers the normal login routes even when an assertion fails, so
        // the stub never reaches the later steps or other tests.
        try {
            type(a, "buyer", "123456");
            tap(a, R.id.Login_Button_sign);
            assertEquals("<p>维护中</p>", alertMessage());
            alert().dismiss();
        } finally {
            LoginRoutes.register(mall);
        }
        // None of the three refused attempts may leave a login stored.
        assertFalse(MenberUtils.init().CheckLogin());

        type(a, "buyer", "123456");
        tap(a, R.id.Login_Button_sign);
        waitFor(a::isFinishing);
        // Logging in gives buyer a new key, so the shop record must no longer hold the saved
        // seeded key and must match the token now stored.
        assertNotEquals(buyerKey, buyer.get("key").getAsString());
        assertEquals(buyer.get("key").getAsString(), MenberUtils.init().getAuthToken());
        assertEquals("buyer", MenberUtils.init().getUsername());
        assertEquals("1", MenberUtils.init().getMemUid());
        Intent service = startedService();
        assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
        // The started intent is run as the chat service; the user part of its chat identity,
        // before '/', must be the member's name.
        runChatServiceLoggedIn(service);
        assertEquals("buyer@chat.example", Application.xmppConnection.getUser().split("/")[0]);
    }

    /** The chat log-in's result reaches the login screen: a refused one logs the member out again. */
    @Test
    public void theChatLogInResultReachesTheLoginScreen() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Stores a login by hand with a password the chat server refuses for lisi.
        MenberUtils.init().saveMemberInfo("lisi", "k-lisi-0002", "2");
        MenberUtils.init().savaMenberPassWord("not-the-password");
        runChatService(null);
        assertEquals("登录聊天服务器失败，请重新登录", alertMessage());
        assertFalse(MenberUtils.init().CheckLogin());
        assertFalse(a.isFinishing());
        stopChat();

        // The refusal cleared the stored login, so it is saved again, this time with the password
        // the chat server accepts.
        MenberUtils.init().saveMemberInfo("lisi", "k-lisi-0002", "2");
        MenberUtils.init().savaMenberPassWord("654321");
        runChatService(null);
        waitFor(a::isFinishing);
        assertTrue(MenberUtils.init().CheckLogin());
    }

    @After
    public void keepTheSeededKey() {
        // other areas' tests use the seeded key
        if (buyerKey != null) {
            mall.find("members", "member_name", "buyer").addProperty("key", buyerKey);
        }
    }
}
