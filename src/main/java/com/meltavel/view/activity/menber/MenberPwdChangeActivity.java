/*
 * Changes either the login password or the pay password, picked by the "type" extra. On creation
 * it reads the type and mobile number, sets the title and auth type, and, if a mobile number is
 * present, attaches listeners and requests an SMS code right away. After a successful send, a
 * Timer counts down 120 seconds and reports each second to the Handler, which updates the send
 * button. The next button collects both passwords and the code and calls the auth request; only a
 * positive auth status leads to the login or pay change request, which finishes the screen on
 * success.
 */
package com.meltavel.view.activity.menber;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.utils.CommonUtils;
import com.utils.LianAlertDialog;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;
import com.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码(支付密码和登录密码共用)
 * 
 */
@ContentView(R.layout.activity_menber_pwd_change)
public class MenberPwdChangeActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.menber_pwd_TextView_phoneNum)
	private TextView menber_pwd_TextView_phoneNum;

	@ViewInject(R.id.menber_pwd_EditText_verificationCode)
	private EditText menber_pwd_EditText_verificationCode;
	@ViewInject(R.id.menber_pwd_EditText_pwdOne)
	private EditText menber_pwd_EditText_pwdOne;
	@ViewInject(R.id.menber_pwd_EditText_pwdTwo)
	private EditText menber_pwd_EditText_pwdTwo;
	@ViewInject(R.id.menber_pwd_Button_next)
	private Button menber_pwd_Button_next;
	@ViewInject(R.id.menber_pwd_Button_input)
	private Button menber_pwd_Button_input;

	/**
	 * Holds the "type" extra; only an exact match with PWD_CHANGE takes the login path, and any
	 * other value, PAY_CHANGE included, takes the pay-password path.
	 */
	private String type = "";
	private String member_mobile = "";
	/**
	 * pwdOne and pwdTwo are captured on the next click and read later inside the auth callback, so
	 * they must be set before authVerificationCode runs; autoType is set once in initCheck and
	 * sent as the auth "type".
	 */
	private String pwdOne = "", pwdTwo = "", autoType = "";
	/**
	 * Value the caller's "type" extra must equal to select the login-password flow.
	 */
	public static final String PWD_CHANGE = "login_pwd_change";
	public static final String PAY_CHANGE = "pay_pwd_change";// 支付密码修改 ,没有原密码。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The starting intent must carry extras with a non-null "type", because initCheck calls
		// equals on it.
		Bundle mBundle = getIntent().getExtras();
		type = mBundle.getString("type");
		member_mobile = mBundle.getString("member_mobile");
		initCheck();
	}

	private void initListener() {
		title_ImageButton_btnBack.setOnClickListener(this);
		menber_pwd_Button_input.setOnClickListener(this);
		menber_pwd_Button_next.setOnClickListener(this);
	}

	/**
	 * Must run after ViewUtils.inject, since it writes to the injected views; it sets the title
	 * and autoType from type, then either blocks or starts the flow.
	 */
	private void initCheck() {
		if (type.equals(PWD_CHANGE)) {
			title_TextView_title.setText(R.string.pwd_change_login_title);
			autoType = "modify_pwd";
		} else {
			title_TextView_title.setText(R.string.pwd_change_pay_title);
			autoType = "modify_paypwd";
		}
		menber_pwd_Button_input
				.setBackgroundResource(R.drawable.phone_button_shape_red);
		menber_pwd_Button_input.setText("发送验证码");
		// With an empty mobile number the listeners are never attached, so the only way out is the
		// dialog button, which finishes the activity.
		if ("".equals(member_mobile)) {
			new LianAlertDialog.Builder(this)
					.setTitle(getString(R.string.app_tip))
					.setMessage(getString(R.string.pwd_change_phone_check_error))
					.setMiddleButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create().show();
		} else {
			menber_pwd_TextView_phoneNum.setText(member_mobile);
			initListener();
			// The first code is requested automatically on open, so the user does not have to
			// press the send button first.
			sendVerificationCode();
		}
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there; the TimerTask posts here
	 * instead of touching the button from the timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the seconds left. The first tick shows 120 and each later tick one
			// less; the tick carrying 0 restores the red button, its label and its clickability,
			// and cancels the timer.
			int s = msg.what;
			menber_pwd_Button_input.setText("重新获取验证码(" + s + ")");
			if (s < 1) {
				menber_pwd_Button_input
						.setBackgroundResource(R.drawable.phone_button_shape_red);
				menber_pwd_Button_input.setText("发送验证码");
				menber_pwd_Button_input.setClickable(true);
				timer.cancel();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Initial instances only; sendAfterDo replaces both timer and task on every successful send.
	 */
	Timer timer = new Timer();

	TimerTask task = newCountdownTask();

	/**
	 * 倒计时任务, 每秒发送剩余秒数
	 */
	private TimerTask newCountdownTask() {
		// Each call builds a fresh task with its own counter starting at 120, so every resend
		// restarts the countdown from 120.
		return new TimerTask() {
			int i = 120;

			@Override
			public void run() {
				Message message = new Message();
				// Post-decrement sends the current value and then lowers it, so the ticks go 120,
				// 119, … 0.
				message.what = i--;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * Runs only after the server confirms the send: it disables and greys the button, then starts
	 * ticks 1000 ms later and every 1000 ms after that, so the label first reads 120 about one
	 * second after success.
	 */
	private void sendAfterDo() {
		menber_pwd_Button_input.setClickable(false);
		menber_pwd_Button_input
				.setBackgroundResource(R.drawable.phone_button_shape_gray);
		// a cancelled Timer or an already scheduled task cannot be reused
		timer.cancel();
		timer = new Timer();
		task = newCountdownTask();
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Sends a GET with the stored auth token and type "mobile". A reply with a "datas" object is
	 * treated as an error container; a reply without one is read as "state" plus "msg".
	 */
	private void sendVerificationCode() {
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("type", "mobile");
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=member_security&op=send_auth_code",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							// If "datas" is present but has no "error", nothing is shown and the
							// countdown does not start.
							if (result.has("datas")) {
								JSONObject datas = result
										.getJSONObject("datas");
								if (datas.has("error")) {
									CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this, getString(R.string.app_tip), datas.getString("error"));
								}
							} else {
								Boolean flag = result.getBoolean("state");
								if (!flag) {
									CommonUtils.showSimpleAlertDlalog(
											MenberPwdChangeActivity.this,
											getString(R.string.app_tip),
											result.getString("msg"));
								} else {
									ToastUtils
											.showShort(getString(R.string.verification_code_send));
									// Only this branch starts the countdown, so a failed send
									// leaves the button red and clickable.
									sendAfterDo();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures also dismiss the loading dialog and show the
						// library's message string.
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								MenberPwdChangeActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/**
	 * 验证验证码
	 * 
	 * @param auth_code
	 *            验证码
	 * @param autotype
	 *            修改登录密码: modify_pwd 修改支付密码: modify_paypwd
	 */
	private void authVerificationCode(String auth_code, String autotype) {
		// This reply is always expected to hold "datas"; if it is missing, getJSONObject throws
		// and the raw body is shown. optBoolean yields false when "status" is absent, so a missing
		// status counts as failure.
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("type", autotype);
		params.addQueryStringParameter("auth_code", auth_code);
		final HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=member_security&op=auth",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);

							JSONObject datas = result.getJSONObject("datas");
							if (datas.has("error")) {
								CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this, getString(R.string.app_tip), datas.getString("error"));
							} else {
								Boolean status = datas.optBoolean("status");
								if (!status) {
									CommonUtils.showSimpleAlertDlalog(
											MenberPwdChangeActivity.this,
											getString(R.string.app_tip),
											datas.getString("msg"));
								} else {
									// Type is checked again here to pick the change request, using
									// the passwords captured at click time; the auth dialog has
									// already been stopped before the next request starts its own.
									if(type.equals(PWD_CHANGE))
										changeLoginPwd(pwdOne,pwdTwo);
									else
										changePayPwd(pwdOne,pwdTwo);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								MenberPwdChangeActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/**
	 * 验证通过后
	 * */
	private void changeLoginPwd(String password,String confirm_password) {
		// Sends the new password and its confirmation with the auth token; the reply is read as in
		// authVerificationCode, and only a true status toasts the server's "msg" and closes the
		// screen.
		LoadingUtils.init(MenberPwdChangeActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("confirm_password", confirm_password);
		final HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=member_security&op=modify_pwd",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							JSONObject datas = result.getJSONObject("datas");
							if (datas.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										MenberPwdChangeActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								Boolean status = datas.optBoolean("status");
								if (!status) {
									CommonUtils.showSimpleAlertDlalog(
											MenberPwdChangeActivity.this,
											getString(R.string.app_tip),
											datas.getString("msg"));
								} else {
									ToastUtils.showShort(datas
											.getString("msg"));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								MenberPwdChangeActivity.this,
								getString(R.string.app_tip), msg);

					}
				});
	}

	/**
	 * 验证通过后
	 * */
	private void changePayPwd(String password,String confirm_password) {
		// Same request and reply handling as changeLoginPwd, differing only in the op sent.
		LoadingUtils.init(MenberPwdChangeActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("confirm_password", confirm_password);
		final HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=member_security&op=modify_paypwd",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							JSONObject datas = result.getJSONObject("datas");
							if (datas.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										MenberPwdChangeActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								Boolean status = datas.optBoolean("status");
								if (!status) {
									CommonUtils.showSimpleAlertDlalog(
											MenberPwdChangeActivity.this,
											getString(R.string.app_tip),
											datas.getString("msg"));
								} else {
									ToastUtils.showShort(datas
											.getString("msg"));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MenberPwdChangeActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								MenberPwdChangeActivity.this,
								getString(R.string.app_tip), msg);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.menber_pwd_Button_input:
			// The button is unclickable during a countdown and is re-enabled only when the count
			// reaches 0, so this resend works only before or after a countdown.
			sendVerificationCode();
			break;
		case R.id.menber_pwd_Button_next:
			// Both values are trimmed, so whitespace-only input counts as empty in the check
			// below.
			pwdOne = menber_pwd_EditText_pwdOne.getText().toString().trim();
			pwdTwo = menber_pwd_EditText_pwdTwo.getText().toString().trim();
			// The checks run in order: both passwords non-empty, then a non-empty code; only then
			// is the auth request sent with the trimmed code and autoType.
			if (!"".equals(pwdOne) && !"".equals(pwdTwo)) {
				if ("".equals(menber_pwd_EditText_verificationCode.getText().toString().trim()))
					CommonUtils.showSimpleAlertDlalog(
							MenberPwdChangeActivity.this,
							getString(R.string.app_tip),
							getString(R.string.menber_verificationCode_error));
				else
					authVerificationCode(menber_pwd_EditText_verificationCode.getText().toString().trim(), autoType);
			} else {
				CommonUtils.showSimpleAlertDlalog(MenberPwdChangeActivity.this,getString(R.string.app_tip),getString(R.string.register_null_pwd_tip));
			}
			break;

		default:
			break;
		}
	}
}
