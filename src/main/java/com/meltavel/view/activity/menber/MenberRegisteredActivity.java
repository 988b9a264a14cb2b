/*
 * Registers a new member from a four-field form. Every text change recolours the sign button, and
 * a sign click checks for blank fields, matching passwords and email format before POSTing the
 * account data. When the server returns no error, the username, key, uid and password are stored
 * through MenberUtils. The same credentials are then registered with XmppConnectionManager on a
 * background thread, whose integer result goes to mHandler. On 1 the handler starts MsgService and
 * finishes; on 0, 2, 3 or 4 it shows an error and clears the stored member info.
 */
package com.meltavel.view.activity.menber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.utils.XmppConnectionManager;

/**
 * 注册
 * 
 */
@ContentView(R.layout.activity_menberregistered)
public class MenberRegisteredActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.Login_Button_sign)
	private Button Login_Button_sign;

	@ViewInject(R.id.Login_EditText_username)
	private EditText Login_EditText_username;
	@ViewInject(R.id.Login_EditText_pwd)
	private EditText Login_EditText_pwd;
	@ViewInject(R.id.register_EditText_pwd_comfirm)
	private EditText register_EditText_pwd_comfirm;
	@ViewInject(R.id.register_EditText_email)
	private EditText register_EditText_email;

	@ViewInject(R.id.Login_ImageView_top_img)
	private ImageView Login_ImageView_top_img;

	/**
	 * Overwritten by each register response; set to null when the body cannot be parsed.
	 */
	private MenberEntity mMenberEntity;

	private XmppConnectionManager xmppConnectionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		title_TextView_title.setText(R.string.register_title);
		title_ImageButton_btnBack.setOnClickListener(this);
		Login_Button_sign.setOnClickListener(this);
		Login_EditText_username.addTextChangedListener(this);
		Login_EditText_pwd.addTextChangedListener(this);
		register_EditText_pwd_comfirm.addTextChangedListener(this);
		register_EditText_email.addTextChangedListener(this);

		// Fetched once here and later used from the background thread started after a successful
		// server registration.
		xmppConnectionManager = XmppConnectionManager
				.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.Login_Button_sign:
			// Checks run in a fixed order (blank fields, then password mismatch, then email
			// format), and only the first failing one is reported.
			if (checkNull())
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error_null_tip));
			else if (!Login_EditText_pwd
					.getText()
					.toString()
					.equals(register_EditText_pwd_comfirm.getText().toString()
							.trim()))
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error_pwd_tip));
			else if (!CommonUtils.checkEmail(register_EditText_email.getText()
					.toString().trim()))
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error_email_tip));
			else
				queryRegister(Login_EditText_username.getText().toString()
						.trim(), Login_EditText_pwd.getText().toString().trim(),
						register_EditText_email.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void queryRegister(final String username, final String pwd,
			String email) {
		LoadingUtils.init(MenberRegisteredActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", pwd);
		// The same password is sent as password_confirm because the two fields were already
		// compared before this call.
		params.addBodyParameter("password_confirm", pwd);
		params.addBodyParameter("email", email);
		params.addBodyParameter("client", "android");
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/mobile/index.php?act=login&op=register",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						try {
							mMenberEntity = gson.fromJson(responseInfo.result,
									MenberEntity.class);
						} catch (JsonSyntaxException e) {
							// A parse failure is treated like an empty response and falls into the
							// generic error dialog below.
							mMenberEntity = null;
						}
						if (mMenberEntity == null || mMenberEntity.getDatas() == null) {
							LoadingUtils.init(MenberRegisteredActivity.this)
									.stopLoadingDialog();
							CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
									getString(R.string.app_tip),
									getString(R.string.register_error1_tip));
						} else if (mMenberEntity.getDatas().getError() == null) {
							MenberUtils.init().saveMemberInfo(
									mMenberEntity.getDatas().getUsername(),
									mMenberEntity.getDatas().getKey(),
									mMenberEntity.getDatas().getUid());
							MenberUtils.init().savaMenberPassWord(pwd);
							// The second registration runs off the UI thread, and its int result
							// is passed as the message code so that all UI work happens in
							// mHandler.
							new Thread(new Runnable() {
								public void run() {
									mHandler.sendEmptyMessage(xmppConnectionManager.regist(username, pwd));
								}
							}).start();
						} else {
							LoadingUtils.init(MenberRegisteredActivity.this)
									.stopLoadingDialog();
							CommonUtils
									.showSimpleAlertDlalog(MenberRegisteredActivity.this,
											getString(R.string.app_tip),
											mMenberEntity.getDatas().getError());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(MenberRegisteredActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
								getString(R.string.app_tip), msg);
					}
				});

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires for any of the four fields: the button stays grey while at least one field is
		// blank and turns red once all four hold non-whitespace text.
		if (checkNull())
			Login_Button_sign.setBackground(getResources().getDrawable(
					R.drawable.button_shape_gray));
		else
			Login_Button_sign.setBackground(getResources().getDrawable(
					R.drawable.button_shape_red));
	}

	private boolean checkNull() {
		// Short-circuits, returning true as soon as one field is blank.
		return checkEdit(Login_EditText_username)
				|| checkEdit(Login_EditText_pwd)
				|| checkEdit(register_EditText_pwd_comfirm)
				|| checkEdit(register_EditText_email);
	}

	private boolean checkEdit(EditText txt) {
		return txt.getText().toString().trim().equals("");
	}

	/**
	 * Every result code first stops the loading dialog, including codes not handled below.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingUtils.init(MenberRegisteredActivity.this).stopLoadingDialog();
			switch (msg.what) {
			case 0:
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error1_tip));
				// Clearing the saved info undoes what the server step stored, so a failed second
				// step leaves no logged-in member behind.
				MenberUtils.init().clearMemberInfo();
				break;
			// 1 is the only success code: it starts MsgService and closes the form, keeping the
			// stored member info.
			case 1:
				Intent intent = new Intent(MenberRegisteredActivity.this,
						MsgService.class);
				startService(intent);
				finish();
				break;
			case 2:
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error2_tip));
				MenberUtils.init().clearMemberInfo();
				break;
			case 3:
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error1_tip));
				MenberUtils.init().clearMemberInfo();
				break;
			case 4:
				CommonUtils.showSimpleAlertDlalog(MenberRegisteredActivity.this,
						getString(R.string.app_tip),
						getString(R.string.register_error3_tip));
				MenberUtils.init().clearMemberInfo();
				break;
			// Any other code only dismisses the dialog and leaves the stored member info in place.
			default:
				break;
			}
		}
	};
}
