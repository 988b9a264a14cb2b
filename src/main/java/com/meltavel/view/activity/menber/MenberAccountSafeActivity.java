/*
 * Account-and-security menu that routes to password-change and phone-binding screens. It reads
 * member_mobile_bind and member_mobile from the launching intent's extras. It keeps them current
 * through a receiver for ACTION_BIND broadcasts, which is registered during init and unregistered
 * in onDestroy. The login and pay rows both open MenberPwdChangeActivity, distinguished by a type
 * value, and pass the current mobile. The phone row picks MobileBindChangeActivity or
 * MobileBindActivity from the two stored values.
 */
package com.meltavel.view.activity.menber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.phone.MobileBindActivity;
import com.meltavel.view.activity.phone.MobileBindChangeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
 * 账户与安全
 * 
 */
@ContentView(R.layout.activity_menber_safe)
public class MenberAccountSafeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Broadcast action this screen listens for; its receiver reads member_mobile and
	 * member_mobile_bind extras from it.
	 */
	public static final String ACTION_BIND = "action_bind";

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;

	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.menber_safe_LinearLayout_login)
	private LinearLayout menber_safe_LinearLayout_login;

	@ViewInject(R.id.menber_safe_LinearLayout_phone)
	private LinearLayout menber_safe_LinearLayout_phone;

	@ViewInject(R.id.menber_safe_LinearLayout_pay)
	private LinearLayout menber_safe_LinearLayout_pay;

	/**
	 * Set from the intent in onCreate and overwritten by the receiver, so onClick always works
	 * with the latest values without restarting the screen.
	 */
	private String member_mobile_bind;
	private String member_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The extras bundle is used directly, so this activity must be started with a bundle
		// holding both keys.
		Bundle mBundle = this.getIntent().getExtras();
		member_mobile_bind = mBundle.getString("member_mobile_bind");
		member_mobile = mBundle.getString("member_mobile");
		init();
	}

	private void init() {
		title_TextView_title.setText(R.string.menber_manager_safe);
		title_ImageButton_btnBack.setOnClickListener(this);
		menber_safe_LinearLayout_login.setOnClickListener(this);
		menber_safe_LinearLayout_phone.setOnClickListener(this);
		menber_safe_LinearLayout_pay.setOnClickListener(this);
		registerBoradcastReceiver();
	}
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_BIND);
		registerReceiver(broadBindStateUpdate, myIntentFilter);
	}

	/**
	 * As a field initializer this is built before onCreate runs, so it already exists when
	 * registerBoradcastReceiver registers it.
	 */
	private BroadcastReceiver broadBindStateUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle mBundle = intent.getExtras();
			if (action.equals(ACTION_BIND)) {
				// Both values are replaced from the broadcast; a key missing from it leaves that
				// field null.
				member_mobile = mBundle.getString("member_mobile");
				member_mobile_bind = mBundle.getString("member_mobile_bind");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_ImageButton_btnBack: // 返回
				finish();
				break;
			case R.id.menber_safe_LinearLayout_login: // 修改登录密码
				Intent pwdChangeIntent = new Intent();
				pwdChangeIntent.setClass(MenberAccountSafeActivity.this, MenberPwdChangeActivity.class);
				Bundle pwdChangeBundle = new Bundle();
				// The pay-password row below launches the same activity and differs only in this
				// type value.
				pwdChangeBundle.putString("type", MenberPwdChangeActivity.PWD_CHANGE);
				pwdChangeBundle.putString("member_mobile", member_mobile);
				pwdChangeIntent.putExtras(pwdChangeBundle);
				startActivity(pwdChangeIntent);
				break;
			case R.id.menber_safe_LinearLayout_pay: // 修改支付密码
				Intent payChangeIntent = new Intent();
				payChangeIntent.setClass(MenberAccountSafeActivity.this, MenberPwdChangeActivity.class);
				Bundle payChangeBundle = new Bundle();
				payChangeBundle.putString("type", MenberPwdChangeActivity.PAY_CHANGE);
				payChangeBundle.putString("member_mobile", member_mobile);
				payChangeIntent.putExtras(payChangeBundle);
				startActivity(payChangeIntent);
				break;
			case R.id.menber_safe_LinearLayout_phone:
				// Counts as bound only when the flag is exactly "1" and the mobile is non-empty;
				// e.g. flag "1" with mobile "" opens MobileBindActivity instead.
				if (member_mobile_bind.equals("1") && !"".equals(member_mobile)) {
					Intent mIntentPhoneChange = new Intent(MenberAccountSafeActivity.this, MobileBindChangeActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("member_mobile", member_mobile);
					mIntentPhoneChange.putExtras(mBundle);
					startActivity(mIntentPhoneChange);
				} else {
					Intent mIntentPhone = new Intent(MenberAccountSafeActivity.this, MobileBindActivity.class);
					startActivity(mIntentPhone);
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in init, using the same receiver instance.
		unregisterReceiver(broadBindStateUpdate);
	}
}
