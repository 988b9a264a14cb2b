/*
 * Lets the user top up a phone by typing a number and picking an amount button before buying. When
 * the number reaches 11 characters and passes validation, an area lookup runs, and its result is
 * kept in phoneBelong and shown under the field. Buying is allowed only when the number is valid,
 * an amount is chosen and a lookup result exists. The purchase details are then passed to
 * PaymentMenthodActivity. The buy button's color is refreshed after every text edit and every
 * amount choice, using the same CheckPhone test.
 */
package com.meltavel.view.activity.phone;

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

import com.entity.PhoneBelongEntity;
import com.google.gson.Gson;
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

/**
 * @Description 手机充值activity
 */
@ContentView(R.layout.activity_mobile_recharge_confirm)
public class MobileRechargeActivity extends BaseActivity {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.phone_free_EditText_Num)
	private EditText phone_free_EditText_Num;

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

	@ViewInject(R.id.moblie_recharge_TextView_phone_belongTo)
	private TextView moblie_recharge_TextView_phone_belongTo;
	/**
	 * Non-null only while the lookup result belongs to the number currently in the field; every
	 * edit resets it to null.
	 */
	private PhoneBelongEntity phoneBelong;
	/**
	 * Empty string means no amount is chosen; otherwise it holds the selected button's text
	 * without the 元 suffix.
	 */
	private String phoneFree = "";
	/**
	 * The amount button currently highlighted, kept so it can be unhighlighted when another one is
	 * picked.
	 */
	private Button frontButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注入view和事件
		initView();
		initListener();
	}

	private void initView() {
		title_TextView_title.setText(R.string.mobile_recharge_title);
	}

	private void initListener() {
		phone_free_Button_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CheckPhone()) {
					// If the number and amount pass but the lookup has not returned or has failed,
					// the tap does nothing and no alert is shown.
					if (phoneBelong != null) {
						Intent mIntent = new Intent();
						mIntent.setClass(MobileRechargeActivity.this,
								PaymentMenthodActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", PaymentMenthodActivity.PHONE);
						mBundle.putString("phoneNum", phone_free_EditText_Num
								.getText().toString().trim());
						// The same amount is sent twice, as "phoneFree" and as "phonePayMoney".
						mBundle.putString("phoneFree", phoneFree);
						mBundle.putString("phoneBelong", phoneBelong.getDatas()
								.getArea());
						mBundle.putString("phonePayMoney", phoneFree);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				} else {
					CommonUtils
							.showSimpleAlertDlalog(MobileRechargeActivity.this,
									getString(R.string.app_tip),
									"手机号码格式有误或没有选择充值金额");
				}
			}

		});
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		phone_free_EditText_Num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNum = phone_free_EditText_Num.getText().toString()
						.trim();
				moblie_recharge_TextView_phone_belongTo.setText("");
				// Clearing this on every edit keeps a lookup for an earlier number from being used
				// for purchase.
				phoneBelong = null;
				// A lookup fires only at exactly 11 characters; typing a 12th clears the area and
				// no new query runs.
				if (phoneNum.length() == 11) {
					CommonUtils.putAwayKeyboard(MobileRechargeActivity.this);
					if (CommonUtils.isMobileNum(MobileRechargeActivity.this,
							phoneNum)) {
						queryPhoneBelongto(phoneNum);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit, so the button turns gray as soon as the number stops
				// validating.
				if (CheckPhone())
					phone_free_Button_buy.setBackground(getResources()
							.getDrawable(R.drawable.button_shape_red));
				else
					phone_free_Button_buy.setBackground(getResources()
							.getDrawable(R.drawable.button_shape_gray));
			}
		});
	}

	/** 检查手机号和充值金额 */
	private boolean CheckPhone() {
		// The amount check is a string test only; the number validity rules come from
		// CommonUtils.isMobileNum.
		return CommonUtils.isMobileNum(MobileRechargeActivity.this,
				phone_free_EditText_Num.getText().toString().trim())
				&& !"".equals(phoneFree);
	}

	/** 充值金额点击事件 */
	public void onClick(View v) {
		// Receives the tapped amount button as v; the first pick only highlights it, and later
		// picks first restore the previous button's colors.
		if (frontButton == null) {
			frontButton = (Button) v;
			frontButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			frontButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			// Tapping the already selected button unhighlights and then rehighlights it, so it
			// stays selected.
			frontButton
					.setBackgroundResource(R.drawable.phone_bnt_shape_unselect);
			frontButton.setTextColor(Color.parseColor("#494949"));
			frontButton = (Button) v;
			frontButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			frontButton.setTextColor(Color.parseColor("#ffffff"));
		}
		// For example, button text "50元" gives phoneFree "50".
		phoneFree = frontButton.getText().toString().trim().replace("元", "");
		if (CheckPhone())
			phone_free_Button_buy.setBackground(getResources().getDrawable(
					R.drawable.button_shape_red));
		else
			phone_free_Button_buy.setBackground(getResources().getDrawable(
					R.drawable.button_shape_gray));
	}

	/** 根据手机号获取手机归属地 */
	private void queryPhoneBelongto(final String phoneNum) {
		RequestParams params = new RequestParams();// 请求参数体
		// Only the number is sent; this request carries no auth token.
		params.addQueryStringParameter("account", phoneNum);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.example/index.php?r=Mobile/CheckMobile",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 号码已改：不留下旧号码的归属地
						if (!phoneNum.equals(phone_free_EditText_Num.getText().toString().trim()))
							return;
						// Runs only when the field still holds the number that was queried, so
						// answers arriving out of order are discarded.
						Gson gson = new Gson();
						phoneBelong = gson.fromJson(responseInfo.result,
								PhoneBelongEntity.class);
						// The entity is tagged with the number it was looked up for.
						phoneBelong.setPhoneNum(phoneNum);
						moblie_recharge_TextView_phone_belongTo
								.setText(phoneBelong.getDatas().getArea());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
