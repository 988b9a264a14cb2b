/*
 * Loads the bills of one utility account and lets the user tap a bill to send a repeat-payment
 * check. onCreate reads the caller's extras through init, wires the listeners, then starts a chain
 * of two requests. The five-argument queryGoodsDetail looks up a product for the area, type,
 * company and pay mode. On success it passes the first product's id to the eight-argument
 * overload, which fills the shared data list behind the grid. A tapped row's balance and payment
 * day go to queryRepeat. Each request opens the loading dialog, and both of its callbacks close
 * it.
 */
package com.meltavel.view.activity.hydropowecoal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HydropoweCoalAcountEntity;
import com.entity.HydropoweCoalGoodsEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.HPCBillAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.GridViewWithHeaderAndFooter;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

@ContentView(R.layout.activity_hydropowecoal_bill)
public class HydroPoweCoalBillActivity extends BaseActivity {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.hydropowecoal_TextView_acount)
	private TextView hydropowecoal_TextView_acount;
	private HPCBillAdapter mHPCBillAdapter;

	/**
	 * Created once in init and handed to the adapter; responses clear and refill this same list in
	 * place, so the adapter never needs a new reference.
	 */
	private ArrayList<HydropoweCoalAcountEntity.HydropoweCoalAcountDetailEntity> data;

	@ViewInject(R.id.hydropowecoal_GridViewWithHeaderAndFooter_acountList)
	private GridViewWithHeaderAndFooter hydropowecoal_GridViewWithHeaderAndFooter_acountList;

	/**
	 * All are read from the launching intent in init before any request runs, so the caller must
	 * put every one of these keys in the extras.
	 */
	private String chargeCompanyCode, account, type, chargeCompanyName,
			provName, cityName, cityId, provId, payModeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		initListenter();
		// Must run after init, because it passes the fields that init fills from the extras.
		queryGoodsDetail(provId, cityId, type, chargeCompanyCode, payModeId);
	}

	private void init() {
		Bundle mBundle = getIntent().getExtras();
		provId = mBundle.getString("provId");
		provName = mBundle.getString("provName");
		cityId = mBundle.getString("cityId");
		cityName = mBundle.getString("cityName");
		type = mBundle.getString("type");
		chargeCompanyCode = mBundle.getString("chargeCompanyCode");
		chargeCompanyName = mBundle.getString("chargeCompanyName");
		payModeId = mBundle.getString("payModeId");
		account = mBundle.getString("account");

		// The list starts empty, so the grid shows no rows until the bill response arrives.
		data = new ArrayList<HydropoweCoalAcountEntity.HydropoweCoalAcountDetailEntity>();
		hydropowecoal_TextView_acount.setText(account);
		title_TextView_title.setText(R.string.hydropowecoal_bill_account);
		mHPCBillAdapter = new HPCBillAdapter(this, data);
		hydropowecoal_GridViewWithHeaderAndFooter_acountList
				.setAdapter(mHPCBillAdapter);
	}

	private void initListenter() {
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hydropowecoal_GridViewWithHeaderAndFooter_acountList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// The tapped position indexes data directly, so the row order in the grid
						// is taken to match the list order.
						queryRepeat(
								account,
								type,
								data.get(position).getBalance(),
								data.get(position)
										.getPayMentDay());
					}
				});
	}

	/**
	 * 获取产品ID
	 */
	private void queryGoodsDetail(String provId, String cityId, String type,
			String chargeCompanyCode, String payModeId) {
		// First step of the chain: the response is only used to find a product id, which the bill
		// query needs as cardId.
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provId", provId);
		params.addQueryStringParameter("cityId", cityId);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("chargeCompanyCode", chargeCompanyCode);
		params.addQueryStringParameter("payModeId", payModeId);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.service.example/index.php?r=Ofsdm/ClassId", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
						Gson gson = new Gson();
						HydropoweCoalGoodsEntity bean;
						// A malformed body is treated like an empty product list, so nothing
						// further is requested.
						try {
							bean = gson.fromJson(responseInfo.result,
									HydropoweCoalGoodsEntity.class);
						} catch (JsonSyntaxException e) {
							bean = null;
						}
						// No product for this unit and mode: there is no bill to ask for.
						if (bean == null || bean.getData() == null
								|| bean.getData().isEmpty())
							return;

						// Eight String arguments select the bill-query overload. Only element 0 is
						// used: if data holds products A and B, only A's productId is sent. The
						// second request opens its own loading dialog after this one has closed.
						queryGoodsDetail(provName, cityName, type,
								chargeCompanyCode, chargeCompanyName, account,
								bean.getData().get(0).getProductId(), payModeId);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
					}
				});

	}

	/**
	 * 查询账单
	 */
	private void queryGoodsDetail(String provName, String cityName,
			String type, String chargeCompanyCode, String chargeCompanyName,
			String account, String cardId, String payModeId) {
		// Unlike the product lookup, this query sends province and city names rather than ids,
		// plus the account number.
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provName", provName);
		params.addQueryStringParameter("cityName", cityName);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("chargeCompanyCode", chargeCompanyCode);
		params.addQueryStringParameter("chargeCompanyName", chargeCompanyName);
		params.addQueryStringParameter("account", account);
		params.addQueryStringParameter("cardId", cardId);
		params.addQueryStringParameter("payModeId", payModeId);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.service.example/index.php?r=Ofsdm/Balance", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
						Gson gson = new Gson();
						// Clearing before parsing means a malformed body or missing data leaves
						// the grid empty rather than showing the previous bills.
						// notifyDataSetChanged runs in every case.
						data.clear();
						HydropoweCoalAcountEntity bean;
						try {
							bean = gson.fromJson(responseInfo.result,
									HydropoweCoalAcountEntity.class);
						} catch (JsonSyntaxException e) {
							bean = null;
						}
						if (bean != null && bean.getData() != null)
							data.addAll(bean.getData());
						mHPCBillAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
					}
				});

	}

	/**
	 * 检测重复缴费
	 */
	private void queryRepeat(String account,String type, String balance,
			String payMentDay) {
		// Concatenated with no separators. For example, type "1", account "123", balance "45.6"
		// and payment day "0510" give "112345.60510".
		String orderVerify = type + account +balance+ payMentDay;

		LoadingUtils.init(HydroPoweCoalBillActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MenberUtils.init().getMemUid());
		params.addBodyParameter("auth_token", MenberUtils.init().getAuthToken());
		params.addBodyParameter("order_from", "2");
		params.addBodyParameter("orderVerify", orderVerify);
		params.addBodyParameter("account", account);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/index.php?r=index/orderlogTips", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalBillActivity.this)
								.stopLoadingDialog();
					}
				});

	}
}
