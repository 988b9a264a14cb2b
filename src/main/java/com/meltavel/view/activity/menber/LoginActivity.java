/*
 * Shows a sign-in form, keeps the sign-in button's colour in step with whether both fields are
 * filled, and posts the trimmed username and password when the button is pressed. The reply is
 * parsed into mMenberEntity. On success the member details are stored, MsgService is started and
 * the screen closes; otherwise an alert shows the server's error or its raw reply. A receiver,
 * registered in onCreate and unregistered in onDestroy, also reacts to a login-result broadcast by
 * closing the screen, or by clearing member info and alerting. The loading dialog started before
 * each request is stopped on every outcome path.
 */
package com.meltavel.view.activity.menber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.MenberEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.service.MsgService;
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

/**
 * 用户登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;

	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.Login_EditText_username)
	private EditText Login_EditText_username;

	@ViewInject(R.id.Login_EditText_pwd)
	private EditText Login_EditText_pwd;

	@ViewInject(R.id.Login_Button_sign)
	private Button Login_Button_sign;

	@ViewInject(R.id.Login_TextView_phone_forget)
	private TextView Login_TextView_phone_forget;

	@ViewInject(R.id.Login_ImageView_top_img)
	private ImageView Login_ImageView_top_img;

	/**
	 * Holds the last parsed login reply; it is set to null when the body is not valid JSON, so the
	 * null check in onSuccess treats a bad body and an empty one alike.
	 */
	private MenberEntity mMenberEntity;

	/**
	 * Created and registered in onCreate; onDestroy unregisters this same instance, so it must
	 * stay assigned for the activity's whole life.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills every @ViewInject field; it must run before the listener setup below, which reads
		// those fields.
		ViewUtils.inject(this);
		title_TextView_title.setText(R.string.login_sign_in_tip);
		Login_TextView_phone_forget.setOnClickListener(this);
		Login_Button_sign.setOnClickListener(this);
		title_ImageButton_btnBack.setOnClickListener(this);
		Login_EditText_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Gray while either trimmed field is empty, red once both have text; e.g. username
				// "bob" with password "  " trims to "" and stays gray.
				if (CheckNull()) {
					Login_Button_sign.setBackground(getResources().getDrawable(R.drawable.button_shape_gray));
				} else {
					Login_Button_sign.setBackground(getResources().getDrawable(R.drawable.button_shape_red));
				}
			}
		});

		Login_EditText_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same check as on the username field, so the colour reflects both fields
				// whichever one was edited last.
				if (CheckNull()) {
					Login_Button_sign.setBackground(getResources().getDrawable(R.drawable.button_shape_gray));
				} else {
					Login_Button_sign.setBackground(getResources().getDrawable(R.drawable.button_shape_red));
				}
			}
		});
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter registers only this action, so this comparison is what routes the
				// broadcast to the handling below.
				if (action.equals("com.meltavel.view.is.login.success")) {
					LoadingUtils.init(LoginActivity.this).stopLoadingDialog();
					// A missing extra defaults to false and so takes the failure branch, which
					// clears stored member info.
					boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
					if (isLoginSuccess) {
						finish();
					} else {
						MenberUtils.init().clearMemberInfo();
						CommonUtils.showSimpleAlertDlalog(LoginActivity.this, getString(R.string.app_tip),
								getString(R.string.login_error_tip));
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.meltavel.view.is.login.success");
		registerReceiver(receiver, mFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_ImageButton_btnBack: // 返回
				finish();
				break;
			case R.id.Login_Button_sign: // 登录
				Check();
				break;
			// Opens MenberRegisteredActivity and finishes this screen, so pressing back there does
			// not return to the login form.
			case R.id.Login_TextView_phone_forget: // 忘记密码
				Intent mIntent = new Intent();
				mIntent.setClass(this, MenberRegisteredActivity.class);
				startActivity(mIntent);
				finish();
				break;
		}
	}

	/**
	 * Returns true when either field is empty after trimming, so whitespace-only input counts as
	 * empty.
	 */
	private boolean CheckNull() {
		if ("".equals(Login_EditText_username.getText().toString().trim()) || "".equals(Login_EditText_pwd.getText().toString().trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Guards queryLogin: with an empty field only an alert is shown and no request is sent.
	 */
	private void Check() {
		if (CheckNull()) {
			CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip),
					getString(R.string.login_error_null_tip));
		} else {
			queryLogin(Login_EditText_username.getText().toString().trim(), Login_EditText_pwd.getText().toString().trim());
		}
	}

	/**
	 * Sends username, password and a fixed client value as POST body parameters; the callback
	 * decides between storing the member and showing an error.
	 */
	private void queryLogin(final String username, final String password) {
		LoadingUtils.init(LoginActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("client", "android");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://mall.example/mobile/index.php?act=login", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				try {
					// Catching JsonSyntaxException turns a malformed body into the same null case
					// as a reply with no data.
					mMenberEntity = gson.fromJson(responseInfo.result, MenberEntity.class);
				} catch (JsonSyntaxException e) {
					mMenberEntity = null;
				}
				// With no parsed entity or no datas object, the raw response text itself is shown
				// as the alert message.
				if (mMenberEntity == null || mMenberEntity.getDatas() == null) {
					LoadingUtils.init(LoginActivity.this).stopLoadingDialog();
					CommonUtils.showSimpleAlertDlalog(LoginActivity.this, getString(R.string.app_tip), responseInfo.result);
				} else if (mMenberEntity.getDatas().getError() == null) {
					// Username, key and uid are stored first, then the password, and only then is
					// MsgService started and the screen closed.
					MenberUtils.init().saveMemberInfo(mMenberEntity.getDatas().getUsername(), mMenberEntity.getDatas().getKey(), mMenberEntity.getDatas().getUid());
					MenberUtils.init().savaMenberPassWord(password);
					startService(new Intent(LoginActivity.this, MsgService.class));
					LoadingUtils.init(LoginActivity.this).stopLoadingDialog();
					finish();
				} else {
					LoadingUtils.init(LoginActivity.this).stopLoadingDialog();
					CommonUtils.showSimpleAlertDlalog(LoginActivity.this, getString(R.string.app_tip), mMenberEntity.getDatas().getError());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the dialog is stopped and the library's message text is
				// shown.
				LoadingUtils.init(LoginActivity.this).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(LoginActivity.this, getString(R.string.app_tip), msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
