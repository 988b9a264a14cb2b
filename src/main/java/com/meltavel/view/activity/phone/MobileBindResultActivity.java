/*
 * Shows the phone number the user currently has bound, with the title set. The user can leave, or
 * start rebinding, which opens MobileBindChangeActivity with the same number. Views are injected
 * first, and click listeners are attached before the text is filled in.
 */
package com.meltavel.view.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Description 绑定手机结果activity
 */
@ContentView(R.layout.activity_phone_bind_result)
public class MobileBindResultActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;// 返回键
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;// 标题
	@ViewInject(R.id.phone_bind_TextView_back)
	private TextView phone_bind_TextView_back;// 返回
	@ViewInject(R.id.phone_bind_Button_changeCode)
	private Button phone_bind_Button_changeCode;// 更换绑定
	@ViewInject(R.id.phone_bind_result_TextView_phoneNum)
	private TextView phone_bind_result_TextView_phoneNum;// 绑定结果
	private String phoneNum;// 手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(MobileBindResultActivity.this); // 注入view和事件
		// Requires the "phoneNum" extra; without extras, getExtras returns null and onCreate
		// fails.
		phoneNum = this.getIntent().getExtras().getString("phoneNum");
		initView();
		initData();
	}

	/** 初始化数据 */
	private void initData() {
		phone_bind_result_TextView_phoneNum.setText(phoneNum);
		title_TextView_title.setText(R.string.phone_bind_title);
	}

	/** 初始化控件 */
	private void initView() {
		title_ImageButton_btnBack.setOnClickListener(this);
		phone_bind_TextView_back.setOnClickListener(this);
		phone_bind_Button_changeCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
		// Both the title back icon and this text link simply close the screen.
		case R.id.phone_bind_TextView_back: // 返回
			finish();
			break;
		case R.id.phone_bind_Button_changeCode: // 更换绑定
			// Passes the number under the key that MobileBindChangeActivity reads,
			// "member_mobile".
			startActivity(new Intent(this, MobileBindChangeActivity.class).putExtra("member_mobile", phoneNum));
			// Finishing here means that after the change flow ends, Back skips this screen, which
			// would otherwise show the old number.
			finish();
			break;
		}
	}

}
