/*
 * Lists pick-up points from PickUpEntity, one row per point, showing its name, distance, address
 * and phone. A ViewHoder kept in the row's tag saves the four lookups when pick_up_item rows are
 * recycled, and each bind rewrites all four texts.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.PickUpEntity;
import com.meltavel.view.R;

import java.util.ArrayList;

public class PickUpAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PickUpEntity> mList;

	public PickUpAdapter(Context context, ArrayList<PickUpEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public PickUpEntity getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pick_up_item, null);

			viewHoder.pick_up_TextView_address = (TextView) convertView.findViewById(R.id.pick_up_TextView_address);
			viewHoder.pick_up_TextView_distances = (TextView) convertView.findViewById(R.id.pick_up_TextView_distances);
			viewHoder.pick_up_TextView_name = (TextView) convertView.findViewById(R.id.pick_up_TextView_name);
			viewHoder.pick_up_TextView_phone = (TextView) convertView.findViewById(R.id.pick_up_TextView_phone);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		if (mList.size() > 0) {
			viewHoder.pick_up_TextView_name.setText(getItem(position).getDlyp_address_name());
			// The distance is printed as given with an "m" suffix, so a distance of 350 reads
			// "350m"; no unit conversion happens.
			viewHoder.pick_up_TextView_distances.setText(getItem(position).getDistance() + "m");

			// The address line joins the area info and the street address with one space after the
			// "地址：" label. The phone line uses the "电话：" label the same way.
			viewHoder.pick_up_TextView_address.setText("地址：" + getItem(position).getDlyp_area_info() + " " + getItem(position).getDlyp_address());
			viewHoder.pick_up_TextView_phone.setText("电话：" + getItem(position).getDlyp_mobile());

		}
		return convertView;
	}

	class ViewHoder {
		TextView pick_up_TextView_name, pick_up_TextView_distances, pick_up_TextView_address, pick_up_TextView_phone;
	}
}
