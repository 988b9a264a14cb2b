/*
 * Runs a quick fuel-card top-up screen where the user enters a phone number and a card number and
 * taps one amount button. A valid phone number, a chosen amount and a non-empty card number
 * together turn the buy button red. Tapping it then opens the payment-method screen with those
 * values in a Bundle. A card number of a recognised shape starts a GET lookup whose holder name
 * fills the tip view, and the buy step reads that name back. The fields phoneFree and frontButton
 * carry the amount selection between onClick, CheckPhone and the buy listener.
 */
package com.meltavel.view.activity.oil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.PaymentMenthodActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: OilRechargeActivity.java Description: 加油站快捷充值
 */
@ContentView(R.layout.activity_oil_recharge_confirm)
public class OilRechargeActivity extends BaseActivity {
	/**
	 * Chosen amount with "元" removed, for example "100". It stays empty until an amount button is
	 * clicked, and CheckPhone treats empty as no amount chosen.
	 */
	private String phoneFree = "";
	@ViewInject(R.id.phone_free_EditText_Num)
	private EditText phone_free_EditText_Num;
	@ViewInject(R.id.oil_free_EditText_Num)
	private EditText oil_free_EditText_Num;
	@ViewInject(R.id.oil_free_TextView_OilUserName_tip)
	private TextView oil_free_TextView_OilUserName_tip;
	@ViewInject(R.id.phone_free_Button_10)
	private Button phone_free_Button_10;
	@ViewInject(R.id.phone_free_Button_20)
	private Button phone_free_Button_20;
	@ViewInject(R.id.phone_free_Button_30)
	private Button phone_free_Button_30;
	@ViewInject(R.id.phone_free_Button_50)
	private Button phone_free_Button_50;
	@ViewInject(R.id.phone_free_Button_100)
	private Button phone_free_Button_100;
	@ViewInject(R.id.phone_free_Button_200)
	private Button phone_free_Button_200;
	@ViewInject(R.id.phone_free_Button_300)
	private Button phone_free_Button_300;
	@ViewInject(R.id.phone_free_Button_500)
	private Button phone_free_Button_500;

	@ViewInject(R.id.phone_free_Button_buy)
	private Button phone_free_Button_buy;
	/* 返回Button */
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;

	/* 头部标题TextView */
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	/* 上一个选中的Button */
	private Button frontButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initView and initListener, because the @ViewInject fields
		// they use are null until it runs.
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	private void initView() {
		title_TextView_title.setText(R.string.oil_recharge_title);
	}

	private void initListener() {

		/* 提交支付跳转支付页面 */
		phone_free_Button_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buy button is never disabled, so its red or gray colour is only a hint and
				// this check is what actually blocks an incomplete submission.
				if (!CheckPhone()) {
					CommonUtils.showSimpleAlertDlalog(
							OilRechargeActivity.this,
							getString(R.string.app_tip), "手机号码格式有误或油卡格式有误或没有选择充值金额");
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(OilRechargeActivity.this,
							PaymentMenthodActivity.class);
					Bundle mBundle = new Bundle();
					// The "type" extra tells PaymentMenthodActivity which payment flow to run; the
					// other extras carry the phone number, card number, holder name and amount.
					mBundle.putString("type", PaymentMenthodActivity.OIL);
					mBundle.putString("oilPhoneNum", phone_free_EditText_Num
							.getText().toString().trim());
					mBundle.putString("oilNum", oil_free_EditText_Num.getText()
							.toString().trim());
					// Strips the "持卡人：" prefix that queryOilBelongto adds. If no lookup has
					// succeeded for this card number, the tip is empty and so is the name.
					mBundle.putString("oilName",
							oil_free_TextView_OilUserName_tip.getText()
									.toString().trim().replace("持卡人：", ""));
					// Sends the amount as parsed from the button label, for example "50元" becomes
					// "50".
					mBundle.putString("oilPayMoney", phoneFree);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}
			}
		});

		/* Back click */
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phone_free_EditText_Num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNum = phone_free_EditText_Num.getText().toString()
						.trim();
				// Once exactly 11 characters are typed, the keyboard is hidden and the number is
				// passed to CommonUtils.isMobileNum.
				if (phoneNum.length() == 11) {
					CommonUtils.putAwayKeyboard(OilRechargeActivity.this);
					CommonUtils.isMobileNum(OilRechargeActivity.this, phoneNum);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recolours the buy button after every phone edit so that it reflects CheckPhone
				// on the current input.
				if (CheckPhone()) {
					phone_free_Button_buy.setBackground(getResources()
							.getDrawable(R.drawable.button_shape_red));
				} else {
					phone_free_Button_buy.setBackground(getResources()
							.getDrawable(R.drawable.button_shape_gray));
				}
			}
		});

		oil_free_EditText_Num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String oil = oil_free_EditText_Num.getText().toString().trim();
				// Clears any holder name from an earlier number on every edit, so the buy step
				// sends an empty name until a new lookup answers.
				oil_free_TextView_OilUserName_tip.setText("");
				// A holder lookup runs only for a 16-character number starting with "9" or a
				// 19-character number starting with "1". Any other input sends no request and
				// leaves no holder shown.
				if (oil.length() == 16 && oil.subSequence(0, 1).equals("9")) {
					CommonUtils.putAwayKeyboard(OilRechargeActivity.this);
					queryOilBelongto(oil);
				} else if (oil.length() == 19
						&& oil.subSequence(0, 1).equals("1")) {
					CommonUtils.putAwayKeyboard(OilRechargeActivity.this);
					queryOilBelongto(oil);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the phone watcher and onClick, this watcher sets a plain background
				// colour instead of a drawable, so the button's look depends on which input
				// changed last.
				if (CheckPhone()) {
					phone_free_Button_buy.setBackgroundColor(getResources()
							.getColor(R.color.red_button));

				} else {
					phone_free_Button_buy.setBackgroundColor(Color
							.parseColor("#bfbfbf"));
				}
			}
		});
	}

	/**
	 * 检测输入合法性
	 * 
	 * @return
	 */
	private boolean CheckPhone() {
		// Needs three things: CommonUtils.isMobileNum accepts the trimmed phone text, an amount is
		// selected, and the card field is not blank. For example, a valid phone number with "100"
		// chosen but an empty card field returns false. The card's length and first digit are not
		// checked here.
		if (CommonUtils.isMobileNum(OilRechargeActivity.this,
				phone_free_EditText_Num.getText().toString().trim())
				&& !("".equals(phoneFree))
				&& !(oil_free_EditText_Num.getText().toString().trim()
						.equals(""))) {
			return true;
		}
		return false;
	}

	/**
	 * Button click
	 */
	public void onClick(View v) {
		// Keeps exactly one amount button highlighted. The first click only selects; later clicks
		// restore the old button's colours before selecting the new one, so clicking the same
		// button twice leaves it selected.
		if (frontButton == null) {
			frontButton = (Button) v;
			frontButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			frontButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			frontButton
					.setBackgroundResource(R.drawable.phone_bnt_shape_unselect);
			frontButton.setTextColor(Color.parseColor("#494949"));
			frontButton = (Button) v;
			frontButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			frontButton.setTextColor(Color.parseColor("#ffffff"));
		}
		// Reads the amount from the label of whichever button was clicked, so v must be a Button
		// whose text is the amount, optionally followed by "元".
		phoneFree = frontButton.getText().toString().trim().replace("元", "");
		if (CheckPhone()) {
			phone_free_Button_buy.setBackground(getResources().getDrawable(
					R.drawable.button_shape_red));

		} else {
			phone_free_Button_buy.setBackground(getResources().getDrawable(
					R.drawable.button_shape_gray));
		}

	}

	/**
	 * 获取持卡人
	 */
	private void queryOilBelongto(final String oilNum) {
		// The card number is sent as the "account" query parameter of the GET request.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("account", oilNum);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.mall.example/index.php?r=Rockoil/CheckName", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							JSONObject bean = new JSONObject(
									responseInfo.result);
							JSONObject datas = bean.optJSONObject("datas");
							// Only status 1 sets the holder text, and only while the card number is
							// still the one asked about. Other statuses, HTTP failures and JSON
							// errors leave the tip empty.
							if (bean.getInt("status") == 1 && oilNum.equals(oil_free_EditText_Num
									.getText().toString().trim())) {
								oil_free_TextView_OilUserName_tip
										.setText("持卡人：" + datas.getString("name"));
							}
						} catch (JSONException e) {
							// A malformed body, a missing "status", or status 1 without a "name"
							// ends up here and leaves the tip empty.
							e.printStackTrace();
						}
					}

					// Network errors are ignored, so the holder tip simply stays blank.
					@Override
					public void onFailure(HttpException error,
							String msg) {
					}
				});
	}
}
