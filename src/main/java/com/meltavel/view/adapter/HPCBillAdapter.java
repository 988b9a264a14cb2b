/*
 * Adapts a list of utility bill entries to a list view. Each row is inflated from bill_detail and
 * shows the entry's balance after a yuan sign, plus its payment day. A null list counts as empty.
 * Recycled rows keep their two text views in a ViewHoder stored in the tag, so binding only sets
 * text.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.HydropoweCoalAcountEntity;
import com.meltavel.view.R;

import java.util.ArrayList;

/**
 * 水电煤账单，每项显示应缴金额和账期
 */
public class HPCBillAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HydropoweCoalAcountEntity.HydropoweCoalAcountDetailEntity> mList;

	public HPCBillAdapter(Context context, ArrayList<HydropoweCoalAcountEntity.HydropoweCoalAcountDetailEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public HydropoweCoalAcountEntity.HydropoweCoalAcountDetailEntity getItem(int position) {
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
			// Inflated with a null root; the list view attaches the returned row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bill_detail, null);

			viewHoder.bill_detail_TextView_money = (TextView) convertView.findViewById(R.id.bill_detail_TextView_money);
			viewHoder.bill_detail_TextView_time = (TextView) convertView.findViewById(R.id.bill_detail_TextView_time);

			// Storing the holder in the tag lets a recycled row find both text views again without
			// findViewById.
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// A balance of 128.5 shows as "￥128.5". getItem is non-null here because rows exist only
		// for a non-null list.
		viewHoder.bill_detail_TextView_money.setText("￥" + getItem(position).getBalance());
		viewHoder.bill_detail_TextView_time.setText(getItem(position).getPayMentDay());
		return convertView;
	}

	/**
	 * An inner, non-static class, so each holder also keeps a reference to its adapter.
	 */
	class ViewHoder {
		TextView bill_detail_TextView_money, bill_detail_TextView_time;
	}
}
