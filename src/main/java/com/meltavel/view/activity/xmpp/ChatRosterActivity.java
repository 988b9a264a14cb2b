/*
 * Shows a one-to-one chat with the user named by the "You" extra. History for that peer is read
 * from the local database on a background thread, then marked read. Live messages arrive through
 * two local broadcasts: incoming ones are kept only when the sender is the peer, outgoing ones
 * only when the recipient is the peer, and both are appended to the same list behind the adapter.
 * Sending builds a delimited text line and hands it to XmppUtil on a worker thread, but nothing is
 * added to the list here; a sent message appears only when a "com.meltavel.view.sendmsg" broadcast
 * for this peer arrives.
 */
package com.meltavel.view.activity.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.RosterMessageEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.Application;
import com.meltavel.view.R;
import com.meltavel.view.adapter.RosterMessageAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.DropdownListView;
import com.utils.DBUtils;
import com.utils.MenberUtils;
import com.utils.ToastUtils;
import com.utils.XmppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_chat_roster)
public class ChatRosterActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	
	@ViewInject(R.id.chat_roster_DropdownListView_chatList)
	private DropdownListView chat_roster_DropdownListView_chatList;
	private RosterMessageAdapter mRosterMessageAdapter;
	@ViewInject(R.id.chat_roster_ImageView_face)
	private ImageView chat_roster_ImageView_face;
	@ViewInject(R.id.chat_roster_ImageView_add)
	private ImageView chat_roster_ImageView_add;
	@ViewInject(R.id.chat_face_container)
	private LinearLayout chat_face_container;
	@ViewInject(R.id.chat_add_container)
	private LinearLayout chat_add_container;
	@ViewInject(R.id.chat_roster_EditText_msg)
	private EditText chat_roster_EditText_msg;
	@ViewInject(R.id.chat_roster_TextView_send)
	private TextView chat_roster_TextView_send;
	
	private String otherName;//对方
	private String myName;
	/**
	 * Backing list shared with the adapter; the history load and both receivers append to it,
	 * always on the UI thread and always followed by notifyDataSetChanged.
	 */
	private ArrayList<RosterMessageEntity> messageList;
	private NewMsgReciver newMsgReciver;
	private SendMsgReciver sendMsgReciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// getExtras() returns null when the intent carries no extras, so a caller must always
		// supply "You", as RosterListActivity does.
		otherName = getIntent().getExtras().getString("You");
		myName = MenberUtils.init().getUsername();
		// The load starts before initView creates messageList, but its addAll is posted to the UI
		// thread with runOnUiThread and cannot run until onCreate returns, so the list always
		// exists by then.
		getLoationDb();
		initView();
	}
	
	private void initView(){
		messageList = new ArrayList<RosterMessageEntity>();
		mRosterMessageAdapter = new RosterMessageAdapter(this, messageList);
		chat_roster_DropdownListView_chatList.setAdapter(mRosterMessageAdapter);
		newMsgReciver = new NewMsgReciver();
		IntentFilter intentFilter =new IntentFilter("com.meltavel.view.newmsg");
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReciver, intentFilter);
		sendMsgReciver = new SendMsgReciver();
		IntentFilter intentFilter1 =new IntentFilter("com.meltavel.view.sendmsg");
		LocalBroadcastManager.getInstance(this).registerReceiver(sendMsgReciver, intentFilter1);
		
		chat_roster_TextView_send.setOnClickListener(this);
		title_ImageButton_btnBack.setOnClickListener(this);
		title_TextView_title.setText(otherName);
	}
	private void getLoationDb(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Both the query and the read update run off the UI thread; a DbException from
					// either is only printed, leaving the chat empty or the messages unread.
					final List<RosterMessageEntity> list = DBUtils.getInstance(ChatRosterActivity.this).getRosterMsg(otherName,ChatRosterActivity.this);
					if(list!=null){
						// the adapter's data may only be changed on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								messageList.addAll(list);
								mRosterMessageAdapter.notifyDataSetChanged();
							}
						});
					}
					// Runs even when the query returned null, so the peer's messages are marked
					// read whether or not any history was shown.
					DBUtils.getInstance(ChatRosterActivity.this).updateRead(otherName, ChatRosterActivity.this);
					
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private void sendMessage(final String msg,String msgType){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fields are joined with a single separator character in the order sender, recipient,
		// text, type, local timestamp; a receiver must split on the same character in the same
		// order.
		final String message= myName+"\u534d"+otherName+"\u534d"+msg+"\u534d"+msgType+"\u534d"+sd.format(new Date());
		new Thread(new Runnable() {
			public void run() {
				try {
					XmppUtil.sendMessage(Application.xmppConnection,message,otherName,ChatRosterActivity.this);
				} catch (Exception e) {
					// 连接断开时发送抛出IllegalStateException：告诉用户，并把没发出的内容放回输入框
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// onClick has already cleared the box, so this restores the text that
							// failed to send.
							chat_roster_EditText_msg.setText(msg);
							ToastUtils.showShort(getString(R.string.register_error3_tip));
						}
					});
				}
			}
		}).start();
	}
	/*
	 * 监听 新消息广播
	 */
	private class NewMsgReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("===>", intent.toString());
			// The entity sits inside a nested bundle stored under "newMsg", not directly in the
			// intent extras.
			RosterMessageEntity rosterMessageEntity = (RosterMessageEntity) intent.getBundleExtra("newMsg").getSerializable("newMsg");
			// LocalBroadcastManager delivers on the main thread, so the list can be changed here
			// directly; messages from other peers are ignored by this screen.
			if(otherName.equals(rosterMessageEntity.getFromName())){
				messageList.add(rosterMessageEntity);
				mRosterMessageAdapter.notifyDataSetChanged();
			}
		}
		 
	}
	/*
	 * 监听 发送消息广播
	 */
	private class SendMsgReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("===>", intent.toString());
			RosterMessageEntity rosterMessageEntity = (RosterMessageEntity) intent.getBundleExtra("sendMsg").getSerializable("sendMsg");
			// Matches on the recipient rather than the sender, so only messages this user sent to
			// the open peer are shown.
			if(otherName.equals(rosterMessageEntity.getToName())){
				messageList.add(rosterMessageEntity);
				mRosterMessageAdapter.notifyDataSetChanged();
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in initView; without this the receivers would keep running
		// after the screen closes.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReciver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMsgReciver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.chat_roster_TextView_send:
			// Sends whatever is in the box, including an empty string, with type "0", then clears
			// the box at once without waiting for the send result.
			sendMessage(chat_roster_EditText_msg.getText().toString(),"0");
			chat_roster_EditText_msg.setText("");
			break;

		default:
			break;
		}
	}
}
