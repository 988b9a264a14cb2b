/*
 * Binds a list of top-level categories to rows that show each entry's name and its text field.
 * Each row is inflated once, and its two text views are cached in a holder stored in the row's
 * tag. The views are re-filled from the list on every bind, so the list passed in is read live and
 * changes show once the owner calls notifyDataSetChanged.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.ClassificationEntity;
import com.meltavel.view.R;

import java.util.ArrayList;

public class ClassificationOneAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Read on each call, not copied; null makes the adapter empty.
	 */
	private ArrayList<ClassificationEntity.ClassDetail> class_list;

	public ClassificationOneAdapter(Context mContext,
			ArrayList<ClassificationEntity.ClassDetail> class_list) {
		this.class_list = class_list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return class_list != null ? class_list.size() : 0;
	}

	@Override
	public ClassificationEntity.ClassDetail getItem(int position) {
		return class_list != null ? class_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id names a slot in the list, not a
		// particular category.
		return class_list != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder mViewHoder;
		if (convertView == null) {
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_listview_item, null);

			mViewHoder.classOne_TextView_content = (TextView) convertView
					.findViewById(R.id.classOne_TextView_content);
			mViewHoder.classOne_TextView_name = (TextView) convertView
					.findViewById(R.id.classOne_TextView_name);

			convertView.setTag(mViewHoder);
		} else {
			mViewHoder = (ViewHoder) convertView.getTag();
		}
		if (class_list != null) {
			mViewHoder.classOne_TextView_name.setText(getItem(position)
					.getGc_name());
			mViewHoder.classOne_TextView_content.setText(getItem(position)
					.getText());
		}

		return convertView;
	}

	class ViewHoder {
		TextView classOne_TextView_content, classOne_TextView_name;
	}
}
