package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.HydropowecoalModelEntity;

import java.util.List;

/**
 * 缴费方式列表，每行显示方式名称
 */
public class ModelAdapter extends BaseAdapter {

	private Context mContext;
	private List<HydropowecoalModelEntity.HydropowecoalModelDetail> mList;

	public ModelAdapter(List<HydropowecoalModelEntity.HydropowecoalModelDetail> list, Context context) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public HydropowecoalModelEntity.HydropowecoalModelDetail getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getPayModeName());
		return convertView;
	}
}
