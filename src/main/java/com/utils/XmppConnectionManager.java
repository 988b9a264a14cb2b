package com.utils;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天服务器的连接与聊天账号注册
 */
public class XmppConnectionManager {
	/** 聊天服务器地址和端口 */
	private static final String HOST = "chat.example";
	private static final int PORT = 5222;

	private static XmppConnectionManager xmppConnectionManager;
	private XMPPConnection connection;

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 获取连接，未连接时先连接服务器
	 */
	public synchronized XMPPConnection getConnection() throws XMPPException {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
		}
		if (!connection.isConnected()) {
			connection.connect();
		}
		return connection;
	}

	/**
	 * 断开连接
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * 注册聊天账号
	 * 
	 * @return 0 服务器没有返回结果，1 注册成功，2 账号已存在，3 注册失败，4 无法连接服务器
	 */
	public int regist(String account, String password) {
		AccountManager accountManager;
		try {
			accountManager = new AccountManager(getConnection());
		} catch (XMPPException e) {
			e.printStackTrace();
			return 4;
		}
		try {
			accountManager.createAccount(account, password);
			return 1;
		} catch (XMPPException e) {
			e.printStackTrace();
			if (e.getXMPPError() == null) {
				return 0;
			}
			return "conflict".equals(e.getXMPPError().getCondition()) ? 2 : 3;
		}
	}
}
