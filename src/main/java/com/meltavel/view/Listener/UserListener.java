/*
 * Roster listener that only writes to the verbose log, tagged with the class's simple name. It
 * logs added, deleted and updated addresses and presence changes, and changes no state.
 */
package com.meltavel.view.Listener;

import android.util.Log;

import com.meltavel.view.service.MsgService;

import java.util.Collection;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class UserListener implements RosterListener {
	private static final String TAG = UserListener.class.getSimpleName();

	private MsgService mContext;

	public UserListener(MsgService context) {
		mContext = context;
	}

	@Override
	public void entriesAdded(Collection<String> addresss) {
		Log.v(TAG, "好友列表 === entriesAdded》" + addresss);
	}

	@Override
	public void entriesDeleted(Collection<String> addresss) {
		Log.v(TAG, "好友列表 === entriesDeleted》" + addresss);
	}

	// 当好友的信息更新了的时候
	@Override
	public void entriesUpdated(Collection<String> addresss) {
		// Logs each updated address on its own line, then the whole collection at once.
		for (String address : addresss) {
			Log.v(TAG, "好友列表 === entry》" + address);
		}
		Log.v(TAG, "好友列表 === entriesUpdated》" + addresss);
	}

	@Override
	public void presenceChanged(Presence presence) {
		Log.v(TAG, "好友列表 === presenceChanged》" + presence);
	}

}
