package com.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.entity.RosterMessageEntity;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天消息的发送及好友的添加
 */
public class XmppUtil {

	/**
	 * 发送消息，保存到本地聊天记录并广播
	 * 
	 * @param message 发送人卍接收人卍内容卍类型卍时间
	 * @param toUser 接收人
	 */
	public static void sendMessage(XMPPConnection connection, String message, String toUser, Context context)
			throws XMPPException {
		Chat chat = connection.getChatManager().createChat(toUser + "@" + connection.getServiceName(), null);
		chat.sendMessage(message);
		String[] spiltStr = message.split("\u534d");
		RosterMessageEntity messageEntity = new RosterMessageEntity();
		messageEntity.setFromName(spiltStr[0]);
		messageEntity.setToName(spiltStr[1]);
		messageEntity.setMessage(spiltStr[2]);
		messageEntity.setType(spiltStr[3]);
		messageEntity.setTime(spiltStr[4]);
		messageEntity.setRead(true);
		DBUtils.getInstance(context).saveRosterMessage(messageEntity, context);
		Intent intent = new Intent("com.meltavel.view.sendmsg");
		Bundle b = new Bundle();
		b.putSerializable("sendMsg", messageEntity);
		intent.putExtra("sendMsg", b);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 添加好友
	 * 
	 * @param userName 好友的JID
	 * @param name 好友名
	 */
	public static boolean addUser(Roster roster, String userName, String name) {
		try {
			roster.createEntry(userName, name, null);
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}
}
