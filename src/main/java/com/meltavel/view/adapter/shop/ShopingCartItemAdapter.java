/*
 * Binds the goods of one shopping cart to rows with a check box, image, name, price, quantity, and
 * minus, plus and delete controls. Tapping the image or name opens the goods detail screen for the
 * row's goods_id. Quantity changes and deletions are sent as POST requests and applied to the
 * shared list only after the server answers. After that, the CheckCartItem callback from
 * ShopingCartStoreAdapter is called. A check box tap writes straight into the item and calls the
 * same callback, so setCheckCartItem must be called before any row is clicked.
 */
package com.meltavel.view.adapter.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.ShoppingCartEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.CommonUtils;
import com.utils.LianAlertDialog;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopingCartItemAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Cart items shared by reference with the caller, so deletions here remove from that same
	 * list; a null list yields no rows.
	 */
	private ArrayList<ShoppingCartEntity.CartItem> list;
	/**
	 * Set only through setCheckCartItem and called after every check change, quantity update and
	 * deletion, so it must be in place before a row is clicked.
	 */
	private ShopingCartStoreAdapter.CheckCartItem mCheckCartItem;
	
	public void setCheckCartItem(ShopingCartStoreAdapter.CheckCartItem mCheckCartItem) {
		this.mCheckCartItem = mCheckCartItem;
	}

	public ShopingCartItemAdapter(Context mContext,
			ArrayList<ShoppingCartEntity.CartItem> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ShoppingCartEntity.CartItem getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHoder viewHoder;
		// Views are looked up once per inflated row and cached in the holder kept in the tag;
		// every listener below is set again on each bind, so it uses the current position.
		if(convertView == null)
		{
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item_goods_detail, null);
			viewHoder.shopping_cart_goods_imageview_check = (CheckBox) convertView.findViewById(R.id.shopping_cart_goods_imageview_check);
			viewHoder.shopping_cart_goods_name = (TextView) convertView.findViewById(R.id.shopping_cart_goods_name);
			viewHoder.shopping_cart_goods_prices = (TextView) convertView.findViewById(R.id.shopping_cart_goods_prices);
			viewHoder.shopping_cart_goods_num = (TextView) convertView.findViewById(R.id.shopping_cart_goods_num);
			viewHoder.shopping_cart_item_detail_minus = (ImageView) convertView.findViewById(R.id.shopping_cart_item_detail_minus);
			viewHoder.shopping_cart_item_detail_plus = (ImageView) convertView.findViewById(R.id.shopping_cart_item_detail_plus);
			viewHoder.shopping_cart_goods_num_delete = (ImageView) convertView.findViewById(R.id.shopping_cart_goods_num_delete);
			viewHoder.shopping_cart_goods_imageview = (ImageView) convertView.findViewById(R.id.shopping_cart_goods_imageview);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		
		if(list.size() > 0)
		{
			CommonUtils.loadImage(mContext, viewHoder.shopping_cart_goods_imageview, getItem(position).getGoods_image_url());
			viewHoder.shopping_cart_goods_name.setText(getItem(position).getGoods_name());
			viewHoder.shopping_cart_goods_prices.setText("￥"+getItem(position).getGoods_price());
			// The quantity is kept as a string, so it goes through setText's text overload rather
			// than being taken as a resource id.
			viewHoder.shopping_cart_goods_num.setText(getItem(position).getGoods_num());
			// The check state comes from the item on every bind, so a recycled row does not keep
			// the previous item's tick.
			viewHoder.shopping_cart_goods_imageview_check.setChecked(getItem(position).isCheck());
			
			viewHoder.shopping_cart_goods_imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, GoodsDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("goods_id", getItem(position).getGoods_id());
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}
			});
			
			viewHoder.shopping_cart_goods_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, GoodsDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("goods_id", getItem(position).getGoods_id());
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}
			});
			
			viewHoder.shopping_cart_goods_imageview_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox check  = (CheckBox) v;
					// The box has already toggled when onClick runs, so its new state is copied
					// into the item before the callback is told.
					getItem(position).setCheck(check.isChecked());
					mCheckCartItem.checkGoods();
				}
			});
			
			viewHoder.shopping_cart_item_detail_minus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Minus sends a request only while the quantity is above 1: a quantity of 3
					// sends 2, and 1 sends nothing, so this path never goes below 1; the text must
					// parse as an int.
					if(Integer.parseInt(getItem(position).getGoods_num()) > 1)
					{
						int goods_num = Integer.parseInt(getItem(position).getGoods_num()) - 1;
						String num = String.valueOf(goods_num);
						upadteNumCartItem(getItem(position).getCart_id(), num, position);
					}
				}
			});
			
			viewHoder.shopping_cart_item_detail_plus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Plus always sends the quantity plus one, so 3 sends 4; the shown number
					// stays the same until the server replies.
					int goods_num = Integer.parseInt(getItem(position).getGoods_num()) + 1;
					
					String num = String.valueOf(goods_num);
					upadteNumCartItem(getItem(position).getCart_id(), num, position);
				}
			});
			
			viewHoder.shopping_cart_goods_num_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletion waits for the confirm button of a dialog; cancel only closes the
					// dialog and sends no request.
					new LianAlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.goods_detail_tip)).
					setMessage(mContext.getString(R.string.shopping_cart_delete)).
					setLeftButton(mContext.getString(R.string.menber_manager_cancle), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).
					setRightButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteCartItem(getItem(position).getCart_id(), position);
						}
					}).
					create().show();
				}
			});
		}
		
		return convertView;
	}
	
	//更新购物车的某个商品的购买数量
	private void upadteNumCartItem(String cart_id, String quantity,final int positon)
	{
		// Sends the wanted quantity for cart_id with the member's auth token; the loading dialog
		// opened here is closed in both callbacks.
		LoadingUtils.init(mContext).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("cart_id", cart_id);
		params.addBodyParameter("quantity", quantity);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=member_cart&op=cart_edit_quantity", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(mContext).stopLoadingDialog();
				try {
					// getJSONObject throws when datas is absent, so such a reply lands in the
					// catch and is shown raw.
					JSONObject datas = new JSONObject(responseInfo.result).getJSONObject("datas");
					if(datas.has("error"))
					{
						CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), datas.getString("error"));
					}else{
						// Quantity and line total are taken from the server's reply, not from the
						// value sent, so the item matches what the server stored; the callback is
						// the only notification made here, as this method does not call
						// notifyDataSetChanged.
						getItem(positon).setGoods_num(datas.getString("quantity"));
						getItem(positon).setGoods_sum(datas.getString("total_price"));
						mCheckCartItem.checkGoods();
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
	
	//删除购物车某个商品
	private void deleteCartItem(String cart_id, final int positon)
	{
		// Posts the cart_id with the auth token; the row is removed only once the server has
		// replied.
		LoadingUtils.init(mContext).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("cart_id", cart_id);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=member_cart&op=cart_del", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(mContext).stopLoadingDialog();
				try {
					JSONObject datas = new JSONObject(responseInfo.result).optJSONObject("datas");
					// A reply without datas, or with datas that lacks error, counts as success. An
					// error reply leaves the list unchanged and shows no alert, and an unparsable
					// reply only prints a stack trace.
					if(datas == null || !datas.has("error"))
					{
						// Removes by the position captured at bind time, then notifies through the
						// callback rather than through notifyDataSetChanged.
						list.remove(positon);
						mCheckCartItem.checkGoods();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(mContext).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), msg);
			}
		});
	}

	class ViewHoder
	{
		CheckBox shopping_cart_goods_imageview_check;
		ImageView shopping_cart_goods_imageview;
		TextView shopping_cart_goods_name;
		TextView shopping_cart_goods_prices;
		TextView shopping_cart_goods_num;
		ImageView shopping_cart_item_detail_minus;
		ImageView shopping_cart_item_detail_plus;
		ImageView shopping_cart_goods_num_delete;
	}
}
