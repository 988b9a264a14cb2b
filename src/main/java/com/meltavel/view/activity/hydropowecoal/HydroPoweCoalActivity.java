/*
 * Lets the user pick a province, city, bill type, pay unit and pay mode, then hands these and an
 * account number to HydroPoweCoalBillActivity. Each pick drives the next HTTP GET: a province
 * loads its cities, a city loads the pay project list, a tapped bill type loads pay units, and the
 * first unit loads its pay modes. Responses are parsed with Gson into shared fields (provId,
 * cityId, type, chargeCompanyCode, chargeCompanyName, payModeId), and each later request and the
 * final intent read the fields the step before set. The unit and mode can also be changed through
 * CompanyChooseActivity and ModelChooseActivity, whose picks come back in onActivityResult.
 */
package com.meltavel.view.activity.hydropowecoal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.HydropowecoalCommpayEntity;
import com.entity.HydropowecoalModelEntity;
import com.entity.HydropowecoalPayEntity;
import com.entity.ProvinceEntity;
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
import com.ui.PickerView;
import com.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_hydropowecoal)
public class HydroPoweCoalActivity extends BaseActivity implements View.OnClickListener{
	
	private static String TAG = HydroPoweCoalActivity.class.getSimpleName();
	@ViewInject(R.id.title_ImageButton_btnBack) private ImageView title_ImageButton_btnBack;
	
	@ViewInject(R.id.title_TextView_title) private TextView title_TextView_title;

	@ViewInject(R.id.hydropowecoal_PickerView_province) private PickerView hydropowecoal_PickerView_province;
	
	@ViewInject(R.id.hydropowecoal_PickerView_city) private PickerView hydropowecoal_PickerView_city;
	
	@ViewInject(R.id.hydropowecoal_TextView_city) private TextView hydropowecoal_TextView_city;
	
	@ViewInject(R.id.hydropowecoal_LinearLayout_water) private LinearLayout hydropowecoal_LinearLayout_water;
	@ViewInject(R.id.hydropowecoal_ImageView_water) private ImageView hydropowecoal_ImageView_water;
	@ViewInject(R.id.hydropowecoal_TextView_water) private TextView hydropowecoal_TextView_water;
	
	@ViewInject(R.id.hydropowecoal_LinearLayout_electric) private LinearLayout hydropowecoal_LinearLayout_electric;
	@ViewInject(R.id.hydropowecoal_ImageView_electric) private ImageView hydropowecoal_ImageView_electric;
	@ViewInject(R.id.hydropowecoal_TextView_electric) private TextView hydropowecoal_TextView_electric;
	
	@ViewInject(R.id.hydropowecoal_LinearLayout_gas) private LinearLayout hydropowecoal_LinearLayout_gas;
	@ViewInject(R.id.hydropowecoal_ImageView_gas) private ImageView hydropowecoal_ImageView_gas;
	@ViewInject(R.id.hydropowecoal_TextView_gas) private TextView hydropowecoal_TextView_gas;
	
	@ViewInject(R.id.hydropowecoal_TextView_company) private TextView hydropowecoal_TextView_company;
	
	@ViewInject(R.id.hydropowecoal_TextView_mode) private TextView hydropowecoal_TextView_mode;
	
	@ViewInject(R.id.hydropowecoal_EditText_code) private EditText hydropowecoal_EditText_code;
	
	@ViewInject(R.id.hydropowecoal_Button_input) private Button hydropowecoal_Button_input;
	
	/**
	 * The bill type layout shown as selected, or null before the first tap; recoveryOnClick uses
	 * it to restore the previous one.
	 */
	private LinearLayout frontOnClick;
	
	/**
	 * Starts empty rather than null because the city label concatenates it; the province picker
	 * sets it before the cities load.
	 */
	private String provinceName = "";
	private String cityName;
	/**
	 * Pay project ids for each bill type, filled by hidePayType from the pay list; type holds
	 * whichever of them was tapped last.
	 */
	private String waterType;
	private String electricType;
	private String gasType;
	
	private String type;
	/**
	 * The province and city ids sent by the unit and mode queries come from the pay list entries,
	 * not straight from the pickers; they stay null until a pay list with entries arrives.
	 */
	private String provId;
	private String cityId;
	private String chargeCompanyCode;
	
	private String chargeCompanyName;
	private String payModeId;
	
	private HydropowecoalCommpayEntity company;
	private HydropowecoalModelEntity model;
	
	/**
	 * Pay list entries from the latest response, cleared and refilled each time so hidePayType
	 * sees only the current city's types.
	 */
	private ArrayList<HydropowecoalPayEntity.HydropowecoalPayDetail> datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); //注入view和事件
		
		initListener();
		initData();
	}
	
	private void initListener()
	{
		title_ImageButton_btnBack.setOnClickListener(this);
		hydropowecoal_LinearLayout_water.setOnClickListener(this);
		hydropowecoal_LinearLayout_electric.setOnClickListener(this);
		hydropowecoal_LinearLayout_gas.setOnClickListener(this);
		hydropowecoal_TextView_company.setOnClickListener(this);
		hydropowecoal_TextView_mode.setOnClickListener(this);
		hydropowecoal_Button_input.setOnClickListener(this);

		// City pick: labels the city with the province name chosen before it and loads the bill
		// types offered there.
		hydropowecoal_PickerView_city.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(ProvinceEntity.ProvinceDetailEntity bean) {
				hydropowecoal_TextView_city.setText(provinceName + " " + bean.getCityName());
				
				cityName = bean.getCityName();
				
				queryPayList(bean.getProvinceId(), bean.getCityId());
			}
			
		});
		// Province pick: records the name for the city label and loads that province's cities.
		hydropowecoal_PickerView_province.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(ProvinceEntity.ProvinceDetailEntity bean) {
				
				Log.v("getProvinceId",bean.getProvinceId() );
				provinceName = bean.getProvinceName();
				queryCity(bean.getProvinceId());
			}
		});
	
		// Created here so queryPayList can clear and refill one list, and so the company field has
		// an entity to pass to CompanyChooseActivity before any pay unit response.
		datas = new ArrayList<HydropowecoalPayEntity.HydropowecoalPayDetail>();
		company = new HydropowecoalCommpayEntity();
		// model likewise, for the mode field before any pay mode response.
		model = new HydropowecoalModelEntity();
	}
	
	private void initData()
	{
		title_TextView_title.setText(R.string.hydropowecoal_title);
		
		// Only the province list is loaded up front; every later list waits on a pick.
		queryProvince();
	}

	/**
	 * Fills the picker and marks its first entry selected.
	 */
	private void setProvince(List<ProvinceEntity.ProvinceDetailEntity> data) {
		hydropowecoal_PickerView_province.setData(data);
		hydropowecoal_PickerView_province.setSelected(0);
	}
	
	private void setCity(List<ProvinceEntity.ProvinceDetailEntity> seconds)
	{
		// Replaces the city list and marks its first entry; the pay list itself is only fetched
		// from the city select listener.
		hydropowecoal_PickerView_city.setData(seconds);
		hydropowecoal_PickerView_city.setSelected(0);
	}
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_ImageButton_btnBack:
				this.finish();
				break;
			case R.id.hydropowecoal_LinearLayout_water:
				// Restores the previously highlighted type (null on the first tap) before
				// highlighting this one, so only one type looks selected.
				recoveryOnClick(frontOnClick);
				hydropowecoal_LinearLayout_water.setBackgroundResource(R.drawable.phone_bnt_shape_select_red);
				hydropowecoal_ImageView_water.setImageResource(R.drawable.water2x_w);
				hydropowecoal_TextView_water.setTextColor(Color.parseColor(getString(R.color.white)));
				frontOnClick = hydropowecoal_LinearLayout_water;
				
				// type is what the bill screen and later mode queries send; waterType is the id
				// from the last pay list, which must already have set provId and cityId.
				type = waterType;
				queryCommpay(provId, cityId, waterType);
				break;
			case R.id.hydropowecoal_LinearLayout_electric:
				recoveryOnClick(frontOnClick);
				hydropowecoal_LinearLayout_electric.setBackgroundResource(R.drawable.phone_bnt_shape_select_red);
				hydropowecoal_ImageView_electric.setImageResource(R.drawable.electric2x_w);
				hydropowecoal_TextView_electric.setTextColor(Color.parseColor(getString(R.color.white)));
				frontOnClick = hydropowecoal_LinearLayout_electric;
				type = electricType;
				queryCommpay(provId, cityId, electricType);
				break;
			case R.id.hydropowecoal_LinearLayout_gas:
				recoveryOnClick(frontOnClick);
				hydropowecoal_LinearLayout_gas.setBackgroundResource(R.drawable.phone_bnt_shape_select_red);
				hydropowecoal_ImageView_gas.setImageResource(R.drawable.gas2x_w);
				hydropowecoal_TextView_gas.setTextColor(Color.parseColor(getString(R.color.white)));
				frontOnClick = hydropowecoal_LinearLayout_gas;
				
				type = gasType;
				queryCommpay(provId, cityId, gasType);
				break;
			// Hands the whole unit list to the chooser; onActivityResult matches request code 3000
			// with result 3001.
			case R.id.hydropowecoal_TextView_company:
				Intent mIntent = new Intent();
				mIntent.setClass(HydroPoweCoalActivity.this, CompanyChooseActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(CompanyChooseActivity.COMPANY, company);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 3000);          
				break;
			// Works the same way for pay modes, with request code 4000 and result 4001.
			case R.id.hydropowecoal_TextView_mode:
				Intent mIntent1 = new Intent();
				mIntent1.setClass(HydroPoweCoalActivity.this, ModelChooseActivity.class);
				Bundle mBundle1 = new Bundle();
				mBundle1.putSerializable(ModelChooseActivity.MODEL, model);
				mIntent1.putExtras(mBundle1);
				startActivityForResult(mIntent1, 4000);
				
				break;
			// Sends whatever the fields hold now, so a skipped step leaves its extra null; the
			// account is the trimmed entered text.
			case R.id.hydropowecoal_Button_input:

				Intent mIntent2 = new Intent();
				mIntent2.setClass(HydroPoweCoalActivity.this, HydroPoweCoalBillActivity.class);
				Bundle mBundle2 = new Bundle();
				mBundle2.putString("provId", provId);
				mBundle2.putString("provName", provinceName);
				mBundle2.putString("cityId", cityId);
				mBundle2.putString("cityName", cityName);
				mBundle2.putString("type", type);
				mBundle2.putString("chargeCompanyCode", chargeCompanyCode);
				mBundle2.putString("chargeCompanyName", chargeCompanyName);
				mBundle2.putString("payModeId", payModeId);
				mBundle2.putString("account", hydropowecoal_EditText_code.getText().toString().trim());
				mIntent2.putExtras(mBundle2);
				startActivity(mIntent2);
				break;
			default:
				break;
			}
	};
	
	/**
	 * Resets a bill type layout to the unselected look; the layout passed decides which icon and
	 * text colour are restored, and null does nothing.
	 */
	private void recoveryOnClick(LinearLayout view)
	{
		if (view != null) {
			view.setBackgroundResource(R.drawable.phone_bnt_shape_unselect_gay);
			if (view == hydropowecoal_LinearLayout_water) {
				hydropowecoal_ImageView_water.setImageResource(R.drawable.water2x_b);
				hydropowecoal_TextView_water.setTextColor(Color.parseColor(getString(R.color.font_black)));
			} else if (view == hydropowecoal_LinearLayout_electric) {
				hydropowecoal_ImageView_electric.setImageResource(R.drawable.electric2x_b);
				hydropowecoal_TextView_electric.setTextColor(Color.parseColor(getString(R.color.font_black)));
			} else if (view == hydropowecoal_LinearLayout_gas) {
				hydropowecoal_ImageView_gas.setImageResource(R.drawable.gas2x_b);
				hydropowecoal_TextView_gas.setTextColor(Color.parseColor(getString(R.color.font_black)));
			}
		}
	}
	/**
	 * Shows only the bill types named in the list and records their project ids. All three layouts
	 * are hidden and any highlight cleared first, so a city lacking a type hides it, though
	 * frontOnClick stays set. Names are trimmed and compared exactly with one fixed string per
	 * layout; any other name shows nothing. Ids of types missing from the list keep their earlier
	 * values.
	 */
	private void hidePayType(ArrayList<HydropowecoalPayEntity.HydropowecoalPayDetail> data)
	{
		hydropowecoal_LinearLayout_water.setVisibility(View.GONE);
		hydropowecoal_LinearLayout_electric.setVisibility(View.GONE);
		hydropowecoal_LinearLayout_gas.setVisibility(View.GONE);
		recoveryOnClick(frontOnClick);
		for(int i=0; i<data.size(); i++)
		{
			Log.v(TAG, data.get(i).getPayProjectName());
			if(data.get(i).getPayProjectName().trim().equals("水费"))
			{
				hydropowecoal_LinearLayout_water.setVisibility(View.VISIBLE);
				waterType = data.get(i).getPayProjectId();
			}
			else if(data.get(i).getPayProjectName().trim().equals("电费"))
			{
				hydropowecoal_LinearLayout_electric.setVisibility(View.VISIBLE);
				electricType = data.get(i).getPayProjectId();
			}
			else if(data.get(i).getPayProjectName().trim().equals("燃气费"))
			{
				hydropowecoal_LinearLayout_gas.setVisibility(View.VISIBLE);
				gasType = data.get(i).getPayProjectId();
			}
			// Each entry overwrites provId and cityId, so the last entry's ids are kept; with an
			// empty list they keep their earlier values.
			provId =  data.get(i).getProvinceId();
			cityId =  data.get(i).getCityId();
		}
	}
	
	/**
	 * Fetches the province list with no parameters; on failure only the loading dialog closes and
	 * the picker stays empty.
	 */
	private void queryProvince()
	{
		LoadingUtils.init(HydroPoweCoalActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.paycenter.example/index.php?r=Ofsdm/ProvinceMenu",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is stopped before parsing, so an exception while parsing
						// cannot leave it open.
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
						Gson gson = new Gson();
						ProvinceEntity mProvinceEntity = gson.fromJson(responseInfo.result, ProvinceEntity.class);
						setProvince(mProvinceEntity.getData());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
					}
				});
	}
	
	/**
	 * Fetches the cities of one province id and replaces the city picker's data with them.
	 */
	private void queryCity(String provId)
	{
		LoadingUtils.init(HydroPoweCoalActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provId", provId);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.paycenter.example/index.php?r=Ofsdm/CityMenu",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
						Gson gson = new Gson();
						ProvinceEntity mProvinceEntity = gson.fromJson(responseInfo.result, ProvinceEntity.class);
						setCity(mProvinceEntity.getData());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
					}
				});
	}
	
	private void queryPayList(String provId, String cityId)
	{
		LoadingUtils.init(HydroPoweCoalActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provId", provId);
		params.addQueryStringParameter("cityId", cityId);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.paycenter.example/index.php?r=Ofsdm/PayProjectList",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
						
						Log.v(TAG, "pay ==" + responseInfo.result);
						
						// Cleared before parsing, so a status other than 1 leaves no old entries:
						// hidePayType then gets an empty list and hides all three types.
						datas.clear();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int status = obj.getInt("status");
							if(status==1)
							{
								Gson gson = new Gson();
								HydropowecoalPayEntity bean = gson.fromJson(responseInfo.result, HydropowecoalPayEntity.class);
								datas.addAll(bean.getData());
							}
							hidePayType(datas);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
					}
				});
	}
	
	/**
	 * Loads the pay units for a project, takes the first as the default and chains to queryModel
	 * for it.
	 */
	private void queryCommpay(String provId, String cityId, String type)
	{
		LoadingUtils.init(HydroPoweCoalActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provId", provId);
		params.addQueryStringParameter("cityId", cityId);
		params.addQueryStringParameter("type", type);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.paycenter.example/index.php?r=Ofsdm/PayUnitList",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
						Gson gson = new Gson();
						// company is replaced by each response, so the chooser always receives the
						// units of the most recently tapped type.
						company = gson.fromJson(responseInfo.result, HydropowecoalCommpayEntity.class);
						if (company.getData() == null || company.getData().isEmpty()) {
							// No pay unit for this project: no unit is chosen, nor a mode of an earlier unit.
							hydropowecoal_TextView_company.setText("");
							hydropowecoal_TextView_mode.setText("");
							chargeCompanyCode = chargeCompanyName = payModeId = null;
							model = new HydropowecoalModelEntity();
							return;
						}
						hydropowecoal_TextView_company.setText(company.getData().get(0).getPayUnitName());
						
						chargeCompanyCode = company.getData().get(0).getPayUnitId();
						chargeCompanyName = company.getData().get(0).getPayUnitName();
						
						// queryModel opens the dialog closed above again, so one tap shows it
						// across both requests.
						queryModel(provId, cityId, type, chargeCompanyCode);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
					}
				});
	}
	
	/**
	 * Loads the pay modes for a unit and shows the first as the default; replacing model means
	 * ModelChooseActivity receives this unit's modes.
	 */
	private void queryModel(String provId, String cityId, String type, String chargeCompanyCode)
	{
		LoadingUtils.init(HydroPoweCoalActivity.this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("provId", provId);
		params.addQueryStringParameter("cityId", cityId);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("chargeCompanyCode", chargeCompanyCode);
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.paycenter.example/index.php?r=Ofsdm/PayModeList",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
						Gson gson = new Gson();
						model = gson.fromJson(responseInfo.result, HydropowecoalModelEntity.class);
						if (model.getData() == null || model.getData().isEmpty()) {
							// No pay mode for this unit: none is shown or sent.
							hydropowecoal_TextView_mode.setText("");
							payModeId = null;
							return;
						}
						hydropowecoal_TextView_mode.setText(model.getData().get(0).getPayModeName());
						// payModeId takes the mode's name, the same value onActivityResult stores
						// for a chosen mode.
						payModeId = model.getData().get(0).getPayModeName();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(HydroPoweCoalActivity.this).stopLoadingDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A unit picked in CompanyChooseActivity replaces the default and reloads the modes for
		// it, reusing provId, cityId and type from the current selection.
		if (requestCode == 3000 && resultCode == 3001) {
 
			HydropowecoalCommpayEntity.CommpayDetailEntity mCommpayDetailEntity = (HydropowecoalCommpayEntity.CommpayDetailEntity) data.getExtras().getSerializable("CommpayDetailEntity");
			hydropowecoal_TextView_company.setText(mCommpayDetailEntity.getPayUnitName());
			
			chargeCompanyCode = mCommpayDetailEntity.getPayUnitId();
			chargeCompanyName = mCommpayDetailEntity.getPayUnitName();
			
			queryModel(provId, cityId, type, chargeCompanyCode);
			
		}else if(requestCode == 4000 && resultCode == 4001){
			// A mode picked in ModelChooseActivity only replaces the shown mode and payModeId; no
			// request is made.
			HydropowecoalModelEntity.HydropowecoalModelDetail bean = (HydropowecoalModelEntity.HydropowecoalModelDetail) data.getExtras().getSerializable("model");
			payModeId = bean.getPayModeName();
			hydropowecoal_TextView_mode.setText(bean.getPayModeName());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
