/*
 * Binds a mobile number to the member account in two server steps: first request an SMS
 * verification code, then submit the number together with the code. Both buttons check the trimmed
 * input with CommonUtils.isMobileNum before any request, and both requests send the member's auth
 * token as "key". A successful code request starts a countdown in which a Timer task on a
 * background thread posts the remaining seconds to a Handler. The Handler updates the send button
 * on the main thread and re-enables it at zero. A successful bind broadcasts the new number, opens
 * MobileBindResultActivity with it and closes this screen.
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
import com.meltavel.view.activity.menber.MenberAccountSafeActivity;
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
 * 绑定手机
 */
@ContentView(R.layout.activity_phone_bind)
public class MobileBindActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.phone_bind_EditText_phoneNum)
	private EditText phone_bind_EditText_phoneNum;
	@ViewInject(R.id.phone_bind_EditText_verificationCode)
	private EditText phone_bind_EditText_verificationCode;
	@ViewInject(R.id.phone_bind_Button_input)
	private Button phone_bind_Button_input;
	@ViewInject(R.id.phone_bind_Button_next)
	private Button phone_bind_Button_next;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		title_TextView_title.setText(R.string.phone_bind_title);
		title_ImageButton_btnBack.setOnClickListener(this);
		phone_bind_Button_input.setOnClickListener(this);
		// A red background with the send label marks the button as ready; sendAfterDo switches it
		// to gray during the countdown.
		phone_bind_Button_input.setBackgroundResource(R.drawable.phone_button_shape_red);
		phone_bind_Button_input.setText("发送验证码");
		phone_bind_Button_next.setOnClickListener(this);
	}

	/**
	 * 发送广播
	 */
	private void sendBroad() {
		// Extras "member_mobile", holding the trimmed number, and "member_mobile_bind", set to
		// "1", go to receivers of MenberAccountSafeActivity.ACTION_BIND.
		Intent mIntent = new Intent(MenberAccountSafeActivity.ACTION_BIND);
		Bundle mBundle = new Bundle();
		mBundle.putString("member_mobile", phone_bind_EditText_phoneNum.getText().toString().trim());
		mBundle.putString("member_mobile_bind", "1");
		mIntent.putExtras(mBundle);
		sendBroadcast(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.phone_bind_Button_input:
			String mobile = phone_bind_EditText_phoneNum.getText().toString().trim();
			// An empty number, or one isMobileNum rejects, shows the phone error alert and sends
			// nothing.
			if(!"".equals(mobile) && CommonUtils.isMobileNum(this, mobile)){
				queryVerificationCode(mobile);
			}else{
				CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), getString(R.string.address_add_phone_error));
			}
			break;
		case R.id.phone_bind_Button_next:
			String phoneNum = phone_bind_EditText_phoneNum.getText().toString().trim();
			String auth_code = phone_bind_EditText_verificationCode.getText().toString().trim();
			// The number is checked first and the code's presence second; bingPhone runs only when
			// both pass.
			if(!"".equals(phoneNum) && CommonUtils.isMobileNum(this, phoneNum)){
				if("".equals(auth_code)){
					CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), getString(R.string.verification_code_null));
				}else{
					bingPhone(phoneNum,auth_code);
				}
			}else{
				CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), getString(R.string.address_add_phone_error));
			}
			break;
		}
	}

	// 发送验证码后处理事件
	private void sendAfterDo() {
		// Making the button unclickable blocks a second request during the countdown; the handler
		// restores it at zero.
		phone_bind_Button_input.setClickable(false);
		phone_bind_Button_input.setBackgroundResource(R.drawable.phone_button_shape_gray);
		// 已取消的计时器和已用过的任务不能再次调度，每次停掉上一个并重新创建
		timer.cancel();
		timer = new Timer();
		task = createCountDownTask();
		// The first tick comes after one second, then one per second.
		timer.schedule(task, 1000,1000);
	};

	// 倒计时计时器
	Timer timer = new Timer();
	// 倒计时计时器任务
	TimerTask task = createCountDownTask();

	private TimerTask createCountDownTask() {
		return new TimerTask() {
			// Each new task has its own counter, so every countdown starts again from 120.
			int i = 120;
			@Override
			public void run() {
				Message message = new Message();
				// Post-decrement sends the current value, so messages carry 120, 119, down to 0.
				// That is 121 ticks, about 121 seconds, before the handler gets 0 and cancels the
				// timer.
				message.what = i--;
				handler.sendMessage(message);
			}
		};
	}
	
	// 倒计时显示
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {  
			int s = msg.what;  
			// The text is set before the check, so at 0 it is immediately replaced by the ready
			// label.
			phone_bind_Button_input.setText("重新获取验证码"+"("+s+")");
			if (s < 1) {  
				phone_bind_Button_input.setBackgroundResource(R.drawable.phone_button_shape_red);
				phone_bind_Button_input.setText("发送验证码");
				phone_bind_Button_input.setClickable(true);
				// Cancelling stops further ticks, so the counter never posts negative values.
				timer.cancel();  
			}  
			super.handleMessage(msg);  
		}  
	};
	
	/**
	 * 发送验证码
	 */
	private void queryVerificationCode(String mobile){
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("mobile", mobile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.mall.example/mobile/index.php?act=member_security&op=send_modify_mobile", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MobileBindActivity.this).stopLoadingDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Replies are expected to wrap their fields in "datas"; if it is
							// missing, getJSONObject throws and the catch below shows the raw
							// body.
							JSONObject mJsonObject = jsonObject.getJSONObject("datas");
							if (mJsonObject.has("error")) {
								CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), mJsonObject.getString("error"));
							} else {
								// Success for the code request is read from "state"; a missing key
								// counts as false, and "msg" is shown instead.
								if (!mJsonObject.optBoolean("state")) {
									CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), mJsonObject.getString("msg"));
								} else {
									ToastUtils.showShort(getString(R.string.verification_code_send));
									sendAfterDo();
								}
							}
						} catch (JSONException e) {
							// Any parse failure, including a missing "msg" key, ends here and
							// shows the raw response text as the alert message.
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MobileBindActivity.this).stopLoadingDialog();
						// On a network or HTTP failure the loading dialog is closed and the
						// library's message is shown; the countdown is not started.
						CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), msg);
					}
				});
	}
	
	/**
	 * 绑定手机
	 */
	private void bingPhone(String mobile,String auth_code){
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("auth_code", auth_code);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.mall.example/mobile/index.php?act=member_security&op=modify_mobile", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(MobileBindActivity.this).stopLoadingDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							JSONObject mJsonObject = jsonObject.getJSONObject("datas");
							if (mJsonObject.has("error")) {
								CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), mJsonObject.getString("error"));
							} else {
								// Success for the bind request is read from "status", not "state"
								// as in the code request.
								if (!mJsonObject.optBoolean("status")) {
									CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), mJsonObject.getString("msg"));
								} else {
									// The broadcast and the result screen both read the number
									// from the input field again rather than using the mobile
									// argument; finish() removes the form so back does not return
									// to it.
									sendBroad();
									Intent mIntent = new Intent(MobileBindActivity.this,MobileBindResultActivity.class);
									Bundle mBundle = new Bundle();
									mBundle.putString("phoneNum", phone_bind_EditText_phoneNum.getText().toString().trim());
									mIntent.putExtras(mBundle);
									startActivity(mIntent);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this,
									getString(R.string.app_tip), responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MobileBindActivity.this).stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(MobileBindActivity.this, getString(R.string.app_tip), msg);
					}
				});
	}
}
