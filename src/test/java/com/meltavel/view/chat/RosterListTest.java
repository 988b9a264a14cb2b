/*
 * Checks the contact list against chat messages kept in the local database. The first test saves
 * contacts and messages directly, expects each row to show the unread count of messages sent to
 * the member, and expects a tap to open the chat with that contact in the "You" extra. The second
 * puts buyer online, opens a second connection under a new contact's name, sends a live message,
 * and follows the row's badge as it rises to one and clears once the chat screen is open. Rows are
 * built straight from the adapter, so every call reflects current database counts without layout.
 */
package com.meltavel.view.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.entity.RosterEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.xmpp.ChatRosterActivity;
import com.meltavel.view.activity.xmpp.RosterListActivity;
import com.utils.DBUtils;
import com.utils.MenberUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RosterListTest extends ChatTest {
    /**
     * The Robolectric application context, used for every database call.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Saves a roster entry with only its name set.
     */
    private void contact(String name) throws Exception {
        RosterEntity r = new RosterEntity();
        r.setName(name);
        DBUtils.getInstance(app).saveRoster(r, app);
    }

    /** The name and the unread badge ("" when hidden) of the contact at position. */
    private static String row(GridView grid, int position) {
        // A null recycled view makes the adapter build a fresh row on every call, so polling this
        // inside waitFor sees counts change.
        View v = grid.getAdapter().getView(position, null, grid);
        TextView num = v.findViewById(R.id.roster_item_TextView_message_num);
        return ((TextView) v.findViewById(R.id.roster_item_TextView_name)).getText() + " "
                + (num.getVisibility() == View.VISIBLE ? num.getText() : "");
    }

    @Test
    public void contactsShowTheirUnreadCountsAndOpenTheChat() throws Exception {
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        contact("lisi");
        contact("wangwu");
        DBUtils db = DBUtils.getInstance(app);
        // By the expected rows, the last argument false leaves a message unread: lisi's two make
        // the badge 2, while wangwu's read message and buyer's own message to wangwu leave
        // wangwu's badge hidden.
        db.saveRosterMessage(message("lisi", "buyer", "在吗", "2024-05-01 09:00:00", false), app);
        db.saveRosterMessage(message("lisi", "buyer", "发货了吗", "2024-05-01 09:01:00", false), app);
        db.saveRosterMessage(message("wangwu", "buyer", "好的", "2024-05-01 09:02:00", true), app);
        db.saveRosterMessage(message("buyer", "wangwu", "谢谢", "2024-05-01 09:03:00", true), app);

        RosterListActivity a = Robolectric.buildActivity(RosterListActivity.class).setup().get();
        assertEquals("联系人", ((TextView) a.findViewById(R.id.title_TextView_title)).getText().toString());
        GridView grid = a.findViewById(R.id.roster_list_PullToRefreshGridView_gridView);
        // Two saved contacts give two rows, in the order saved.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("lisi 2", row(grid, 0));
        assertEquals("wangwu ", row(grid, 1));

        shadowOf(grid).performItemClick(0);
        Intent chat = started(a);
        assertEquals(ChatRosterActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi", chat.getExtras().getString("You"));
    }

    /** A new message raises the open list's count; reading the chat clears it; own messages never count. */
    @Test
    public void unreadCountsFollowNewAndReadMessages() throws Exception {
        buyerOnline();
        // A time-stamped contact name keeps messages stored by earlier runs out of the counts.
        String kf = "kf" + System.currentTimeMillis();
        XMPPConnection other = other(kf, new LinkedBlockingQueue<String>());
        contact(kf);
        RosterListActivity a = Robolectric.buildActivity(RosterListActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.roster_list_PullToRefreshGridView_gridView);
        assertEquals(kf + " ", row(grid, 0));

        // The body is fields joined by 卍: sender, receiver, text, a 0 and a time.
        send(other, "buyer", kf + "卍buyer卍在吗卍0卍2024-05-01 10:00:00");
        waitFor(() -> row(grid, 0).equals(kf + " 1"));

        Intent open = new Intent(app, ChatRosterActivity.class).putExtra("You", kf);
        ChatRosterActivity chat = Robolectric.buildActivity(ChatRosterActivity.class, open).setup().get();
        // Opening the chat must mark kf's messages read before the reply is typed.
        waitFor(() -> unread(kf) == 0);
        ((TextView) chat.findViewById(R.id.chat_roster_EditText_msg)).setText("在的");
        tap(chat, R.id.chat_roster_TextView_send);
        // One received and one sent message make two stored for kf, so the reply has been saved.
        waitFor(() -> {
            try {
                return DBUtils.getInstance(app).getRosterMsg(kf, app).size() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The reply is buyer's own message, so nothing unread remains and kf's badge stays hidden.
        assertEquals(0, DBUtils.getInstance(app).getAllUnreadCount(app));
        assertEquals(kf + " ", row(grid, 0));
    }
}
