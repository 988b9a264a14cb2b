/*
 * Checks what the chat service does with incoming chat bodies. Before each test the buyer goes
 * online, a local broadcast receiver collects every new message the service announces, and a fresh
 * account kf is logged in to send from. Tests then read the broadcasts, the stored messages, the
 * unread counts and the contact list.
 */
package com.meltavel.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.entity.RosterEntity;
import com.entity.RosterMessageEntity;
import com.meltavel.Application;
import com.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatServiceTest extends ChatTest {
    /**
     * Filled by the receiver registered in online(); each test polls it.
     */
    private final LinkedBlockingQueue<RosterMessageEntity> newMsgs = new LinkedBlockingQueue<RosterMessageEntity>();
    private final Context app = RuntimeEnvironment.getApplication();
    private String kf;
    private XMPPConnection other;

    @Before
    public void online() throws Exception {
        buyerOnline();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The message travels as a serializable extra named newMsg inside a bundle extra
                // of the same name.
                newMsgs.add((RosterMessageEntity) intent.getBundleExtra("newMsg").getSerializable("newMsg"));
            }
        }, new IntentFilter("com.meltavel.view.newmsg"));
        kf = "kf" + System.currentTimeMillis();
        other = other(kf, new LinkedBlockingQueue<String>());
    }

    private List<RosterEntity> contacts() {
        try {
            List<RosterEntity> list = DBUtils.getInstance(app).getRoster(app);
            // A null roster from the database reads as no contacts.
            return list == null ? new ArrayList<RosterEntity>() : list;
        } catch (Exception e) {
            // Wrapped as unchecked so contacts() can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aMessageIsStoredUnreadAndAContactRequestAddsTheContact() throws Exception {
        // Type 0 with text is a chat message: it is broadcast, stored with the body's own time,
        // and left unread.
        send(other, "buyer", kf + "卍buyer卍你好卍0卍2024-05-01 10:00:00");
        waitFor(() -> !newMsgs.isEmpty());
        RosterMessageEntity m = newMsgs.poll();
        assertEquals(kf, m.getFromName());
        assertEquals("你好", m.getMessage());
        List<RosterMessageEntity> stored = DBUtils.getInstance(app).getRosterMsg(kf, app);
        assertEquals(1, stored.size());
        assertEquals("2024-05-01 10:00:00", stored.get(0).getTime());
        assertFalse(stored.get(0).isRead());
        assertEquals(1, unread(kf));

        // Empty text with type 10 is a contact request: it adds kf to the local contacts and to
        // buyer's roster on the server.
        send(other, "buyer", kf + "卍buyer卍卍10卍2024-05-01 10:01:00");
        waitFor(() -> contacts().size() == 1);
        assertEquals(kf, contacts().get(0).getName());
        // the chat server's roster of buyer now holds the contact
        waitFor(() -> Application.xmppConnection.getRoster().getEntry(kf + "@chat.example") != null);
    }

    /** A body with fewer than five parts is dropped; the service goes on receiving. */
    @Test
    public void aBodyWithTooFewPartsIsDropped() throws Exception {
        // The three-part body goes first; the full one after it still arrives, so the bad body did
        // not stop the service, and the counts show nothing was stored for it.
        send(other, "buyer", kf + "卍buyer卍半句话");
        send(other, "buyer", kf + "卍buyer卍整句话卍0卍2024-05-01 10:02:00");
        waitFor(() -> !newMsgs.isEmpty());
        assertEquals("整句话", newMsgs.poll().getMessage());
        assertEquals(1, DBUtils.getInstance(app).getRosterMsg(kf, app).size());
        assertEquals(1, DBUtils.getInstance(app).getAllUnreadCount(app));
        assertEquals(0, contacts().size());
    }
}
