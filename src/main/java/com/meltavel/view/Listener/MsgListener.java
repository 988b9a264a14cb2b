/*
 * Handles incoming chat messages whose body is a "卍"-separated record, with the fourth field as a
 * type code. Type "0" becomes a stored, unread RosterMessageEntity, which is then announced
 * through a local broadcast. Type "10" adds the sender to the roster and, if that works, stores a
 * RosterEntity. Any other type, and any empty body, is ignored. The MsgService given at
 * construction serves as the context for every database and broadcast call.
 */
package com.meltavel.view.Listener;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.entity.RosterEntity;
import com.entity.RosterMessageEntity;
import com.meltavel.Application;
import com.meltavel.view.service.MsgService;
import com.lidroid.xutils.exception.DbException;
import com.ta.utdid2.android.utils.StringUtils;
import com.utils.DBUtils;
import com.utils.XmppUtil;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Message;

public class MsgListener implements MessageListener {

    /**
     * Service passed to DBUtils and LocalBroadcastManager as their context.
     */
    private MsgService mContext;

    public MsgListener(MsgService mService) {
        mContext = mService;
    }

    @Override
    public void processMessage(Chat chat, Message message) {

        try {
            String msg = message.getBody();
            message.getFrom();
            if (!StringUtils.isEmpty(msg)) {
                RosterMessageEntity messageEntity = new RosterMessageEntity();
                // For example, "alice卍bob卍hi卍0卍12:00" gives fromName "alice", toName "bob",
                // message "hi", type "0" and time "12:00".
                String[] spiltStr = msg.split("卍");
                // A body with fewer than four fields, or a type "0" body with fewer than five,
                // throws ArrayIndexOutOfBoundsException here or below. The outer catch prints it
                // and drops the message.
                if (spiltStr[3].equals("0")) {
                    messageEntity.setFromName(spiltStr[0]);
                    messageEntity.setToName(spiltStr[1]);
                    messageEntity.setMessage(spiltStr[2]);
                    messageEntity.setType(spiltStr[3]);
                    messageEntity.setTime(spiltStr[4]);
                    messageEntity.setRead(false);
                    Log.v("=====", "FromName==" + messageEntity.getFromName() + "    message" + messageEntity.getMessage());
                    // The message is saved before it is broadcast.
                    DBUtils.getInstance(mContext).saveRosterMessage(messageEntity, mContext);
                    sendNewMsg(messageEntity);
                } else if (spiltStr[3].equals("10")) {
                    Roster mRoster = Application.xmppConnection.getRoster();
                    // The JID is the sender's name joined to the connection's service name with
                    // "@". For example, "alice" becomes "alice@" followed by the service name.
                    boolean isSuccess = XmppUtil.addUser(mRoster, spiltStr[0] + "@" + Application.xmppConnection.getServiceName(), spiltStr[0]);
                    if (isSuccess) {
                        RosterEntity rosterEntity = new RosterEntity();
                        rosterEntity.setName(spiltStr[0]);
                        try {
                            // A DbException here is printed locally and does not reach the outer
                            // catch.
                            DBUtils.getInstance(mContext).saveRoster(rosterEntity, mContext);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNewMsg(RosterMessageEntity messageEntity) {
        // The entity is nested twice: the intent extra "newMsg" holds a Bundle, and that Bundle's
        // "newMsg" entry holds the entity. Receivers must unwrap both levels.
        Intent intent = new Intent("com.meltavel.view.newmsg");
        Bundle b = new Bundle();
        b.putSerializable("newMsg", messageEntity);
        intent.putExtra("newMsg", b);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
