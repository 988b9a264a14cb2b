/*
 * Fills a ListView with recharge order rows, one per RechargeOrderDetail in the list given to the
 * constructor. getView inflates order_item_detail only for new rows and keeps the looked-up views
 * in a ViewHoder tag. It fills the status label from statusString and the icon from getImageId.
 * Only orders with status -4 get an action button, which opens PayAgainActivity for that order.
 * The list is kept by reference, so changes to it appear only after notifyDataSetChanged.
 */
package com.meltavel.view.adapter;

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

import com.entity.RechargeOrderListEntity.RechargeOrderDetail;
import com.meltavel.view.R;
import com.meltavel.view.activity.PayAgainActivity;

import java.util.ArrayList;

public class RechargeOrderAdapter  extends BaseAdapter{
	private ArrayList<RechargeOrderDetail> datas;
	private Context mContext;
	public RechargeOrderAdapter(Context mContext,ArrayList<RechargeOrderDetail> datas) {
		this.datas = datas;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return datas != null ? datas.size():0;
	}

	@Override
	public RechargeOrderDetail getItem(int position) {
		return datas != null ? datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// holder back from the tag set below.
		if(convertView == null){
			viewHoder= new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_item_detail, null);
			viewHoder.oder_item_ImageView_img = (ImageView) convertView.findViewById(R.id.oder_item_ImageView_img);
			viewHoder.order_item_TextView_title = (TextView) convertView.findViewById(R.id.order_item_TextView_title);
			viewHoder.order_item_TextView_prices = (TextView) convertView.findViewById(R.id.order_item_TextView_prices);
			viewHoder.order_item_TextView_state = (TextView) convertView.findViewById(R.id.order_item_TextView_state);
			viewHoder.order_item_Button_two = (Button) convertView.findViewById(R.id.order_item_Button_two);
			viewHoder.order_item_Button_one = (Button) convertView.findViewById(R.id.order_item_Button_one);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) convertView.getTag();
		}
		if(datas.size()>0){
			viewHoder.order_item_TextView_state.setText(statusString(getItem(position).getStatus()));
			viewHoder.order_item_TextView_title.setText(getItem(position).getName()+"\n"+"账号："+getItem(position).getNum());
			viewHoder.order_item_TextView_prices.setText("￥"+getItem(position).getMoney());
			viewHoder.oder_item_ImageView_img.setImageResource(getImageId(getItem(position).getName()));
			// Both buttons get their visibility on every bind, because a recycled row keeps
			// whatever the previous order left on it. Status -4 shows only Button_two, and every
			// other status hides both.
			if(getItem(position).getStatus() == -4){
				viewHoder.order_item_Button_two.setVisibility(View.VISIBLE);
				viewHoder.order_item_Button_one.setVisibility(View.GONE);
				viewHoder.order_item_Button_two.setText(R.string.order_list_state_payMoney);
				// A new listener is attached on each bind, so it captures this row's position
				// rather than the one the recycled view was first built for.
				viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle mBundel = new Bundle();
						// The order number, name and amount go to PayAgainActivity as string
						// extras under the keys pay_sn, name and money.
						mBundel.putString("pay_sn", getItem(position).getOrderSin());
						mBundel.putString("name", getItem(position).getName());
						mBundel.putString("money", getItem(position).getMoney());

						Intent mIntent = new Intent();
						mIntent.setClass(mContext, PayAgainActivity.class);
						mIntent.putExtras(mBundel);
						mContext.startActivity(mIntent);
					}
				});
			}
			else{
				viewHoder.order_item_Button_two.setVisibility(View.GONE);
				viewHoder.order_item_Button_one.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHoder{
		ImageView oder_item_ImageView_img;
		TextView order_item_TextView_title;
		TextView order_item_TextView_prices;
		TextView order_item_TextView_state;
		Button order_item_Button_one;
		Button order_item_Button_two;
	}
	/**
	 * Maps a status code to its display label. Codes -3 through 0 share one label, and a code with
	 * no case, such as 2, gives an empty label.
	 */
	private String statusString(int key) {
		String statusStr = "";
		switch (key) {
		case -10:// 待处理
			statusStr = "待处理";
			break;
		case -9:
			statusStr = "发起支付";
			break;
		case -6:
			statusStr = "已退款";
			break;
		case -5:
			statusStr = "待退款";
			break;
		case -4:
			statusStr = "待支付";
			break;
		case -3:
		case -2:
		case -1:
		case 0:
			statusStr = "失败";
			break;
		case 1:
			statusStr = "成功";
			break;
			
		}
		return statusStr;
	}
	
	/**
	 * Picks the row icon by exact match on the order name: one of two fixed names selects
	 * phone_img or oil_img, and any other name falls back to game_oil.
	 */
	private int getImageId(String name){
		return name.equals("手机话费充值")?R.drawable.phone_img:name.equals("加油卡充值")?R.drawable.oil_img:R.drawable.game_oil;
	}
}
