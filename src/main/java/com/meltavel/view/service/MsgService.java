package com.meltavel.view.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltavel.Application;
import com.meltavel.view.Listener.MsgListener;
import com.meltavel.view.Listener.UserListener;
import com.utils.MenberUtils;
import com.utils.XmppConnectionManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天服务：用保存的会员名和密码登录聊天服务器，接收聊天消息和好友变化
 */
public class MsgService extends Service {
	private static MsgService mInstance;

	public static MsgService getInstance() {
		return mInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}).start();
		return START_STICKY;
	}

	/**
	 * 登录聊天服务器，广播登录结果
	 */
	private void login() {
		boolean isLoginSuccess = false;
		try {
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			if (!connection.isAuthenticated()) {
				connection.login(MenberUtils.init().getUsername(), MenberUtils.init().getPwd());
				connection.getChatManager().addChatListener(new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						chat.addMessageListener(new MsgListener(MsgService.this));
					}
				});
				connection.getRoster().addRosterListener(new UserListener(this));
			}
			Application.xmppConnection = connection;
			isLoginSuccess = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.meltavel.view.is.login.success");
		intent.putExtra("isLoginSuccess", isLoginSuccess);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		mInstance = null;
		Application.xmppConnection = null;
		XmppConnectionManager.getInstance().disconnect();
		super.onDestroy();
	}
}
