/*
 * Shows goods as rows of name, price and picture, taking the data from a list of GoodsDetail
 * records. The list is kept by reference and read on every bind. Views are inflated once per row
 * and their children cached in a holder in the row's tag, so recycled rows only have their text
 * and image set again.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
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

public class GoodsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeDataEntity.GoodsDetail> item;

	public GoodsAdapter(Context mContext,
			ArrayList<HomeDataEntity.GoodsDetail> item) {
		super();
		this.mContext = mContext;
		this.item = item;
	}

	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public HomeDataEntity.GoodsDetail getItem(int position) {
		return item != null ? item.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return item != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_item, null);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_TextView_names);
			holder.img = (ImageView) convertView
					.findViewById(R.id.goods_ImageView_image);
			holder.money = (TextView) convertView
					.findViewById(R.id.goods_TextView_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			// The price gets the ￥ sign in front and is concatenated as returned, with no
			// formatting; a price of 12.50 reads ￥12.50.
			holder.money.setText("￥" + getItem(position).getGoods_price());
			holder.goodsName.setText(getItem(position).getGoods_name());
			// Image loading is handed to CommonUtils for the reused ImageView on each bind.
			CommonUtils.loadImage(mContext, holder.img, getItem(position)
					.getGoods_image());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView goodsName, money;
	}

}
