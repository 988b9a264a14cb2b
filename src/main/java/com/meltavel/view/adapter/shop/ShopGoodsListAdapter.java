/*
 * Binds a list of goods to rows that show image, name and price, reusing each inflated row through
 * a holder stored in its tag. The adapter only reads the list it is given and never changes it or
 * makes requests.
 */
package com.meltavel.view.adapter.shop;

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

public class ShopGoodsListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Held by reference and may be null, which getCount turns into zero rows.
	 */
	private ArrayList<GoodsListEntity.GoodsListItem> goods_list;

	public ShopGoodsListAdapter(Context mContext,
			ArrayList<GoodsListEntity.GoodsListItem> goods_list) {
		super();
		this.goods_list = goods_list;
		this.mContext = mContext;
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
		ViewHoder viewHoder;
		// New rows are inflated and their views looked up once; recycled rows take the holder back
		// from the tag.
		if(convertView == null)
		{
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_goods_item_detail, null);
			viewHoder.oder_item_ImageView_img = (ImageView) convertView.findViewById(R.id.oder_item_ImageView_img);
			viewHoder.order_item_TextView_prices = (TextView) convertView.findViewById(R.id.order_item_TextView_prices);
			viewHoder.order_item_TextView_title = (TextView) convertView.findViewById(R.id.order_item_TextView_title);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		if(goods_list.size() > 0)
		{
			CommonUtils.loadImage(mContext, viewHoder.oder_item_ImageView_img, getItem(position).getGoods_image_url());
			String price = getItem(position).getGoods_price();
			// The price string is shown as given after a ￥ sign, so 12.50 becomes ￥12.50; no
			// number formatting is applied.
			viewHoder.order_item_TextView_prices.setText("￥"+price);
			viewHoder.order_item_TextView_title.setText(getItem(position).getGoods_name());
		}

		return convertView;
	}
	
	class ViewHoder{
		ImageView oder_item_ImageView_img;
		TextView order_item_TextView_prices;
		TextView order_item_TextView_title;
	}

}
