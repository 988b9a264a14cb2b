/*
 * Binds special-offer goods to rows of name, price, picture and a buy label whose background takes
 * a colour set from outside. The caller supplies the list at construction and the colour through
 * setColor, and getView reads both on every bind. So setColor has to be called before any row with
 * data is drawn. Calling it later affects only rows rebound afterwards.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HomeDataEntity;
import com.meltavel.view.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class GoodsSpecialAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeDataEntity.GoodsDetail> mList;
	/**
	 * The colour is held as comma-separated decimal red, green and blue parts, e.g. "255,102,0".
	 */
	private String mColor;

	
	public GoodsSpecialAdapter(Context mContext,
			ArrayList<HomeDataEntity.GoodsDetail> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * Only stores the string; nothing is parsed or redrawn until rows are next bound.
	 */
	public void setColor(String color) {
		this.mColor = color;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public HomeDataEntity.GoodsDetail getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.special_goods_detail, null);

			viewHoder.special_TextView_goods_buy = (TextView) convertView
					.findViewById(R.id.special_TextView_goods_buy);
			viewHoder.special_ImageView_image = (ImageView) convertView
					.findViewById(R.id.special_ImageView_image);
			viewHoder.special_TextView_name = (TextView) convertView
					.findViewById(R.id.special_TextView_name);
			viewHoder.special_TextView_goods_prices = (TextView) convertView
					.findViewById(R.id.special_TextView_goods_prices);
			convertView.setTag(viewHoder);

		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		if (mList != null && mList.size() > 0) {
			viewHoder.special_TextView_name.setText(getItem(position)
					.getGoods_name());
			viewHoder.special_TextView_goods_prices.setText(getItem(position)
					.getGoods_price());
			CommonUtils.loadImage(mContext,
					viewHoder.special_ImageView_image, getItem(position)
							.getGoods_image());
			// Only the first three parts are read, so "255,102,0" becomes Color.rgb(255, 102, 0).
			// Fewer than three parts, or a part that is not a number, throws out of getView, so
			// the string must hold at least three integers.
			String[] color = mColor.split(",");
			viewHoder.special_TextView_goods_buy.setBackgroundColor(Color.rgb(
					Integer.parseInt(color[0]),
					Integer.parseInt(color[1]), Integer.parseInt(color[2])));
		}
		return convertView;
	}

	class ViewHoder {
		TextView special_TextView_goods_buy, special_TextView_goods_prices,
				special_TextView_name;
		ImageView special_ImageView_image;
	}
}
