/*
 * Lists recharge orders in a pull-to-refresh grid, filtered by a status taken from the fragment
 * arguments. The list datas is shared with the adapter: onResume and a header pull clear it and
 * reload page 1, while a footer pull requests the next page and appends. Each request posts the
 * auth token, member uid, page and optional status, and the response is appended only when its
 * status field is 1.
 */
package com.meltavel.view.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.entity.RechargeOrderListEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.adapter.RechargeOrderAdapter;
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

/**
 * 充值订单状态列表
 * 
 */
public class RechargeOrderListFragment extends BaseFragment{
	/**
	 * An empty value leaves the status parameter out of the request.
	 */
	private String status = "";

	@ViewInject(R.id.order_PullToRefreshGridView_gridView)
	private PullToRefreshGridView order_PullToRefreshGridView_gridView;
	private RechargeOrderAdapter mRechargeOrderAdapter;
	/**
	 * Number of the last requested page; reset to 1 on every resume and header pull.
	 */
	private int page = 1;
	private ArrayList<RechargeOrderListEntity.RechargeOrderDetail> datas;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_gridview, container, false);
		ViewUtils.inject(this, view);
		// / 得到传递过来的展示样式;
		status = getArguments().getString("order_state");
		init();
		return view;
	}
	
	/**
	 * Reloading on every resume means that returning from another screen shows a fresh first page;
	 * the list is cleared first because the success path only appends.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.page = 1;
		datas.clear();
		queryRechargeOrderList(page, status);
	}
	
	private void init() {
		datas = new ArrayList<RechargeOrderListEntity.RechargeOrderDetail>();
		mRechargeOrderAdapter = new RechargeOrderAdapter(getActivity(), datas);
		order_PullToRefreshGridView_gridView.setAdapter(mRechargeOrderAdapter);
		order_PullToRefreshGridView_gridView.setMode(PullToRefreshBase.Mode.BOTH);
		order_PullToRefreshGridView_gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (order_PullToRefreshGridView_gridView.isHeaderShown()) {
					page = 1;
					datas.clear();
					queryRechargeOrderList(page, status);
				} else if (order_PullToRefreshGridView_gridView.isFooterShown()) {
					// The pre-increment sends the new page, for example moving from 2 to 3, and
					// the field keeps 3 unless that request fails.
					queryRechargeOrderList(++page, status);
				}
			}
		});
	}
	
	/**
	 * The parameter page shadows the field; the callbacks capture the requested value, and the
	 * failure path computes its rollback from it.
	 */
	private void queryRechargeOrderList(int page,String status) {
		LoadingUtils.init(getActivity()).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("auth_token", MenberUtils.init().getAuthToken());
		params.addBodyParameter("uid", MenberUtils.init().getMemUid());
		params.addBodyParameter("page", String.valueOf(page));
		if (!"".equals(status)) {
			params.addBodyParameter("status", status);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"https://api.example/index.php?r=Order/OrderList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				// The pull indicator is stopped before parsing, so it ends even when the body
				// reports an error.
				order_PullToRefreshGridView_gridView.onRefreshComplete();
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				Gson gson = new Gson();
				RechargeOrderListEntity mRechargeOrderListEntity = gson.fromJson(responseInfo.result, RechargeOrderListEntity.class);
				// Status 1 is success; any other value shows the server message and leaves datas
				// unchanged.
				if(mRechargeOrderListEntity.getStatus() == 1){//成功
					datas.addAll(mRechargeOrderListEntity.getDatas());
					mRechargeOrderAdapter.notifyDataSetChanged();
				}else{
					CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip),mRechargeOrderListEntity.getMsg());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				// 下一页没有取到：下次上拉再取这一页
				if (page > 1) {
					// The field is set from the requested value, so a failed request for page 4
					// leaves it at 3, while a failed page 1 keeps it at 1.
					RechargeOrderListFragment.this.page = page - 1;
				}
				order_PullToRefreshGridView_gridView.onRefreshComplete();
				LoadingUtils.init(getActivity()).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(getActivity(),getString(R.string.app_tip), msg);
			}
		});
	}
}
