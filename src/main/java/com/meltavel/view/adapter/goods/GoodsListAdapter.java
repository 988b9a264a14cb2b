/*
 * Binds the goods found for a category to rows of picture, name, price and a good-rating
 * percentage. A holder cached in each row's tag keeps the four child views, so a recycled row is
 * only re-filled from goods_list at its position. The list is held by reference and never changed
 * here.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.GoodsListEntity;
import com.meltavel.view.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 商品列表
 * */
public class GoodsListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoodsListEntity.GoodsListItem> goods_list;

	public GoodsListAdapter(Context mContext,
			ArrayList<GoodsListEntity.GoodsListItem> goods_list) {
		this.mContext = mContext;
		this.goods_list = goods_list;
	}

	@Override
	public int getCount() {
		return goods_list != null ? goods_list.size() : 0;
	}

	@Override
	public GoodsListEntity.GoodsListItem getItem(int position) {
		return goods_list != null ? goods_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cat_goods_list_item, null);
			mViewHolder.imgGoods = (ImageView) convertView
					.findViewById(R.id.imgGoods);
			mViewHolder.txtGoodsPrice = (TextView) convertView
					.findViewById(R.id.txtGoodsPrice);
			mViewHolder.txtGoodsName = (TextView) convertView
					.findViewById(R.id.txtGoodsName);
			mViewHolder.txtGoodsCommontsNum = (TextView) convertView
					.findViewById(R.id.txtGoodsCommontsNum);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (goods_list != null) {
			CommonUtils.loadImage(mContext, mViewHolder.imgGoods, getItem(
					position).getGoods_image_url());
			mViewHolder.txtGoodsName.setText(getItem(position).getGoods_name());
			// The price gets the ￥ sign in front and is shown exactly as the entity returns it.
			mViewHolder.txtGoodsPrice.setText("￥"
					+ getItem(position).getGoods_price());
			// The star score becomes a percentage by multiplying by 20, so a score of 4 reads 80%
			// and 5 reads 100%. It follows the goods_list_CommentNum label.
			mViewHolder.txtGoodsCommontsNum.setText(mContext
					.getString(R.string.goods_list_CommentNum)
					+ (getItem(position).getEvaluation_good_star() * 20) + "%");
		}
		return convertView;
	}

	/**
	 * Holds the row's looked-up views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView imgGoods;
		TextView txtGoodsPrice, txtGoodsName, txtGoodsCommontsNum;
	}
}
