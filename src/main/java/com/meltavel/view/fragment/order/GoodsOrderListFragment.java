/*
 * Shows a member's goods orders in a pull-to-refresh grid, filtered by the order state passed in
 * the fragment arguments, and handles actions on single orders. The fragment owns one list,
 * order_list, which the adapter displays, so every network callback edits that list and then calls
 * notifyDataSetChanged. Paging state lives in curpage: pulling the header resets it to 1 and
 * replaces the list, while pulling the footer advances it and appends. Row buttons reach the
 * fragment through the OrderState callbacks, which either start another activity or post cancel,
 * receive or delete requests and then patch the list in place. A local broadcast from the comment
 * screen updates the reviewed row by the position it carries.
 */
package com.meltavel.view.fragment.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.entity.OrderGoodsEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.OrderGoodsPayTapeActivity;
import com.meltavel.view.activity.comment.CommentActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.order.OrderListActivity;
import com.meltavel.view.adapter.OrderGoodsAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderListFragment extends BaseFragment {
	/**
	 * Forwarded as the order_state request parameter only when non-empty; an empty value leaves
	 * the parameter out of the request.
	 */
	private String order_state = "";
	/**
	 * Created once in init and given to the adapter; list requests, the order actions and the
	 * broadcast receiver all mutate it and then notify the adapter.
	 */
	private ArrayList<OrderGoodsEntity.orderItem> order_list;
	private OrderGoodsAdapter mOrderGoodsAdapter;
	@ViewInject(R.id.order_PullToRefreshGridView_gridView)
	private PullToRefreshGridView order_PullToRefreshGridView_gridView;
	/**
	 * Number of the last requested page, starting at 1; a footer pull increments it before
	 * requesting and a failed footer load rolls it back.
	 */
	private int curpage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_gridview, container, false);
		ViewUtils.inject(this, view);
		// / 得到传递过来的展示样式;
		order_state = getArguments().getString("order_state");
		// Registered here and unregistered in onDestroyView, so each view lifetime has exactly one
		// registration.
		registerBoradcastReceiver();
		// init must run before the first query, because the success callback writes into
		// order_list and the adapter that init creates.
		init();
		queryGoodsOrderList(order_state, curpage);
		return view;
	}

	private void init() {
		order_list = new ArrayList<OrderGoodsEntity.orderItem>();
		mOrderGoodsAdapter = new OrderGoodsAdapter(getActivity(), order_list);
		// The cancel, receive and delete callbacks pass on the tapped row's position, and their
		// responses later edit order_list at that index, so it must still name the same order when
		// the server answers.
		mOrderGoodsAdapter.setOrderState(new OrderState() {

			@Override
			public void orderReceive(String order_id, int position) {
				changeOrderReceive(order_id, position);
			}

			@Override
			public void orderPay(String pay_sn, String goods_pay_price, int position) {
				// Payment is handed to another screen with the payment serial and amount; the list
				// itself is not changed here.
				Intent mIntent = new Intent(getActivity(),OrderGoodsPayTapeActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("pay_sn", pay_sn);
				mBundle.putString("money", goods_pay_price);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}

			@Override
			public void orderLookLogistics(String order_id) {
			}

			@Override
			public void orderCustomerService() {
			}

			@Override
			public void orderComment(OrderGoodsEntity.orderItem orderDetail,int position) {
				Intent mIntent = new Intent(getActivity(),CommentActivity.class);
				Bundle mBundle = new Bundle();
				// mBroadcastReceiver later reads a position extra from the UPDATEMODEL broadcast
				// to find the row to update, so the position is sent along with the order.
				mBundle.putSerializable(CommentActivity.COMMENTMODEL,orderDetail);
				mBundle.putInt("position",position);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}

			@Override
			public void orderCancle(String order_id, int position) {
				changeOrderCancle(order_id, position);
			}

			@Override
			public void orderBuyAgain(String goods_id) {
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), GoodsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("goods_id", goods_id);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}

			@Override
			public void orderDelete(String order_id, int position) {
				orderGoodsDelete(order_id, position, "order_delete");
			}
		});
		order_PullToRefreshGridView_gridView.setAdapter(mOrderGoodsAdapter);
		// BOTH enables the header pull for reloading page 1 and the footer pull for the next page.
		order_PullToRefreshGridView_gridView.setMode(PullToRefreshBase.Mode.BOTH);
		order_PullToRefreshGridView_gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The header branch restarts paging and the footer branch advances it; for
				// example, after pages 1 and 2 have loaded, a footer pull requests page 3.
				if (order_PullToRefreshGridView_gridView.isHeaderShown()) {
					curpage = 1;
					queryGoodsOrderList(order_state, curpage);
				} else if (order_PullToRefreshGridView_gridView.isFooterShown()) {
					curpage++;
					queryGoodsOrderList(order_state, curpage);
				}

			}
		});
	}

	/**
	 * Posts the member's token, the optional state filter and the page number, then merges the
	 * response into order_list. The parameter curpage shadows the field, so the failure handler
	 * must reach the field through GoodsOrderListFragment.this.
	 */
	private void queryGoodsOrderList(String order_state, int curpage) {
		LoadingUtils.init(getActivity()).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		if (!"".equals(order_state)) {
			params.addBodyParameter("order_state", order_state);
		}
		params.addBodyParameter("curpage", String.valueOf(curpage));
		HttpUtils http = new HttpUtils();
		// An expiry of 0 keeps repeated requests for the same page from being answered out of the
		// xUtils HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,"https://mall.example/mobile/index.php?act=member_order&op=order_list", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response can arrive after the fragment has detached; with no activity there
				// is nothing to update and getString would throw.
				if (getActivity() == null) {
					return;
				}
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				Gson gson = new Gson();
				OrderGoodsEntity mOrderGoodsEntity = gson.fromJson(responseInfo.result, OrderGoodsEntity.class);
				// A null error inside datas marks success; any error text is shown in a dialog and
				// the list is left unchanged.
				if (mOrderGoodsEntity.getDatas().getError() == null) {
					// A header refresh replaces the list, while a footer load keeps existing rows
					// and appends; the first load from onCreateView appends into the still-empty
					// list.
					if (order_PullToRefreshGridView_gridView.isHeaderShown()) {
						order_list.clear();
					}
					ArrayList<OrderGoodsEntity.OrderList> order_group_list = mOrderGoodsEntity.getDatas().getOrder_group_list();
					// Orders arrive grouped; the groups are flattened in response order, so
					// adapter positions follow that order.
					for (int i = 0; i < order_group_list.size(); i++) {
						order_list.addAll(order_group_list.get(i).getOrder_list());
					}
					mOrderGoodsAdapter.notifyDataSetChanged();
				} else {
					CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip),mOrderGoodsEntity.getDatas().getError());
				}
				// Reached on both the success and the server-error branch, so the pull indicator
				// stops either way.
				order_PullToRefreshGridView_gridView.onRefreshComplete();// 告诉PullToRefreshGridView刷新数据完毕;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				// Only a failed footer load undoes the page step: with curpage at 3 a footer pull
				// makes it 4, and a failure here returns it to 3 so the next pull asks for page 4
				// again.
				if (order_PullToRefreshGridView_gridView.isFooterShown()) {
					GoodsOrderListFragment.this.curpage--;
				}
				order_PullToRefreshGridView_gridView.onRefreshComplete();
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), msg);
			}
		});
	}

	/**
	 * Asks the server to cancel one order, then updates the row at positon without reloading the
	 * list.
	 */
	private void changeOrderCancle(String order_id, final int positon) {
		LoadingUtils.init(getActivity()).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("order_id", order_id);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,"https://mall.example/mobile/index.php?act=member_order&op=order_cancel", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				try {
					// A datas object with an error key means the request was refused, while a
					// missing datas object counts as success. A body that is not JSON lands in the
					// catch and is shown raw.
					JSONObject datas = new JSONObject(responseInfo.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip),datas.getString("error"));
					} else {
						// With OrderListActivity.isAll set, the row stays and is relabelled with
						// state 0 and the cancelled description; otherwise the row is removed from
						// the list.
						if (OrderListActivity.isAll) {
							order_list.get(positon).setOrder_state(0);
							order_list.get(positon).setState_desc("订单取消");
							mOrderGoodsAdapter.notifyDataSetChanged();
						} else {
							order_list.remove(positon);
							mOrderGoodsAdapter.notifyDataSetChanged();
						}
						LoadingUtils.init(getActivity()).stopLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingUtils.init(getActivity()).stopLoadingDialog();
					CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), msg);
			}
		});
	}

	/**
	 * Deletes an order, passing state_type as given by the caller (order_delete from the adapter
	 * callback), and on success removes the row at positon.
	 */
	private void orderGoodsDelete(String order_id, final int positon, String state_type) {
		LoadingUtils.init(getActivity()).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("state_type", state_type);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,"https://mall.example/mobile/index.php?act=member_order&op=order_del", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject datas = new JSONObject(responseInfo.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip),datas.getString("error"));
					} else {
						// Removal is the only change here; unlike cancel and receive,
						// OrderListActivity.isAll is not consulted.
						order_list.remove(positon);
						mOrderGoodsAdapter.notifyDataSetChanged();
						LoadingUtils.init(getActivity()).stopLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingUtils.init(getActivity()).stopLoadingDialog();
					CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), msg);
			}
		});
	}

	/**
	 * Confirms receipt of an order; on success the row gets state 40 and the awaiting-review
	 * description when isAll is set, and is removed otherwise.
	 */
	private void changeOrderReceive(String order_id, final int position) {
		LoadingUtils.init(getActivity()).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("order_id", order_id);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,"https://mall.example/mobile/index.php?act=member_order&op=order_receive", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject datas = new JSONObject(responseInfo.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip),datas.getString("error"));
					} else {
						if (OrderListActivity.isAll) {
							order_list.get(position).setOrder_state(40);
							order_list.get(position).setState_desc("待评价");
						} else {
							order_list.remove(position);
						}
						mOrderGoodsAdapter.notifyDataSetChanged();
						LoadingUtils.init(getActivity()).stopLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingUtils.init(getActivity()).stopLoadingDialog();
					CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), msg);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerBoradcastReceiver from onCreateView, so broadcasts stop reaching a
		// fragment whose view is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Handles UPDATEMODEL broadcasts: the position extra picks the row, which gets
	 * evaluation_state 1 when isAll is set and is removed otherwise.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommentActivity.UPDATEMODEL)) {
				Bundle mBundle = intent.getExtras();
				if (OrderListActivity.isAll) {
					order_list.get(mBundle.getInt("position")).setEvaluation_state(1);
				} else {
					order_list.remove(mBundle.getInt("position"));
				}
				mOrderGoodsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Listens only for UPDATEMODEL and goes through LocalBroadcastManager, so only broadcasts sent
	 * within the app process arrive.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(CommentActivity.UPDATEMODEL);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Contract between the adapter's row buttons and this fragment; init hands the adapter its
	 * implementation through setOrderState.
	 */
	public interface OrderState {
		void orderPay(String pay_sn,String goods_pay_price, int position);// 订单支付;
		void orderReceive(String order_id, int position);// 收货;
		void orderComment(OrderGoodsEntity.orderItem orderDetail,int position);// 评价;
		void orderCancle(String order_id, int position);// 取消;
		void orderDelete(String order_id, int position);// 删除;
		void orderBuyAgain(String goods_id);// 再次购买;
		void orderLookLogistics(String order_id);// 查看物流;
		void orderCustomerService();//联系客服;
	}
}
