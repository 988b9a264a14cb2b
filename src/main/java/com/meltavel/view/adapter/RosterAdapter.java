/*
 * Lists roster entries by name and shows beside each the number of unread messages that DBUtils
 * reports for that name. getView reuses rows through a ViewHoder tag and queries the count again
 * every time a row is bound.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.RosterEntity;
import com.meltavel.view.R;
import com.lidroid.xutils.exception.DbException;
import com.utils.DBUtils;

import java.util.ArrayList;

public class RosterAdapter extends BaseAdapter{
	private ArrayList<RosterEntity>  rosterList ;
	private Context mContext;
	public RosterAdapter(Context mContext,final ArrayList<RosterEntity> rosterList) {
		this.mContext = mContext;
		this.rosterList = rosterList;
	}
	@Override
	public int getCount() {
		return rosterList != null ? rosterList.size():0;
	}

	@Override
	public RosterEntity getItem(int position) {
		return rosterList != null ? rosterList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder viewHoder;
		if(view == null){
			viewHoder= new ViewHoder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.roster_item, null);
			viewHoder.roster_item_TextView_message_num = (TextView) view.findViewById(R.id.roster_item_TextView_message_num);
			viewHoder.roster_item_TextView_name = (TextView) view.findViewById(R.id.roster_item_TextView_name);
			view.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) view.getTag();
		}
		// The unread count is read from the database on each bind, so the badge matches the stored
		// count whenever the list is redrawn.
		if(rosterList.size()>0){
			viewHoder.roster_item_TextView_name.setText(getItem(position).getName());
			try {
				long count = DBUtils.getInstance(mContext).getUnreadCount(getItem(position).getName(), mContext);
				// A zero count hides the badge; any other value, for example 3, is shown as the
				// text "3".
				if(count !=0){
					viewHoder.roster_item_TextView_message_num.setVisibility(View.VISIBLE);
					viewHoder.roster_item_TextView_message_num.setText(count+"");
				}else{
					viewHoder.roster_item_TextView_message_num.setVisibility(View.GONE);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	class ViewHoder{
		TextView roster_item_TextView_name;
		TextView roster_item_TextView_message_num;
	}
}
