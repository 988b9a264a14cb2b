package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.Content;
import com.meltavel.view.R;
import com.ui.SideBar;

import java.util.ArrayList;

/**
 * 按字母排序的游戏列表，供SideBar按字母定位
 */
public class ListViewSortAdapter extends BaseAdapter {

	private ArrayList<Content> list;
	private Context mContext;

	public ListViewSortAdapter(Context context, ArrayList<Content> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Content getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_sort_item, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(getItem(position).getName());
		return convertView;
	}

	/** 以该索引字母开头的第一项，没有时为-1 */
	public int getPositionForSection(String letter) {
		for (int i = 0; i < list.size(); i++) {
			if (SideBar.sectionOf(list.get(i).getLetter()).equals(letter)) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView title;
	}
}
