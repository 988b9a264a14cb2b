/*
 * Stores chat contacts and chat messages in SQLite through the xUtils DbUtils library and answers
 * lookups on them. Each method opens its own handle with DbUtils.create(context) instead of
 * keeping one in a field. Contacts are found by name, while messages are filtered by fromName,
 * toName and isRead, so the unread counts and the conversation query all rest on those three
 * columns.
 */
package com.utils;

import android.content.Context;

import com.entity.RosterEntity;
import com.entity.RosterMessageEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友及聊天记录的数据库工具类
 * 
 */
public class DBUtils {
	private static DBUtils mInstance = null;

	/**
	 * Creates the single instance on the first call only; later calls return it and ignore the
	 * context.
	 */
	public static DBUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBUtils();
			/**
			 * DaoConfig用来保存数据库的一些配置 Context:上下文对象 dbPath:数据库存储的路径
			 * dbName:数据库的名字 version:数据库的版本
			 * dbUpgradeListener:当数据库升级的时候的监听事件
			 */
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
			config.setDbName("hmgdb");
			config.setDbVersion(1);
			/**
			 * create方法用来获取DBUtils对象
			 */
			DbUtils.create(config);
		}
		return mInstance;
	}

	/**
	 * 保存好友到数据库
	 * 
	 * @param rosterEntity
	 * @param context
	 * @throws DbException
	 */
	public void saveRoster(RosterEntity rosterEntity, Context context)
			throws DbException {
		DbUtils db = DbUtils.create(context);
		// Unlike the plain save used for messages, saveOrUpdate updates an existing row instead of
		// adding a second one.
		db.saveOrUpdate(rosterEntity);

	}

	/**
	 * 从数据库获得好友
	 * 
	 * @param context
	 * @return
	 * @throws DbException
	 */
	public ArrayList<RosterEntity> getRoster(Context context)
			throws DbException {
		DbUtils db = DbUtils.create(context);
		// Returns every stored contact with no filter or ordering.
		return (ArrayList<RosterEntity>) db.findAll(RosterEntity.class);

	}

	/**
	 * 清空好友列表
	 * 
	 * @param context
	 * @throws DbException
	 */
	public void clearRoster(Context context) throws DbException {
		DbUtils db = DbUtils.create(context);
		db.deleteAll(RosterEntity.class);
	}

	/**
	 * 保存聊天记录到数据库（本地）
	 * 
	 * @param rosterMessageEntity
	 * @param context
	 */
	public void saveRosterMessage(RosterMessageEntity rosterMessageEntity,
			Context context) {
		DbUtils db = DbUtils.create(context);
		try {
			db.save(rosterMessageEntity);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * True when any contact has exactly this name; a database error is logged and answered as
	 * false, the same as no match.
	 */
	public boolean getRoster(String name, Context context) {
		DbUtils db = DbUtils.create(context);
		Selector selector = Selector.from(RosterEntity.class).where("name", "=", name);
		try {
			if (db.count(selector) != 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取聊天记录从数据库中
	 * 
	 * @param You
	 * @param context
	 * @return
	 * @throws DbException
	 */
	public List<RosterMessageEntity> getRosterMsg(String You, Context context)
			throws DbException {
		DbUtils db = DbUtils.create(context);
		// Matches both directions of the conversation, messages from You or to You, oldest first
		// since false asks for ascending order.
		Selector selector = Selector.from(RosterMessageEntity.class)
				.where("fromName", "=", You)
				.or(WhereBuilder.b("toName", "=", You))
				.orderBy("time", false);
		return db.findAll(selector);
	}

	/**
	 * 更新未读消息
	 * 
	 * @param You
	 * @param context
	 * @throws DbException
	 */
	public void updateRead(String You, Context context) throws DbException {
		DbUtils db = DbUtils.create(context);
		Selector selector = Selector.from(RosterMessageEntity.class)
				.where("fromName", "=", You)
				.and(WhereBuilder.b("isRead", "=", false))
				.orderBy("time", false);
		// Only unread messages sent by You are marked; messages sent to You stay as they are.
		List<RosterMessageEntity> reads = db.findAll(selector);
		// A null result skips the update; otherwise every row is flagged in memory and written
		// back in one saveOrUpdateAll call.
		if (reads != null) {
			for (int i = 0; i < reads.size(); i++) {
				reads.get(i).setRead(true);
			}
			db.saveOrUpdateAll(reads);
		}
	}

	/**
	 * 获取某个好友发来的未读消息数
	 * 
	 * @param fromUser
	 * @param context
	 * @return
	 * @throws DbException
	 */
	public long getUnreadCount(String fromUser, Context context)
			throws DbException {
		DbUtils db = DbUtils.create(context);
		Selector selector = Selector.from(RosterMessageEntity.class)
				.where("fromName", "=", fromUser)
				.and(WhereBuilder.b("isRead", "=", false));
		// Counts rows instead of loading them, e.g. three unread messages from fromUser give 3.
		return db.count(selector);
	}

	/**
	 * 获取全部未读消息数
	 * 
	 * @param context
	 * @return
	 * @throws DbException
	 */
	public long getAllUnreadCount(Context context) throws DbException {
		DbUtils db = DbUtils.create(context);
		// Same as getUnreadCount without the sender filter, so it totals every contact.
		Selector selector = Selector.from(RosterMessageEntity.class)
				.where("isRead", "=", false);
		return db.count(selector);
	}
}
