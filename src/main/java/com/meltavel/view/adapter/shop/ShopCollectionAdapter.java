/*
 * Binds a list of favourited stores to rows that show each store's logo and name. Each row has one
 * button that opens the store screen and another that removes the favourite. Rows reuse their
 * inflated views through a holder kept in the view tag, and both click listeners are rebuilt on
 * every bind so they act on the row's current position. Removal goes through a POST request, and
 * the entry leaves the shared list and the list view is refreshed only after the server answers
 * without an error.
 */
package com.meltavel.view.adapter.shop;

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

import com.entity.GoodsDetailEntity;
import com.entity.ShopCollectionEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.shop.ShopActivity;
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

public class ShopCollectionAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared by reference with the caller, so removals made here show in the caller's list too; a
	 * null list gives zero rows.
	 */
	private ArrayList<ShopCollectionEntity.ShopCollectionItem> favorites_list;
	

	public ShopCollectionAdapter(Context mContext,
			ArrayList<ShopCollectionEntity.ShopCollectionItem> favorites_list) {
		super();
		this.mContext = mContext;
		this.favorites_list = favorites_list;
	}

	@Override
	public int getCount() {
		return favorites_list != null ? favorites_list.size() : 0;
	}

	@Override
	public ShopCollectionEntity.ShopCollectionItem getItem(int position) {
		// Returns null only when the list itself is null; a position outside the list still throws
		// from ArrayList.get.
		return favorites_list != null ? favorites_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		// Only a new row is inflated and has its children looked up; a recycled row gets its
		// holder back from the tag set below.
		if(convertView == null)
		{
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_item_detail, null);
			viewHoder.collection_item_Button_one = (Button) convertView.findViewById(R.id.collection_item_Button_one);
			viewHoder.collection_item_Button_two = (Button) convertView.findViewById(R.id.collection_item_Button_two);
			viewHoder.collection_item_ImageView_img = (ImageView) convertView.findViewById(R.id.collection_item_ImageView_img);
			viewHoder.collection_item_TextView_title = (TextView) convertView.findViewById(R.id.collection_item_TextView_title);
			viewHoder.collection_item_TextView_prices = (TextView) convertView.findViewById(R.id.collection_item_TextView_prices);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		// Guards an empty list; getCount already returns 0 then, so rows are normally not
		// requested.
		if(favorites_list.size() > 0)
		{
			CommonUtils.loadImage(mContext, viewHoder.collection_item_ImageView_img, getItem(position).getStore().getLogo_url());
			viewHoder.collection_item_TextView_title.setText(getItem(position).getStore().getStore_name());
			viewHoder.collection_item_Button_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The shop screen receives a StoreInfo with only the store id filled in,
					// passed as a Serializable extra under the key storeInfo.
					GoodsDetailEntity.StoreInfo storeInfo = new GoodsDetailEntity.StoreInfo();
					storeInfo.setStore_id(getItem(position).getStore().getStore_id());
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, ShopActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("storeInfo", storeInfo);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}
			});
			viewHoder.collection_item_Button_two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					collectionCancle(position);
				}
			});
		}
		
		
		return convertView;
	}

	/**
	 * Asks the server to delete the favourite with this row's fav_id, sending the member's auth
	 * token and the type store; the loading dialog opened here is closed by whichever callback
	 * runs.
	 */
	private void collectionCancle(final int position)
	{
		LoadingUtils.init(mContext).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("type", "store");
		params.addBodyParameter("fav_id", getItem(position).getFav_id());
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=member_favorites&op=delfavorites", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(mContext).stopLoadingDialog();
				try {
					JSONObject objDatas = new JSONObject(responseInfo.result).optJSONObject("datas");
					// A missing datas object, or one without an error key, counts as success; an
					// error key shows its message and leaves the list untouched.
					if(objDatas != null && objDatas.has("error"))
					{
						CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), objDatas.getString("error"));
					}else{
						// Removes by the position captured when the row was bound;
						// notifyDataSetChanged then redraws, so later rows shift up and rebind
						// with their new positions.
						favorites_list.remove(position);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(mContext).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), msg);
			}
		});

	}
	
	class ViewHoder{
		Button collection_item_Button_one;
		Button collection_item_Button_two;
		ImageView collection_item_ImageView_img;
		TextView collection_item_TextView_title;
		TextView collection_item_TextView_prices;
	}
}
