/*
 * Shows the member's saved delivery addresses in a grid and marks one of them as the default. The
 * list is fetched in onCreate and again in every onResume, so returning from AddAdressActivity
 * shows new or edited entries. AddressListAdapter reports row actions through the CheckBoxEntity
 * callbacks. These call setDefaultAddress or deleteAddress or, when the screen was opened with
 * type "order", return the tapped entry to the caller. Default changes go to the server first and
 * are mirrored locally by checkAll. Both queryAddressList and deleteAddress promote the first
 * entry when no default would otherwise remain.
 */
package com.meltavel.view.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.AddressListEntity;
import com.google.gson.Gson;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.AddressListAdapter;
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
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.address_list_gridfooter)
	private GridViewWithHeaderAndFooter address_list_gridfooter;
	@ViewInject(R.id.address_list_TextView_add)
	private TextView address_list_TextView_add;

	private AddressListAdapter mAddressListAdapter;
	/**
	 * Passed to the adapter at construction and changed in place (clear, addAll, remove); each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<AddressListEntity.AddressDetailEntity> address_list;
	/**
	 * Set from the "type" extra; only the value "order" enables returning a chosen address.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && mBundle.containsKey("type"))
			type = mBundle.getString("type");
		initView();
		queryAddressList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list each time the screen returns to the foreground, for example after an
		// address was added or edited.
		queryAddressList();
	}

	private void initView() {
		address_list_TextView_add.setOnClickListener(this);
		title_TextView_title.setText(R.string.address_list_title);
		title_ImageButton_btnBack.setOnClickListener(this);
		address_list = new ArrayList<AddressListEntity.AddressDetailEntity>();

		mAddressListAdapter = new AddressListAdapter(AddressListActivity.this,
				address_list);
		mAddressListAdapter
				.setCheckBoxEntity(new AddressListActivity.CheckBoxEntity() {

					@Override
					public void check(AddressListEntity.AddressDetailEntity entity) {
						setDefaultAddress(entity.getAddress_id());
					}

					@Override
					public void delete(int position) {
						deleteAddress(position);
					}

					@Override
					public void chooseAddress(AddressListEntity.AddressDetailEntity entity) {
						/***
						 * 当来自订单之后才有的操作
						 */
						if (type != null && type.equals("order")) {
							// A null entity is ignored and the screen stays open.
							if (entity != null) {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("CheckBoxEntity",
										entity);
								intent.putExtras(mBundle);
								// The caller receives the chosen address under key
								// "CheckBoxEntity" with result code 1001.
								setResult(1001, intent);
								finish();
							}

						}
					}
				});
		address_list_gridfooter.setAdapter(mAddressListAdapter);
	}

	/***
	 * 删除地址
	 ****/
	private void deleteAddress(final int position) {
		LoadingUtils.init(AddressListActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		// position indexes address_list as it is when the request is sent, and the callback uses
		// the same index to remove the entry.
		params.addBodyParameter("address_id",
				address_list.get(position).getAddress_id());
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=address_del",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject datas = new JSONObject(
									responseInfo.result).optJSONObject("datas");
							if (datas != null && datas.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										AddressListActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								// is_default is read before remove, because afterwards position
								// points at a different entry or past the end.
								String is_default = address_list
										.get(position).getIs_default();
								address_list.remove(position);
								mAddressListAdapter.notifyDataSetChanged();
								Toast.makeText(
										AddressListActivity.this,
										getString(R.string.address_list_deleteaddress),
										Toast.LENGTH_SHORT).show();
								// Deleting the default while other entries remain makes the first
								// remaining entry the new default on the server.
								if (is_default.equals("1")) {
									if (address_list.size() > 0) {
										setDefaultAddress(address_list
												.get(0).getAddress_id());
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddressListActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/***
	 * fun:查询地址
	 ****/
	private void queryAddressList() {
		LoadingUtils.init(AddressListActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token goes in the query string here, unlike the body parameter used by the other
		// requests.
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=address_list",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						// The list is replaced rather than merged, so repeated onResume calls
						// never duplicate entries.
						address_list.clear();
						Gson gson = new Gson();
						AddressListEntity mAddressListEntity = gson.fromJson(
								responseInfo.result, AddressListEntity.class);

						address_list.addAll(mAddressListEntity.getDatas()
								.getAddress_list());
						// If entries exist but none is marked default, the first becomes the
						// default. That path redraws the grid through checkAll once the server
						// agrees, so notifyDataSetChanged is called directly only in the other
						// case.
						if (address_list.size() > 0 && !isHasDefault()) {
							setDefaultAddress(address_list.get(0)
									.getAddress_id());
						} else {
							mAddressListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddressListActivity.this,
								getString(R.string.app_tip), msg);
					}
				});

	}

	/***
	 * fun:设置默认地址
	 ****/
	private void setDefaultAddress(final String address_id) {
		LoadingUtils.init(AddressListActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("address_id", address_id);

		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=setDefaultAddress",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// The server reports success as datas equal to 1; only then is the
							// local list updated.
							if (jsonObject.getInt("datas") == 1) {
								checkAll(address_id);
							} else {
								CommonUtils
										.showSimpleAlertDlalog(
												AddressListActivity.this,
												getString(R.string.app_tip),
												getString(R.string.set_default_address_error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddressListActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddressListActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/***
	 * fun:checkbox点击监听
	 ****/
	public interface CheckBoxEntity {
		/**
		 * Called when a row's default checkbox is tapped; the activity turns it into
		 * setDefaultAddress.
		 */
		public void check(AddressListEntity.AddressDetailEntity entity);

		/**
		 * The position is an index into address_list.
		 */
		public void delete(int position);

		/**
		 * fun: 选择地址
		 */
		public void chooseAddress(AddressListEntity.AddressDetailEntity entity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.address_list_TextView_add:
			Intent mIntent = new Intent();
			mIntent.setClass(AddressListActivity.this, AddAdressActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/***
	 * fun:选择默认地址
	 ****/
	private void checkAll(String address_id) {
		// Sets exactly one flag to "1" when the id is present. For ids 5, 7 and 9 with address_id
		// 7, the flags become 0, 1, 0.
		for (int i = 0; i < address_list.size(); i++) {
			if (address_id.equals(address_list.get(i).getAddress_id())) {
				address_list.get(i).setIs_default("1");
			} else {
				address_list.get(i).setIs_default("0");
			}
		}
		mAddressListAdapter.notifyDataSetChanged();
	}

	/***
	 * fun:寻找有没有默认地址
	 ****/

	private boolean isHasDefault() {
		// Returns on the first entry flagged "1"; an empty list gives false.
		for (int i = 0; i < address_list.size(); i++) {
			if (address_list.get(i).getIs_default().equals("1")) {
				return true;
			}
		}
		return false;
	}
}
