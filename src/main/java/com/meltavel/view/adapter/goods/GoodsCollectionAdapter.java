/*
 * Lists the member's favourite goods, and each row can either open the product or remove it from
 * the favourites on the server. getView fills a row's picture, title and price and wires its two
 * buttons. The first starts GoodsDetailActivity with the goods id, and the second calls
 * collectionCancle. That method posts the favourite id with the member's auth token and shows a
 * loading dialog until the reply arrives. On success it removes the entry from the same list the
 * adapter displays and calls notifyDataSetChanged, so the caller's list is changed in place.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.GoodsListEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCollectionAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Shared with the caller: a successful cancel removes the entry from this very list.
	 */
	private ArrayList<GoodsListEntity.GoodsListItem> favorites_list;

	public GoodsCollectionAdapter(Context mContext,
			ArrayList<GoodsListEntity.GoodsListItem> favorites_list) {
		this.mContext = mContext;
		this.favorites_list = favorites_list;
	}

	@Override
	public int getCount() {
		return favorites_list != null ? favorites_list.size() : 0;
	}

	@Override
	public GoodsListEntity.GoodsListItem getItem(int position) {
		return favorites_list != null ? favorites_list.get(position) : null;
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.collection_goods_item_detail, null);
			viewHoder.collection_item_Button_one = (Button) convertView
					.findViewById(R.id.collection_item_Button_one);
			viewHoder.collection_item_Button_two = (Button) convertView
					.findViewById(R.id.collection_item_Button_two);
			viewHoder.collection_item_ImageView_img = (ImageView) convertView
					.findViewById(R.id.collection_item_ImageView_img);
			viewHoder.collection_item_TextView_title = (TextView) convertView
					.findViewById(R.id.collection_item_TextView_title);
			viewHoder.collection_item_TextView_prices = (TextView) convertView
					.findViewById(R.id.collection_item_TextView_prices);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// Listeners are set on every bind, not only when the row is created, because a recycled
		// row must drop the position it held before.
		if (favorites_list.size() > 0) {
			CommonUtils.loadImage(mContext,
					viewHoder.collection_item_ImageView_img, getItem(position)
							.getGoods_image_url());
			viewHoder.collection_item_TextView_title.setText(getItem(position)
					.getGoods_name());
			viewHoder.collection_item_TextView_prices.setText("￥"
					+ getItem(position).getGoods_price());
			viewHoder.collection_item_Button_one
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							mIntent.setClass(mContext, GoodsDetailActivity.class);
							Bundle mBundle = new Bundle();
							// The detail screen receives the goods id under the key goods_id in
							// the intent extras.
							mBundle.putString("goods_id", getItem(position)
									.getGoods_id());
							mIntent.putExtras(mBundle);
							mContext.startActivity(mIntent);

						}
					});

			viewHoder.collection_item_Button_two
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is the one captured at this bind; notifyDataSetChanged
							// after a removal rebinds every row, so the buttons below it then
							// carry shifted positions.
							collectionCancle(position);
							
						}
					});
		}

		return convertView;
	}

	class ViewHoder {
		Button collection_item_Button_one, collection_item_Button_two;
		ImageView collection_item_ImageView_img;
		TextView collection_item_TextView_title, collection_item_TextView_prices;
	}
	
	//取消收藏
	private void collectionCancle(final int position){
		// The dialog opened here is closed first in both onSuccess and onFailure, before any alert
		// is shown.
		LoadingUtils.init(mContext).startLoadingDialog();
		RequestParams params = new RequestParams();
		// The request carries the member's auth token as key, the fixed type goods, and the
		// favourite record's fav_id rather than the goods id.
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("type", "goods");
		params.addBodyParameter("fav_id", getItem(position).getFav_id());
		HttpUtils http = new HttpUtils();
		// An expiry of zero keeps this client from serving a cached reply for the request.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.store.example/mobile/index.php?act=member_favorites&op=delfavorites",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(mContext).stopLoadingDialog();
						try {
							JSONObject data = new JSONObject(
									responseInfo.result).optJSONObject("datas");
							// A reply counts as an error only when its datas object exists and
							// holds an error key. A reply with no datas object takes the success
							// branch, and the row is removed.
							if (data != null && data.has("error")) {
								CommonUtils.showSimpleAlertDlalog(mContext,
										mContext.getString(R.string.app_tip), data
												.getString("error"));
							} else {
								// Removing by index and then notifying keeps the list and the
								// visible rows in step. For example, cancelling row 2 of 5 leaves
								// 4 rows, with former rows 3 and 4 now at 2 and 3.
								favorites_list.remove(position);
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// An unparseable reply is logged and shown as it came. The dialog has
							// already been closed and the list is left as is.
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(mContext,
									mContext.getString(R.string.app_tip), responseInfo.result);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(mContext).stopLoadingDialog();
						// The library's failure message is shown as it came, and the list stays
						// unchanged.
						CommonUtils.showSimpleAlertDlalog(mContext,
								mContext.getString(R.string.app_tip), msg);
						
					}
				});
	}
}
