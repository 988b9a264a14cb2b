/*
 * Shows the user's currently bound phone number and lets them confirm ownership by requesting an
 * SMS code and submitting it before binding a new number. Opening the screen immediately requests
 * a code. A successful send starts a 120-second countdown: a Timer thread posts the remaining
 * seconds to the main-thread Handler, which updates the resend button and re-enables it at zero.
 * Submitting the code calls the verify endpoint, and on success the app moves on to
 * MobileBindActivity. Both requests show a shared loading dialog that each callback closes before
 * parsing.
 */
package com.meltavel.view.activity.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.utils.LoadingUtils;
import com.utils.MenberUtils;
import com.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description change bind phone
 */
@ContentView(R.layout.activity_phone_bind_change)
public class MobileBindChangeActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.phone_bind_Button_next)
	private Button phone_bind_Button_next;
	@ViewInject(R.id.phone_bind_TextView_phoneNum)
	private TextView phone_bind_TextView_phoneNum;
	@ViewInject(R.id.phone_bind_EditText_verificationCode)
	private EditText phone_bind_EditText_verificationCode;
	@ViewInject(R.id.phone_bind_Button_input)
	private Button phone_bind_Button_input;
	/**
	 * Number passed in by the caller; it is only displayed, and the button handlers read it back
	 * from the TextView rather than from this field.
	 */
	private String member_mobile;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the seconds left, counting 120, 119, … 0.
			int s = msg.what;
			phone_bind_Button_input.setText("重新获取验证码(" + s + ")");
			// Only the final tick with value 0 gets here, which happens 121 seconds after
			// scheduling because the first tick fires after 1s and shows 120.
			if (s < 1) {
				phone_bind_Button_input
						.setBackgroundResource(R.drawable.phone_button_shape_red);
				phone_bind_Button_input.setText("发送验证码");
				phone_bind_Button_input.setClickable(true);
				// Stops further ticks so the count never goes negative; sendAfterDo replaces this
				// Timer before the next countdown.
				timer.cancel();
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Created empty at construction and first scheduled only in sendAfterDo, so cancelling it
	 * there before any send is harmless.
	 */
	Timer timer = new Timer();
	/**
	 * Placeholder task; each countdown builds its own, because a TimerTask cannot be scheduled
	 * twice.
	 */
	TimerTask task = newCountdownTask();

	/** 倒计时任务，每秒发送一次剩余秒数 */
	private TimerTask newCountdownTask() {
		return new TimerTask() {
			// Each new task starts its own counter, so a resend always restarts from 120.
			int i = 120;

			@Override
			public void run() {
				Message message = new Message();
				// Post-decrement sends the current value and then lowers it, for example 120 first
				// and 119 on the next tick.
				message.what = i--;
				handler.sendMessage(message);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(MobileBindChangeActivity.this); // 注入view和事件
		// Requires the "member_mobile" extra; MobileBindResultActivity supplies it.
		member_mobile = this.getIntent().getExtras().getString("member_mobile");
		initView();
		// Sends a code as soon as the screen opens, without waiting for a tap.
		initData();
	}

	/** 初始化控件 */
	private void initView() {
		phone_bind_TextView_phoneNum.setText(member_mobile);
		title_TextView_title.setText(R.string.phone_bind_title);
		title_ImageButton_btnBack.setOnClickListener(this);
		phone_bind_Button_input.setOnClickListener(this);
		phone_bind_Button_input
				.setBackgroundResource(R.drawable.phone_button_shape_red);
		phone_bind_Button_input.setText("发送验证码");
		phone_bind_Button_next.setOnClickListener(this);

	}

	/** 初始化数据 */
	private void initData() {
		sendVerificationCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		// 发送验证码
		case R.id.phone_bind_Button_input:
			// Checks the number shown on screen, which came from the intent; the user cannot edit
			// it here.
			String mobile = phone_bind_TextView_phoneNum.getText().toString()
					.trim();
			// While a countdown runs, sendAfterDo has made this button unclickable, so this path
			// runs only before the first successful send or after the count reaches zero.
			if (!"".equals(mobile) && CommonUtils.isMobileNum(this, mobile)) {
				sendVerificationCode();
			} else {
				CommonUtils.showSimpleAlertDlalog(this,
						getString(R.string.app_tip),
						getString(R.string.address_add_phone_error));
			}
			break;
		// 下一步
		case R.id.phone_bind_Button_next:
			String phoneNum = phone_bind_TextView_phoneNum.getText().toString()
					.trim();
			String auth_code = phone_bind_EditText_verificationCode.getText()
					.toString().trim();
			if ("".equals(phoneNum)
					|| !CommonUtils.isMobileNum(this, phoneNum)) {
				CommonUtils.showSimpleAlertDlalog(this,
						getString(R.string.app_tip),
						getString(R.string.address_add_phone_error));

			} else if ("".equals(auth_code)) {
				CommonUtils.showSimpleAlertDlalog(this,
						getString(R.string.app_tip),
						getString(R.string.verification_code_null));
			} else {
				// Only the non-empty code is sent; the phone number is not a parameter of the
				// verify request.
				authVerificationCode(auth_code);
			}
			break;
		}
	}

	/**
	 * @Description 发送验证码后，进行的操作
	 */
	private void sendAfterDo() {
		// Blocks resends until the Handler re-enables the button at zero.
		phone_bind_Button_input.setClickable(false);
		phone_bind_Button_input
				.setBackgroundResource(R.drawable.phone_button_shape_gray);
		// 已取消的Timer不能再次调度，每次重新创建
		timer.cancel();
		timer = new Timer();
		task = newCountdownTask();
		// First tick after 1 second, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * @Description 发送手机验证码
	 */
	private void sendVerificationCode() {
		LoadingUtils.init(MobileBindChangeActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();// 请求参数体
		// The server identifies the member by the auth token; type "mobile" selects the code for
		// the current number.
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("type", "mobile");

		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"https://mall.example/mobile/index.php?act=member_security&op=send_auth_code",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 停止对话框
						LoadingUtils.init(MobileBindChangeActivity.this)
								.stopLoadingDialog();

						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							// A response containing "datas" is treated as a failure shape: an
							// "error" inside it is shown, and if there is none nothing happens and
							// no countdown starts.
							if (result.has("datas")) {
								JSONObject datas = result.getJSONObject("datas");
								if (datas.has("error")) {
									CommonUtils
											.showSimpleAlertDlalog(
													MobileBindChangeActivity.this,
													getString(R.string.app_tip),
													datas.getString("error"));
								}
							} else {
								// getBoolean throws when "state" is missing, which falls into the
								// catch below.
								if (!result.getBoolean("state")) {
									CommonUtils
											.showSimpleAlertDlalog(
													MobileBindChangeActivity.this,
													getString(R.string.app_tip),
													result.getString("msg"));
								} else {
									// 显示验证码已发送
									ToastUtils
											.showShort(getString(R.string.verification_code_send));
									// The countdown starts only after the server confirms the
									// send, so a failed send leaves the button clickable.
									sendAfterDo();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any response that is not JSON, or lacks the expected keys, is shown
							// to the user as raw text.
							CommonUtils.showSimpleAlertDlalog(MobileBindChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// 停止对话框
						LoadingUtils.init(MobileBindChangeActivity.this)
								.stopLoadingDialog();

						CommonUtils.showSimpleAlertDlalog(
								MobileBindChangeActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/**
	 * @Description 验证验证码
	 * @param auth_code
	 *            验证码
	 */
	private void authVerificationCode(String auth_code) {
		LoadingUtils.init(MobileBindChangeActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();// 请求参数体
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		// Uses a different type than the send request, "modify_mobile" instead of "mobile".
		params.addQueryStringParameter("type", "modify_mobile");
		params.addQueryStringParameter("auth_code", auth_code);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://mall.example/mobile/index.php?act=member_security&op=auth",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 停止对话框
						LoadingUtils.init(MobileBindChangeActivity.this)
								.stopLoadingDialog();

						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							// Unlike the send response, "datas" is required here; if it is absent
							// a JSONException is thrown and the raw response is shown.
							JSONObject datas = result.getJSONObject("datas");
							if (datas.has("error")) {
								CommonUtils
										.showSimpleAlertDlalog(
												MobileBindChangeActivity.this,
												getString(R.string.app_tip),
												datas.getString("error"));
							} else {
								// optBoolean returns false when "status" is missing, so a response
								// without it is treated as a rejection and its "msg" is shown.
								if (!datas.optBoolean("status")) {
									CommonUtils
											.showSimpleAlertDlalog(
													MobileBindChangeActivity.this,
													getString(R.string.app_tip),
													datas.getString("msg"));
								} else {
									Intent mIntentPhone = new Intent(
											MobileBindChangeActivity.this,
											MobileBindActivity.class);
									startActivity(mIntentPhone);
									// Closes this screen so Back from the binding screen does not
									// return to an already used code.
									finish();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MobileBindChangeActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// 停止对话框
						LoadingUtils.init(MobileBindChangeActivity.this)
								.stopLoadingDialog();

						CommonUtils.showSimpleAlertDlalog(
								MobileBindChangeActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

}
