/*
 * Shows the user's browsed goods as a list and lets each entry be opened or removed. getView binds
 * the image, name and market price from a BrowseDetailEntity and wires two buttons. One starts
 * GoodsDetailActivity for the goods id. The other asks for confirmation and then calls
 * deleteTourRecord, which sends a GET request with the member token and goods id. Only when the
 * server reports done is the entry removed from the shared list and the view refreshed; server and
 * network errors are shown in an alert dialog and the list stays unchanged.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.TourRecodeEntity.BrowseDetailEntity;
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

public class TourRecordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BrowseDetailEntity> browselist;

	public TourRecordAdapter(Context mContext,
			ArrayList<BrowseDetailEntity> browselist) {
		this.mContext = mContext;
		this.browselist = browselist;
	}

	@Override
	public int getCount() {
		return browselist != null ? browselist.size() : 0;
	}

	@Override
	public BrowseDetailEntity getItem(int position) {
		return browselist != null ? browselist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup container) {
		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tourrecord_goods_detail, null);
			viewHoder.goods_order_detail_ImageView_img = (ImageView) convertView
					.findViewById(R.id.goods_order_detail_ImageView_img);
			viewHoder.goods_order_detail_TextView_orderNum = (TextView) convertView
					.findViewById(R.id.goods_order_detail_TextView_orderNum);
			viewHoder.goods_order_detail_TextView_orderTitle = (TextView) convertView
					.findViewById(R.id.goods_order_detail_TextView_orderTitle);
			viewHoder.order_item_Button_one = (Button) convertView
					.findViewById(R.id.order_item_Button_one);
			viewHoder.order_item_Button_two = (Button) convertView
					.findViewById(R.id.order_item_Button_two);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		if (browselist.size() > 0) {
			CommonUtils.loadImage(mContext,
					viewHoder.goods_order_detail_ImageView_img, getItem(position).getGoods_image());
			viewHoder.goods_order_detail_TextView_orderTitle.setText(getItem(
					position).getGoods_name());
			viewHoder.goods_order_detail_TextView_orderNum
					.setText("￥"
							+ getItem(position).getGoods_marketprice());
			// The price text, its colour and both button labels are set on every bind, so a
			// recycled row always shows this screen's values.
			viewHoder.goods_order_detail_TextView_orderNum.setTextColor(mContext.getResources().getColor(R.color.red_button));
			viewHoder.order_item_Button_one.setText(R.string.collection_goods_detail);
			viewHoder.order_item_Button_two.setText(R.string.tour_record_goods_delete);
			// Listeners are replaced on each bind, so they read the position of the row now shown,
			// not the one the view was built for.
			viewHoder.order_item_Button_one
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							mIntent.setClass(mContext,
									GoodsDetailActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("goods_id",
									getItem(position).getGoods_id());
							mIntent.putExtras(mBundle);
							mContext.startActivity(mIntent);
						}
					});
			viewHoder.order_item_Button_two
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletion needs an explicit confirmation: the left button only
							// cancels the dialog, and the right one dismisses it and starts the
							// request.
							new LianAlertDialog.Builder(mContext)
									.setTitle(
											mContext.getString(R.string.goods_detail_tip))
									.setMessage(
											mContext.getString(R.string.shopping_cart_delete))
									.setLeftButton(
											mContext.getString(R.string.menber_manager_cancle),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											})
									.setRightButton(
											mContext.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													 // The goods id and the position both come from this
													 // row, so the server call and the local removal
													 // refer to the same entry.
													 deleteTourRecord(getItem(position).getGoods_id(),position);
												}
											}).create().show();
						}
					});
		}
		return convertView;
	}

	// 去除一条记录
	private void deleteTourRecord(String goods_id,final int positon){
		// The loading dialog opened here is closed first thing in both callbacks, so it comes down
		// on success, server error, parse error and network failure alike.
		LoadingUtils.init(mContext).startLoadingDialog();
		HttpUtils http = new HttpUtils(); 
		RequestParams params = new RequestParams();
        // The member auth token is sent as the key query parameter, next to the goods id.
        params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
        params.addQueryStringParameter("goods_id",goods_id);
        
        http.send(HttpRequest.HttpMethod.GET,"https://www.mall.example/mobile/index.php?act=member_goodsbrowse&op=del",params,
              new RequestCallBack<String>() {
                  @Override
                  public void onSuccess(ResponseInfo<String> responseInfo) {
                	  LoadingUtils.init(mContext).stopLoadingDialog();
                  	try {
						// The reply is read as a datas object holding either error, or return_arr
						// with done and msg.
						JSONObject mJSONObject = new JSONObject(responseInfo.result);
						JSONObject datas = mJSONObject.optJSONObject("datas");
						// 出错的回复（如登录失效）只有error，没有return_arr
						if (datas.has("error")) {
							CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), datas.getString("error"));
							return;
						}
						// A done flag of false shows the server's msg and leaves the list as it
						// was.
						boolean  isSuccess = datas.optJSONObject("return_arr").optBoolean("done");
						if(!isSuccess){
							CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), datas.optJSONObject("return_arr").getString("msg"));
                    	}else{
                    		// On success the entry at the captured position is removed and the
                    		// list redrawn. With three entries and position 1 deleted, the former
                    		// third entry moves to position 1 and getCount drops to 2.
                    		browselist.remove(positon);
                    		notifyDataSetChanged();
                    	}
					} catch (JSONException e) {
						// A reply that is not the expected JSON is only logged, and the list is
						// left unchanged.
						e.printStackTrace();
					}
                  }

                  @Override
                  public void onFailure(HttpException error, String msg) {
                	  LoadingUtils.init(mContext).stopLoadingDialog();
                	  // Network or HTTP failures show the message that xUtils passes to onFailure.
                	  CommonUtils.showSimpleAlertDlalog(mContext, mContext.getString(R.string.app_tip), msg);
                  }
            });
	}
	class ViewHoder {
		ImageView goods_order_detail_ImageView_img;
		TextView goods_order_detail_TextView_orderTitle;
		TextView goods_order_detail_TextView_orderNum;
		Button order_item_Button_one;
		Button order_item_Button_two;
	}
}
