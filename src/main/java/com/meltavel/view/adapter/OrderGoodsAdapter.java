/*
 * Binds order rows from OrderGoodsEntity.orderItem. Image, title and price come from the first
 * goods entry of each order, and the state text comes from the order itself. Tapping the image or
 * title opens GoodsOrderDetailActivity with the whole order. The two buttons get labels,
 * visibility and click handlers chosen by getOrder_state, and each handler hands the work to the
 * OrderState callback set through setOrderState. That callback must be set before any button is
 * tapped; the position passed along identifies the row in the list this adapter shares with its
 * caller by reference.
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

import com.entity.OrderGoodsEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.order.GoodsOrderDetailActivity;
import com.meltavel.view.fragment.order.GoodsOrderListFragment;
import com.utils.CommonUtils;
import com.utils.LianAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品订单adapter
 * */
public class OrderGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OrderGoodsEntity.orderItem> order_list;
	/**
	 * Receives every button action; it stays unset until setOrderState is called.
	 */
	private GoodsOrderListFragment.OrderState mOrderState;

	public OrderGoodsAdapter(Context context, ArrayList<OrderGoodsEntity.orderItem> list) {
		mContext = context;
		order_list = list;
	}

	public void setOrderState(GoodsOrderListFragment.OrderState orderState) {
		mOrderState = orderState;
	}

	@Override
	public int getCount() {
		return order_list != null ? order_list.size() : 0;
	}

	@Override
	public OrderGoodsEntity.orderItem getItem(int position) {

		return order_list != null ? order_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows carry their ViewHoder in the tag, so the six view lookups happen only when
		// order_item_detail is first inflated.
		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item_detail, null);

			viewHoder.oder_item_ImageView_img = (ImageView) convertView.findViewById(R.id.oder_item_ImageView_img);
			viewHoder.order_item_TextView_title = (TextView) convertView.findViewById(R.id.order_item_TextView_title);
			viewHoder.order_item_TextView_prices = (TextView) convertView.findViewById(R.id.order_item_TextView_prices);
			viewHoder.order_item_TextView_state = (TextView) convertView.findViewById(R.id.order_item_TextView_state);
			viewHoder.order_item_Button_two = (Button) convertView.findViewById(R.id.order_item_Button_two);
			viewHoder.order_item_Button_one = (Button) convertView.findViewById(R.id.order_item_Button_one);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		// Each order must hold at least one goods entry, because get(0) on an empty
		// extend_order_goods list throws IndexOutOfBoundsException. Only the first entry's image,
		// name and pay price are shown, even for orders with several goods.
		if (order_list.size() > 0) {
			CommonUtils.loadImage(mContext, viewHoder.oder_item_ImageView_img, getItem(position).getExtend_order_goods().get(0)
					.getGoods_image_url());

			viewHoder.order_item_TextView_title.setText(getItem(position).getExtend_order_goods().get(0).getGoods_name());
			// The price is the goods pay price prefixed with the yuan sign, so a pay price of 25
			// shows as "￥25".
			viewHoder.order_item_TextView_prices.setText("￥" + getItem(position).getExtend_order_goods().get(0).getGoods_pay_price());
			viewHoder.order_item_TextView_state.setText(getItem(position).getState_desc());

			// Both the image and the title open the same detail screen. The order travels in the
			// extras under the key "orderDetail", so orderItem must be Serializable for
			// putSerializable to accept it.
			viewHoder.oder_item_ImageView_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GoodsOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderDetail", getItem(position));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			viewHoder.order_item_TextView_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GoodsOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderDetail", getItem(position));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			// Texts and listeners are set anew in every branch because the buttons are reused
			// across rows. State 0 offers delete and buy again.
			if (getItem(position).getOrder_state() == 0) {

				viewHoder.order_item_Button_one.setVisibility(View.VISIBLE);
				viewHoder.order_item_Button_two.setVisibility(View.VISIBLE);

				viewHoder.order_item_Button_one.setText(R.string.order_list_state_delete);
				viewHoder.order_item_Button_two.setText(R.string.order_list_state_buyAgain);

				viewHoder.order_item_Button_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Deletion asks for confirmation first. The left button only cancels the
						// dialog; the right one dismisses it and passes the order id and row
						// position to orderDelete.
						new LianAlertDialog.Builder(mContext)
								.setTitle(mContext.getString(R.string.goods_detail_tip))
								.setMessage(mContext.getString(R.string.order_list_state_delete_tip))
								.setLeftButton(mContext.getString(R.string.menber_manager_cancle), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();

									}
								})
								.setRightButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										mOrderState.orderDelete(getItem(position).getOrder_id(), position);
									}
								}).create().show();

					}
				});

				viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Buy again sends only the id of the first goods entry.
						mOrderState.orderBuyAgain(getItem(position).getExtend_order_goods().get(0).getGoods_id());

					}
				});
			} else if (getItem(position).getOrder_state() == 10) {

				// State 10 pairs a cancel button, confirmed through the same dialog pattern as
				// delete, with a pay button.
				viewHoder.order_item_Button_one.setText(R.string.order_list_state_payCancle);

				viewHoder.order_item_Button_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new LianAlertDialog.Builder(mContext)
								.setTitle(mContext.getString(R.string.goods_detail_tip))
								.setMessage(mContext.getString(R.string.order_cancle_title))
								.setLeftButton(mContext.getString(R.string.menber_manager_cancle), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setRightButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										mOrderState.orderCancle(getItem(position).getOrder_id(), position);
									}
								}).create().show();
					}
				});
				viewHoder.order_item_Button_two.setText(R.string.order_list_state_payMoney);

				viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Payment sends the pay_sn and the goods amount of all its unpaid orders (one
						// Alipay trade, even over several stores), along with the row position.
						BigDecimal amount = BigDecimal.ZERO;
						// Scans the whole loaded list, so only orders already fetched are counted.
						// Example: two rows share a pay_sn, are both in state 10, and have goods
						// amounts 12.5 and 3, while a third row has the same pay_sn in state 20.
						// Tapping pay on either state-10 row sends "15.5". BigDecimal adds the
						// amounts exactly.
						for (OrderGoodsEntity.orderItem order : order_list) {
							if (order.getPay_sn().equals(getItem(position).getPay_sn()) && order.getOrder_state() == 10) {
								amount = amount.add(new BigDecimal(order.getGoods_amount()));
							}
						}
						mOrderState.orderPay(getItem(position).getPay_sn(), amount.toString(), position);
					}
				});

				// Visibility is set again here because a row last bound to state 20 comes back
				// with both buttons hidden.
				viewHoder.order_item_Button_one.setVisibility(View.VISIBLE);
				viewHoder.order_item_Button_two.setVisibility(View.VISIBLE);

			} else if (getItem(position).getOrder_state() == 20) {
				// State 20 hides both buttons. INVISIBLE keeps their space, so the row height
				// stays the same.
				viewHoder.order_item_Button_one.setVisibility(View.INVISIBLE);
				viewHoder.order_item_Button_two.setVisibility(View.INVISIBLE);
			} else if (getItem(position).getOrder_state() == 30) {

				// State 30 offers a logistics view, which needs only the order id, and receipt
				// confirmation, which also passes the position.
				viewHoder.order_item_Button_one.setText(R.string.order_list_state_look_express);
				viewHoder.order_item_Button_two.setText(R.string.order_list_state_take_ove);
				viewHoder.order_item_Button_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mOrderState.orderLookLogistics(getItem(position).getOrder_id());
					}
				});
				viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mOrderState.orderReceive(getItem(position).getOrder_id(), position);

					}
				});
				viewHoder.order_item_Button_one.setVisibility(View.VISIBLE);
				viewHoder.order_item_Button_two.setVisibility(View.VISIBLE);
			} else if (getItem(position).getOrder_state() == 40) {

				// State 40 always offers buy again. The second button depends on
				// getEvaluation_state: it shows comment while that is 0 and customer service
				// otherwise.
				viewHoder.order_item_Button_one.setText(R.string.order_list_state_buyAgain);

				viewHoder.order_item_Button_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mOrderState.orderBuyAgain(getItem(position).getExtend_order_goods().get(0).getGoods_id());
					}
				});
				if (getItem(position).getEvaluation_state() == 0) {
					viewHoder.order_item_Button_two.setText(R.string.order_list_state_comment);
					viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mOrderState.orderComment(getItem(position), position);
						}
					});
				} else {
					viewHoder.order_item_Button_two.setText(R.string.order_list_state_customer_service);
					viewHoder.order_item_Button_two.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							mOrderState.orderCustomerService();
						}
					});
				}

				viewHoder.order_item_Button_one.setVisibility(View.VISIBLE);
				viewHoder.order_item_Button_two.setVisibility(View.VISIBLE);

			}

		}

		return convertView;
	}

	class ViewHoder {
		ImageView oder_item_ImageView_img;
		TextView order_item_TextView_title;
		TextView order_item_TextView_prices;
		TextView order_item_TextView_state;
		Button order_item_Button_two;
		Button order_item_Button_one;
	}
}
