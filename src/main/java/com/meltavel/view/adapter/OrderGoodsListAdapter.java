/*
 * Shows the goods of an order being confirmed, one row per
 * OrderConfirmGoodsListEntity.orderGoodsDetail, with its image, name and quantity. Rows reuse a
 * ViewHoder kept in the view's tag, so the three child views are looked up only when
 * orderconfirm_goods_detail is first inflated. Each bind then overwrites them from the item at
 * that position.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.OrderConfirmGoodsListEntity;
import com.meltavel.view.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class OrderGoodsListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail> goodsList;

	public OrderGoodsListAdapter(Context context, ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail> list) {
		mContext = context;
		goodsList = list;
	}

	@Override
	public int getCount() {
		return goodsList != null ? goodsList.size() : 0;
	}

	@Override
	public OrderConfirmGoodsListEntity.orderGoodsDetail getItem(int position) {
		return goodsList != null ? goodsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.orderconfirm_goods_detail, null);

			viewHoder.goods_order_detail_ImageView_img = (ImageView) convertView.findViewById(R.id.goods_order_detail_ImageView_img);
			viewHoder.goods_order_detail_TextView_orderNum = (TextView) convertView.findViewById(R.id.goods_order_detail_TextView_orderNum);
			viewHoder.goods_order_detail_TextView_orderTitle = (TextView) convertView.findViewById(R.id.goods_order_detail_TextView_orderTitle);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// The guard goes through getCount, which returns 0 for a null list, so binding is skipped
		// instead of dereferencing it.
		if (getCount() > 0) {

			// Quantity is shown with an "X" prefix, so 3 pieces show as "X3".
			viewHoder.goods_order_detail_TextView_orderNum.setText("X" + getItem(position).getGoodsNum());
			viewHoder.goods_order_detail_TextView_orderTitle.setText(getItem(position).getGoodsName());
			CommonUtils.loadImage(mContext, viewHoder.goods_order_detail_ImageView_img, getItem(position).getGoodsImageUrl());
			// Logs the image URL at verbose level under the tag "-----".
			Log.v("-----", getItem(position).getGoodsImageUrl());
		}
		return convertView;
	}

	class ViewHoder {
		ImageView goods_order_detail_ImageView_img;
		TextView goods_order_detail_TextView_orderTitle, goods_order_detail_TextView_orderNum;
	}
}
