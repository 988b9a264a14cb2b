/*
 * Shows the pick-up points near an address and saves the one the user taps as the delivery
 * address. onCreate reads address_id, true_name and mob_phone from the launching intent and builds
 * the grid over list. It then sends a GET request whose response refills list. A tap sends a
 * second GET with the chosen point and the contact fields. On success the activity returns the
 * saved address to its caller through setResult and closes.
 */
package com.meltavel.view.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.PickUpEntity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.order.OderConfirmActivity;
import com.meltavel.view.adapter.PickUpAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_pickup)
public class PickUpActivity extends BaseActivity {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.pickup_PullToRefreshGridView_gridView)
	private PullToRefreshGridView pickup_PullToRefreshGridView_gridView;

	/**
	 * Shared with mPickUpAdapter, which init builds over this same instance; the request callback
	 * refills it in place and then notifies the adapter, so the field must not be reassigned after
	 * init.
	 */
	private ArrayList<PickUpEntity> list;
	private PickUpAdapter mPickUpAdapter;

	/**
	 * Copied from the launching intent's extras in onCreate: address_id selects which pick-up
	 * points to query, while true_name and mob_phone are sent with the save request.
	 */
	private String address_id;
	private String true_name;
	private String mob_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The launching intent must carry extras; getExtras returns null otherwise and the
		// getString calls below would throw.
		Bundle mBundle=getIntent().getExtras();
		address_id=mBundle.getString("address_id");
		true_name=mBundle.getString("true_name");
		mob_phone=mBundle.getString("mob_phone");
		
		// init must run before the query, because the response callback writes into list and
		// notifies mPickUpAdapter, both created there.
		init();
		
		queryPickUpDatas(address_id);
	}

	private void init() {
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_TextView_title.setText(R.string.order_confirm_pickup);

		list = new ArrayList<PickUpEntity>();
		mPickUpAdapter = new PickUpAdapter(this, list);
		pickup_PullToRefreshGridView_gridView.setAdapter(mPickUpAdapter);
		pickup_PullToRefreshGridView_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Passing an empty address_id makes addOrEditPickUp leave that parameter
						// out; the tapped position indexes the same list the adapter displays.
						addOrEditPickUp("", list.get(position));
					}
				});
	}

	/**
	 * 查询自提点并展示
	 * 
	 * @param address_id
	 */
	private void queryPickUpDatas(String address_id) {
		LoadingUtils.init(PickUpActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("address_id", address_id);
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("limit_distance", "100000");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=member_address&op=getDelivery", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(PickUpActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject mJSONObject = new JSONObject(
									responseInfo.result);
							JSONObject datasJSONObject = mJSONObject
									.getJSONObject("datas");
							// isNull is true for a null or absent delivery_list, so the method
							// returns before clearing or notifying and the grid keeps what it
							// showed before, which is nothing on the first load.
							if (datasJSONObject.isNull("delivery_list")) {
								return;
							}
							JSONArray delivery_list = datasJSONObject
									.getJSONArray("delivery_list");
							// Cleared only after datas and delivery_list have parsed, so a
							// malformed reply before this point leaves the old entries in place.
							list.clear();
							for (int i = 0; i < delivery_list.length(); i++) {
								PickUpEntity	e=new PickUpEntity();
									// Every field is required. A missing key throws JSONException,
									// which ends the loop; the grid then shows the points read so far.
									e.setDistance(delivery_list.getJSONObject(i).getString("distance"));
									e.setDlyp_address(delivery_list.getJSONObject(i).getString("dlyp_address"));
									e.setDlyp_address_name(delivery_list.getJSONObject(i).getString("dlyp_address_name"));
									e.setDlyp_area_2(delivery_list.getJSONObject(i).getString("dlyp_area_2"));
									e.setDlyp_area_3(delivery_list.getJSONObject(i).getString("dlyp_area_3"));
									e.setDlyp_area_info(delivery_list.getJSONObject(i).getString("dlyp_area_info"));
									e.setDlyp_id(delivery_list.getJSONObject(i).getString("dlyp_id"));
									e.setDlyp_lat(delivery_list.getJSONObject(i).getString("dlyp_lat"));
									e.setDlyp_lng(delivery_list.getJSONObject(i).getString("dlyp_lng"));
									e.setDlyp_mobile(delivery_list.getJSONObject(i).getString("dlyp_mobile"));
									e.setDlyp_telephony(delivery_list.getJSONObject(i).getString("dlyp_telephony"));
									list.add(e);
							}
							mPickUpAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							// The catch also covers a missing datas object; in that case list is
							// untouched and this refresh changes nothing.
							mPickUpAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(PickUpActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(PickUpActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}
	
	
	/**
	 * 保存所选自提点为收货地址，成功后返回订单确认页
	 * 
	 * @param address_id
	 * @param bean
	 */
		private void addOrEditPickUp(String address_id, final PickUpEntity bean) {
			LoadingUtils.init(PickUpActivity.this).startLoadingDialog();
			RequestParams params = new RequestParams();
			// The grid tap always passes an empty string, so saves from this screen send only the
			// pick-up point, contact fields and key.
			if (!"".equals(address_id)) {
				params.addQueryStringParameter("address_id", address_id);
			}
			params.addQueryStringParameter("dlyp_id", bean.getDlyp_id());
			params.addQueryStringParameter("true_name", true_name);
			params.addQueryStringParameter("mob_phone", mob_phone);
			params.addQueryStringParameter("key", MenberUtils.init()
					.getAuthToken());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
					"https://www.shop.example/mobile/index.php?act=member_address&op=delivery_add", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LoadingUtils.init(PickUpActivity.this)
									.stopLoadingDialog();
							try {
								JSONObject datasObject=new JSONObject(responseInfo.result).getJSONObject("datas");
								// Both status and msg must be present. If either is missing, the
								// JSONException is only logged, the loading dialog is already
								// closed, and the screen stays open with no message.
								int status=datasObject.getInt("status");
								String msg = datasObject.getString("msg");
								if (status == 1) {// 成功
										Intent mIntent=new Intent();
										mIntent.setClass(PickUpActivity.this, OderConfirmActivity.class);
										Bundle mBundle = new Bundle();
										// The returned address_id comes from the server's reply,
										// not from the request, so the caller receives the id of
										// the address just saved.
										mBundle.putString("address_id", datasObject.getString("address_id"));
										mBundle.putString("city_id", bean.getDlyp_area_2());
										mBundle.putString("area_id", bean.getDlyp_area_3());
										// Area text and street address are joined with one space;
										// for example, area info "District A" and address "No. 5
										// Road" give "District A No. 5 Road".
										mBundle.putString("address_info", bean.getDlyp_area_info()+" "+ bean.getDlyp_address());
										mIntent.putExtras(mBundle);
										// Once finish runs, the caller receives result code 3330
										// together with this bundle.
										setResult(3330, mIntent);
										finish();
								} else {
									CommonUtils.showSimpleAlertDlalog(
											PickUpActivity.this,
											getString(R.string.app_tip), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LoadingUtils.init(PickUpActivity.this)
									.stopLoadingDialog();
							// On a network failure the library's message is shown in a simple
							// alert, and the screen stays open so another point can be tapped.
							CommonUtils.showSimpleAlertDlalog(
									PickUpActivity.this,
									getString(R.string.app_tip), msg);
						}
					});
		}


}
