/*
 * Lists chat contacts from the local database in a grid and opens ChatRosterActivity for the
 * tapped one, passing its name under "You". The list is reloaded on every onResume and again
 * whenever a "com.meltavel.view.newmsg" local broadcast arrives. Both reloads replace the contents
 * of rosterList in place, so the adapter keeps the same list instance.
 */
package com.meltavel.view.activity.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.RosterEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.RosterAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.DBUtils;

import java.util.ArrayList;

@ContentView(R.layout.activity_roster_list)
public class RosterListActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.roster_list_PullToRefreshGridView_gridView)
	private GridView roster_list_PullToRefreshGridView_gridView;
	private RosterAdapter mRosterAdapter;
	private ArrayList<RosterEntity> rosterList;
	private NewMsgCountReciver newMsgCountReciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up changes made while a chat was open, such as ChatRosterActivity
		// marking that peer's messages read.
		initData();
	}
	private void initView(){
		title_TextView_title.setText(R.string.chat_roster_list_tip);
		title_ImageButton_btnBack.setOnClickListener(this);
		newMsgCountReciver = new NewMsgCountReciver();
		IntentFilter intentFilter =new IntentFilter("com.meltavel.view.newmsg");
		// Registered in onCreate and removed only in onDestroy, so new-message broadcasts still
		// refresh the list while a chat screen covers it.
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgCountReciver, intentFilter);
		
		rosterList = new ArrayList<RosterEntity>();
		mRosterAdapter = new RosterAdapter(this, rosterList);
		roster_list_PullToRefreshGridView_gridView.setAdapter(mRosterAdapter);
		roster_list_PullToRefreshGridView_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = new Intent();
				mIntent.setClass(RosterListActivity.this, ChatRosterActivity.class);
				Bundle mBundle = new Bundle();
				// position indexes rosterList directly, which holds because the adapter was built
				// on this same list.
				mBundle.putString("You", rosterList.get(position).getName());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
	}
	private void initData(){
		try {
			// A synchronous query on the UI thread; a null result leaves the previous entries
			// shown, and a DbException is only printed.
			ArrayList<RosterEntity> list = DBUtils.getInstance(this).getRoster(this);
			if(list!=null){
				// Clear-then-add keeps the list instance the adapter holds; assigning a new list
				// would leave the grid showing stale data.
				rosterList.clear();
				rosterList.addAll(list);
				mRosterAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private class NewMsgCountReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgCountReciver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
