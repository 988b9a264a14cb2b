/*
 * Builds the category browser: each top-level category is a group, and its one child row holds a
 * grid of its subcategories. Groups come from parentClassList and grids from childClassList, both
 * indexed by the same group position, so the two lists must stay in the same order. Tapping a grid
 * cell opens GoodsListActivity for that subcategory's gc_id, while the child row itself is not
 * selectable.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.ClassificationEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.ui.ReheightGridView;

import java.util.ArrayList;

public class MallExpandListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Entry i holds the subcategory data for group i, and its datas class_list feeds that group's
	 * grid.
	 */
	private ArrayList<ClassificationEntity> childClassList;
	private ArrayList<ClassificationEntity.ClassDetail> parentClassList;
	private Context mContext;

	public MallExpandListViewAdapter(
			ArrayList<ClassificationEntity> childClassList,
			ArrayList<ClassificationEntity.ClassDetail> parentClassList,
			Context context) {

		this.childClassList = childClassList;
		this.parentClassList = parentClassList;
		this.mContext = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (childClassList != null
				&& childClassList.get(groupPosition) != null) {
			ArrayList<ClassificationEntity.ClassDetail> list = childClassList
					.get(groupPosition).getDatas().getClass_list();
			// Returns one subcategory at childPosition. Because each group reports a single child,
			// callers only see index 0, the first subcategory, not the whole list.
			return list.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHoder mChildViewHoder;
		if (convertView == null) {
			mChildViewHoder = new ChildViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mall_category_child_item, null);
			mChildViewHoder.gvChild = (ReheightGridView) convertView
					.findViewById(R.id.gvChild);
			convertView.setTag(mChildViewHoder);
		} else {
			mChildViewHoder = (ChildViewHoder) convertView.getTag();
		}
		// A new ClassDetailAdapter is created on each bind, so a recycled child row shows the grid
		// of the group it is now bound to.
		if (childClassList != null && childClassList.get(groupPosition) != null) {
			final ArrayList<ClassificationEntity.ClassDetail> list = childClassList
					.get(groupPosition).getDatas().getClass_list();
			ClassDetailAdapter mClassDetailAdapter = new ClassDetailAdapter(
					list, mContext);
			mChildViewHoder.gvChild.setAdapter(mClassDetailAdapter);
			mChildViewHoder.gvChild
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							Intent mIntent = new Intent(mContext,
									GoodsListActivity.class);
							Bundle mBundle = new Bundle();
							// The cell position indexes straight into list, which this listener
							// captured for this group, so the id sent is the tapped subcategory's.
							mBundle.putString("gc_id", list.get(position)
									.getGc_id());
							mIntent.putExtras(mBundle);
							mContext.startActivity(mIntent);

						}
					});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is always one child per group: the whole subcategory grid is a single row rather
		// than one row per subcategory.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentClassList != null ? parentClassList.get(groupPosition)
				: null;
	}

	@Override
	public int getGroupCount() {
		return parentClassList != null ? parentClassList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHoder mViewHoder;
		if (convertView == null) {
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mall_category_group_item, null);

			mViewHoder.imgExpandicon = (ImageView) convertView
					.findViewById(R.id.imgExpandicon);

			mViewHoder.txtId = (TextView) convertView.findViewById(R.id.txtId);
			mViewHoder.txtCatName = (TextView) convertView
					.findViewById(R.id.txtCatName);

			convertView.setTag(mViewHoder);

		} else {
			mViewHoder = (ViewHoder) convertView.getTag();
		}
		if (parentClassList != null) {
			mViewHoder.txtId.setText(parentClassList.get(groupPosition)
					.getGc_id());
			mViewHoder.txtCatName.setText(parentClassList.get(groupPosition)
					.getGc_name());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are declared unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection, so taps are handled only by the grid's item listener set
		// in getChildView.
		return false;
	}

	class ViewHoder {
		ImageView imgExpandicon;
		TextView txtCatName, txtId;
	}

	class ChildViewHoder {
		ReheightGridView gvChild;
	}

}
