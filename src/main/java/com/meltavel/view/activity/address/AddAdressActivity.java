/*
 * Lets the user create a new delivery address, or edit one passed in under the "addressEdit"
 * extra, and then posts the form to the server. The province, city and area fields are filled
 * through one shared PickDialog. Each tap first rebinds the dialog's listener with the level being
 * picked, then queryChinaArea loads that level's entries into area_list and the dialog. A pick
 * stores its id in province_id, city_id or area_id and clears the lower levels. Those ids, plus
 * the joined "province city area" text, are what the add or edit request sends. Whether submit
 * adds or edits depends only on whether an entity arrived in the intent.
 */
package com.meltavel.view.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.AddressChooseEntity;
import com.entity.AddressListEntity;
import com.google.gson.Gson;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.PickDialog;
import com.ui.PickDialogListener;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_add_address)
public class AddAdressActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.add_address_EditText_name)
	private EditText add_address_EditText_name;
	@ViewInject(R.id.add_address_EditText_tel_phone)
	private EditText add_address_EditText_tel_phone;
	@ViewInject(R.id.add_address_EditText_phone)
	private EditText add_address_EditText_phone;
	@ViewInject(R.id.add_address_EditText_province)
	private TextView add_address_EditText_province;
	@ViewInject(R.id.add_address_EditText_city)
	private TextView add_address_EditText_city;
	@ViewInject(R.id.add_address_EditText_area)
	private TextView add_address_EditText_area;
	@ViewInject(R.id.add_address_EditText_detail_address)
	private EditText add_address_EditText_detail_address;
	@ViewInject(R.id.add_address_Button_bnt)
	private Button add_address_Button_bnt;

	/**
	 * Created on the first pick and reused afterwards; its listener is replaced on every
	 * initDialog call.
	 */
	private PickDialog mPickDialog;
	/**
	 * Ids of the picked levels. Each is sent with the form or used as the parent id for the next
	 * level's query, and is reset to "" when a higher level changes.
	 */
	private String city_id;
	private String area_id;
	private String province_id;
	/**
	 * Entries of the level currently shown in the dialog; cleared and refilled on every successful
	 * area query and then handed to the dialog.
	 */
	private ArrayList<AddressChooseEntity.AreaDetail> area_list;
	/**
	 * Non-null only when editing; it picks the title, the prefilled fields and editAddAddress over
	 * queryAddAddress.
	 */
	private AddressListEntity.AddressDetailEntity mAddressDetailEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields; initView must run after this, or the view fields are still
		// null.
		ViewUtils.inject(this);

		// getExtras returns null when the intent carries no extras, which leaves the screen in add
		// mode.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mAddressDetailEntity = (AddressListEntity.AddressDetailEntity) mBundle
					.getSerializable("addressEdit");
		}
		initView();
	}

	/**
	 * 设置界面数据
	 */
	private void initView() {

		if (mAddressDetailEntity == null)
			title_TextView_title.setText(R.string.address_add_title);
		else {
			title_TextView_title.setText(R.string.address_edit_title);

			add_address_EditText_name.setText(mAddressDetailEntity
					.getTrue_name());
			add_address_EditText_phone.setText(mAddressDetailEntity
					.getMob_phone());
			add_address_EditText_tel_phone.setText(mAddressDetailEntity
					.getTel_phone());
			// Only the city and area ids are restored here. province_id stays null until a
			// province is picked, so tapping the city field in edit mode opens the province level
			// first (see onClick).
			city_id = mAddressDetailEntity.getCity_id();
			area_id = mAddressDetailEntity.getArea_id();
			// area_info uses the same space-joined format that the requests send, so splitting "P
			// C A" fills the province, city and area fields with P, C and A.
			String[] address = mAddressDetailEntity.getArea_info().split(" ");
			add_address_EditText_province.setText(address[0]);
			add_address_EditText_city.setText(address[1]);
			add_address_EditText_area.setText(address[2]);
			add_address_EditText_detail_address.setText(mAddressDetailEntity
					.getAddress());
		}

		area_list = new ArrayList<AddressChooseEntity.AreaDetail>();
		title_ImageButton_btnBack.setOnClickListener(this);
		add_address_EditText_province.setOnClickListener(this);
		add_address_EditText_city.setOnClickListener(this);
		add_address_EditText_area.setOnClickListener(this);
		add_address_Button_bnt.setOnClickListener(this);

	}

	/**
	 * fun:初始化选择地址弹出框，type 1 省 2 市 3 地区
	 **/
	private void initDialog(final int type) {
		// Because the dialog object is reused, the listener set below replaces the one from the
		// previous tap, and its captured type decides how the next item click is stored.
		if (mPickDialog == null)
			mPickDialog = new PickDialog(this, "");
		mPickDialog.setpickDialogListener(new PickDialogListener() {

			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onListItemLongClick(int position, AddressChooseEntity.AreaDetail mReaArea) {

			}

			@Override
			public void onListItemClick(int position, AddressChooseEntity.AreaDetail mReaArea) {
				// type 1 is province, 2 is city and 3 is area. Picking a higher level empties the
				// lower fields and ids, because they belonged to the previous parent.
				switch (type) {
				case 1:
					add_address_EditText_province.setText(mReaArea
							.getArea_name());
					province_id = mReaArea.getArea_id();
					add_address_EditText_city.setText("");
					add_address_EditText_area.setText("");
					city_id = "";
					area_id = "";
					break;
				case 2:
					add_address_EditText_city.setText(mReaArea.getArea_name());
					city_id = mReaArea.getArea_id();
					add_address_EditText_area.setText("");
					area_id = "";
					break;
				case 3:
					add_address_EditText_area.setText(mReaArea.getArea_name());
					area_id = mReaArea.getArea_id();
					break;

				default:
					break;
				}

			}

			@Override
			public void onLeftBtnClick() {
			}

			@Override
			public void onCancel() {
			}
		});
		// Shown before the query returns; its list is filled later by queryChinaArea's callback.
		mPickDialog.show();

	}

	/**
	 * fun: 查询中国地址 arg:addressNum 地址编号，如果没有则为null 默认省为null
	 **/
	private void queryChinaArea(String addressNum) {
		// Posts the auth token and the parent id (null for the top level), then parses the reply
		// with Gson into AddressChooseEntity.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("area_id", addressNum);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=area_list",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						area_list.clear();
						Gson gson = new Gson();
						AddressChooseEntity chooseAddress = gson.fromJson(
								responseInfo.result, AddressChooseEntity.class);
						// A non-null error in datas is shown in an alert, and the dialog's list is
						// not refreshed.
						if (chooseAddress.getDatas().getError() != null) {
							CommonUtils.showSimpleAlertDlalog(
									AddAdressActivity.this,
									getString(R.string.app_tip),
									chooseAddress.getDatas().getError());
							return;
						}
						area_list.addAll(chooseAddress.getDatas()
								.getArea_list());
						// mPickDialog must already exist at this point, which is why onClick
						// always calls initDialog before queryChinaArea.
						mPickDialog.initListViewData(area_list);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * fun: 添加收货地址
	 **/
	private void queryAddAddress() {

		// The loading dialog stays up until a callback branch below stops it; every branch,
		// including parse failure and network failure, stops it.
		LoadingUtils.init(AddAdressActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		// Only the name is trimmed; the other text fields are sent as typed.
		params.addBodyParameter("true_name", add_address_EditText_name
				.getText().toString().trim());
		params.addBodyParameter("city_id", city_id);
		params.addBodyParameter("area_id", area_id);
		// The three fields are joined with single spaces, the format initView splits back into
		// three parts when this address is edited later.
		params.addBodyParameter(
				"area_info",
				add_address_EditText_province.getText().toString() + " "
						+ add_address_EditText_city.getText().toString() + " "
						+ add_address_EditText_area.getText().toString());
		params.addBodyParameter("address",
				add_address_EditText_detail_address.getText().toString());
		params.addBodyParameter("tel_phone", add_address_EditText_tel_phone
				.getText().toString());
		params.addBodyParameter("mob_phone", add_address_EditText_phone
				.getText().toString());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=address_add",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject datas = new JSONObject(
									responseInfo.result).optJSONObject("datas");
							// A datas object carrying "error" means the server refused the add.
							// Otherwise, including when datas is missing, the add counts as done
							// and the screen closes.
							if (datas != null && datas.has("error")) {
								LoadingUtils.init(AddAdressActivity.this)
										.stopLoadingDialog();
								CommonUtils.showSimpleAlertDlalog(
										AddAdressActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								LoadingUtils.init(AddAdressActivity.this)
										.stopLoadingDialog();
								Toast.makeText(
										AddAdressActivity.this,
										getString(R.string.address_add_success),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingUtils.init(AddAdressActivity.this)
									.stopLoadingDialog();
							// A reply that is not valid JSON is shown raw in the alert.
							CommonUtils.showSimpleAlertDlalog(
									AddAdressActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddAdressActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddAdressActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/**
	 * fun: 修改收货地址
	 **/
	private void editAddAddress() {
		// Builds the same request as queryAddAddress plus address_id, so it needs
		// mAddressDetailEntity to be non-null; onClick only calls it in that case.
		LoadingUtils.init(AddAdressActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("address_id",
				mAddressDetailEntity.getAddress_id());
		params.addBodyParameter("true_name", add_address_EditText_name
				.getText().toString().trim());
		params.addBodyParameter("city_id", city_id);
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter(
				"area_info",
				add_address_EditText_province.getText().toString() + " "
						+ add_address_EditText_city.getText().toString() + " "
						+ add_address_EditText_area.getText().toString());
		params.addBodyParameter("address",
				add_address_EditText_detail_address.getText().toString());
		params.addBodyParameter("tel_phone", add_address_EditText_tel_phone
				.getText().toString());
		params.addBodyParameter("mob_phone", add_address_EditText_phone
				.getText().toString());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_address&op=address_edit",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject datas = new JSONObject(
									responseInfo.result).optJSONObject("datas");
							// Same error rule as in queryAddAddress; success shows the edit
							// message and closes the screen.
							if (datas != null && datas.has("error")) {
								LoadingUtils.init(AddAdressActivity.this)
										.stopLoadingDialog();
								CommonUtils.showSimpleAlertDlalog(
										AddAdressActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								LoadingUtils.init(AddAdressActivity.this)
										.stopLoadingDialog();
								Toast.makeText(
										AddAdressActivity.this,
										getString(R.string.address_edit_success),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingUtils.init(AddAdressActivity.this)
									.stopLoadingDialog();
							CommonUtils.showSimpleAlertDlalog(
									AddAdressActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddAdressActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddAdressActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_EditText_province:
			// A null parent id asks for the province list.
			initDialog(1);
			queryChinaArea(null);
			break;
		case R.id.add_address_EditText_city:
			// Without a province picked the server lists the provinces, so the pick is a province.
			initDialog(province_id == null ? 1 : 2);
			queryChinaArea(province_id);
			break;
		case R.id.add_address_EditText_area:
			// Uses city_id as the parent id. It is "" after a province change until a city is
			// picked, and null in add mode before any pick.
			initDialog(3);
			queryChinaArea(city_id);
			break;
		case R.id.add_address_Button_bnt:
			boolean isValueRight = true;
			// Only the mobile number is validated before sending.
			boolean mobtel = CommonUtils.isMobileNum(AddAdressActivity.this,
					add_address_EditText_phone.getText().toString().trim());
			if (!mobtel) {
				isValueRight = false;
				CommonUtils.showSimpleAlertDlalog(AddAdressActivity.this,
						getString(R.string.app_tip),
						getString(R.string.address_add_phone_error));
			}
			if (isValueRight) {
				// The request type follows the intent extra read in onCreate, not the form
				// contents.
				if (mAddressDetailEntity == null) {
					queryAddAddress();
				} else {
					editAddAddress();
				}
			}

			break;
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		default:
			break;
		}

	}
}
