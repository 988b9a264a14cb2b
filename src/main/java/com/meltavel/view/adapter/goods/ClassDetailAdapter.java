/*
 * Supplies the cells of the subcategory grid that MallExpandListViewAdapter builds for each
 * expanded group. Each cell is one ClassDetail showing its name and id. Cells are inflated once
 * and their text views cached in the view's tag, so a recycled cell is only re-filled.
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

public class ClassDetailAdapter extends BaseAdapter {

	/**
	 * Held by reference and read on every call; a null list gives zero cells and a null item.
	 */
	private ArrayList<ClassificationEntity.ClassDetail> classList;
	private Context mContext;

	public ClassDetailAdapter(
			ArrayList<ClassificationEntity.ClassDetail> classList,
			Context context) {
		this.classList = classList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return classList != null ? classList.size() : 0;
	}

	@Override
	public ClassificationEntity.ClassDetail getItem(int position) {
		return classList != null ? classList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder mViewHoder;
		// A recycled cell already carries its holder in the tag, so inflation and view lookup
		// happen once per cell.
		if (convertView == null) {
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mall_category_child_item_item, null);
			mViewHoder.txtChildName = (TextView) convertView
					.findViewById(R.id.txtChildName);
			mViewHoder.txtChildId = (TextView) convertView
					.findViewById(R.id.txtChildId);

			convertView.setTag(mViewHoder);
		} else {
			mViewHoder = (ViewHoder) convertView.getTag();
		}
		if (classList != null) {
			mViewHoder.txtChildName.setText(getItem(position).getGc_name());
			mViewHoder.txtChildId.setText(getItem(position).getGc_id());
		}
		return convertView;
	}

	class ViewHoder {
		TextView txtChildName, txtChildId;
	}
}
