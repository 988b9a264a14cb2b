/*
 * Opens the chat screen for one contact while the buyer is online and a second account is on the
 * server. It checks that saved history shows in time order and is marked read, and that a typed
 * message reaches the other account and is shown and stored. It also checks that an incoming
 * message adds a row and that a send on a dropped connection gives the text back.
 */
package com.meltavel.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.RosterMessageEntity;
import com.meltavel.Application;
import com.meltavel.view.R;
import com.meltavel.view.activity.xmpp.ChatRosterActivity;
import com.utils.DBUtils;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatRosterTest extends ChatTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** ">text" for a message sent, "<text" for one received, as the row shows it. */
    private static String row(ListView list, int position) {
        // Builds the row view fresh from the adapter; a visible from container marks a received
        // message, and anything else is read as sent.
        View v = list.getAdapter().getView(position, null, list);
        if (v.findViewById(R.id.chat_item_LinearLayout_from_container).getVisibility() == View.VISIBLE) {
            return "<" + ((TextView) v.findViewById(R.id.chat_item_TextView_from_content)).getText();
        }
        return ">" + ((TextView) v.findViewById(R.id.chat_item_TextView_to_content)).getText();
    }

    @Test
    public void chatShowsTheHistoryMarksItReadAndSends() throws Exception {
        buyerOnline();
        // The time suffix makes a new account name on each run, so no history from earlier runs is
        // found.
        String kf = "kf" + System.currentTimeMillis();
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<String>();
        XMPPConnection other = other(kf, inbox);
        DBUtils db = DBUtils.getInstance(app);
        // The received message, later in time, is saved first, yet the list shows the sent one
        // first, so rows follow the time field, not the order of saving.
        db.saveRosterMessage(message(kf, "buyer", "在吗", "2024-05-01 09:01:00", false), app);
        db.saveRosterMessage(message("buyer", kf, "你好", "2024-05-01 09:00:00", true), app);

        ChatRosterActivity a = Robolectric.buildActivity(ChatRosterActivity.class,
                new Intent(app, ChatRosterActivity.class).putExtra("You", kf)).setup().get();
        assertEquals(kf, ((TextView) a.findViewById(R.id.title_TextView_title)).getText().toString());
        ListView list = a.findViewById(R.id.chat_roster_DropdownListView_chatList);
        // Opening the chat marks its history read, so the unread count for kf falls to 0.
        waitFor(() -> list.getAdapter().getCount() == 2 && unread(kf) == 0);
        assertEquals(">你好", row(list, 0));
        assertEquals("<在吗", row(list, 1));

        ((TextView) a.findViewById(R.id.chat_roster_EditText_msg)).setText("发货了吗");
        tap(a, R.id.chat_roster_TextView_send);
        String body = inbox.poll(15, TimeUnit.SECONDS);
        // The body is five fields joined by 卍: from, to, text, type 0, then a time, which varies
        // and is therefore left out of the check.
        assertTrue(body, body.startsWith("buyer卍" + kf + "卍发货了吗卍0卍"));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(">发货了吗", row(list, 2));
        // After sending, the input is emptied and the message is stored as the third entry.
        assertEquals("", ((TextView) a.findViewById(R.id.chat_roster_EditText_msg)).getText().toString());
        List<RosterMessageEntity> stored = db.getRosterMsg(kf, app);
        assertEquals("发货了吗", stored.get(2).getMessage());

        // A message from the other account in the same format adds a fourth row as received.
        send(other, "buyer", kf + "卍buyer卍今天发卍0卍2024-05-01 10:00:00");
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("<今天发", row(list, 3));

        // a send on a lost connection says so and gives the text back to send again
        Application.xmppConnection.disconnect();
        type(a, R.id.chat_roster_EditText_msg, "在吗");
        tap(a, R.id.chat_roster_TextView_send);
        waitFor(() -> text(a, R.id.chat_roster_EditText_msg).equals("在吗"));
        assertEquals("无法连接聊天服务器，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
