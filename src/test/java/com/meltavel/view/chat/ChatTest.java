/*
 * Base for the chat tests: it starts the app's MsgService under Robolectric and logs the buyer in
 * through it, and it opens extra XMPP accounts that send and collect raw bodies. Each test starts
 * logged out, and after the test a service started here and every extra connection are closed.
 * Helpers build stored messages, read unread counts and send chat bodies.
 */
package com.meltavel.view.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.entity.RosterMessageEntity;
import com.lidroid.xutils.exception.DbException;
import com.meltavel.Application;
import com.meltavel.view.AppTest;
import com.meltavel.view.service.MsgService;
import com.utils.DBUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Chat tests: the app's chat service against the prosody server, and other chat accounts of the test's own. */
public abstract class ChatTest extends AppTest {
    /**
     * Every connection made by other(), closed in stopChat.
     */
    private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();
    /**
     * Set only when a test runs the service, so stopChat destroys it only then.
     */
    private ServiceController<MsgService> service;

    @Before
    public void loggedOut() {
        // MenberUtils keeps the preferences of the test before
        MenberUtils.init().clearMemberInfo();
    }

    /** Makes the chat account unless it exists (accounts stay on the server between runs). */
    protected static void chatAccount(String name, String password) throws XMPPException {
        XMPPConnection c = connection();
        try {
            new AccountManager(c).createAccount(name, password);
        } catch (XMPPException e) {
            // A conflict error means the account already exists and is accepted; any other
            // failure, or one with no error detail, is thrown on.
            if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition())) {
                throw e;
            }
        } finally {
            // The connection serves only the sign-up and is always closed, even after a failure.
            c.disconnect();
        }
    }

    private static XMPPConnection connection() throws XMPPException {
        // Plain connection on port 5222 with security off; it is connected but not logged in.
        ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        return c;
    }

    /** Another chat account, new for this run, logged in; the bodies it receives go to inbox. */
    protected XMPPConnection other(String name, final LinkedBlockingQueue<String> inbox) throws XMPPException {
        // The password follows from the name, so a run that finds the account already made can
        // still log in.
        chatAccount(name, "pw-" + name);
        XMPPConnection c = connection();
        c.login(name, "pw-" + name);
        c.getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Every chat opened toward this account gets the listener; messages with no body
                // are skipped.
                chat.addMessageListener((ch, m) -> {
                    if (m.getBody() != null) {
                        inbox.add(m.getBody());
                    }
                });
            }
        });
        others.add(c);
        return c;
    }

    protected static void send(XMPPConnection from, String to, String body) throws XMPPException {
        // The name is turned into a full address on the chat domain, and the packet is sent as a
        // chat message.
        Message m = new Message(to + "@chat.example", Message.Type.chat);
        m.setBody(body);
        from.sendPacket(m);
    }

    /** Hosts the chat service the app started (or a new one) and waits for its log-in to end. */
    protected void runChatService(Intent started) {
        // Uses the intent the app itself started when one is given, else a plain one for
        // MsgService, then creates the service and delivers one start command.
        service = Robolectric.buildService(MsgService.class, started != null ? started
                : new Intent(RuntimeEnvironment.getApplication(), MsgService.class)).create().startCommand(0, 1);
    }

    protected void runChatServiceLoggedIn(Intent started) {
        runChatService(started);
        // Waits on the static connection in Application until it exists and is authenticated.
        waitFor(() -> Application.xmppConnection != null && Application.xmppConnection.isAuthenticated());
    }

    /** buyer logged in as log-in leaves him, with the chat service running. */
    protected void buyerOnline() {
        // Member info and password are saved before the service starts, so they are in place for
        // its log-in.
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        MenberUtils.init().savaMenberPassWord("123456");
        runChatServiceLoggedIn(null);
    }

    protected static RosterMessageEntity message(String from, String to, String text, String time, boolean read) {
        RosterMessageEntity m = new RosterMessageEntity();
        m.setFromName(from);
        m.setToName(to);
        m.setMessage(text);
        // Messages built here always have type 0, the type that plain chat bodies carry in these
        // tests.
        m.setType("0");
        m.setTime(time);
        m.setRead(read);
        return m;
    }

    protected static long unread(String from) {
        try {
            // DbException is turned unchecked so unread() works inside waitFor lambdas.
            return DBUtils.getInstance(RuntimeEnvironment.getApplication()).getUnreadCount(from, RuntimeEnvironment.getApplication());
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Intent startedService() {
        // The next service start the app asked for, meant to be passed to runChatService.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @After
    public void stopChat() {
        if (service != null) {
            // The service is destroyed first, then the other accounts are disconnected, so no
            // account made here stays logged in for the next test.
            service.destroy();
        }
        for (XMPPConnection c : others) {
            c.disconnect();
        }
    }
}
