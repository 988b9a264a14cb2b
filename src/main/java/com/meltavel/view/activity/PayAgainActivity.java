/*
 * Payment-method chooser used to pay an existing order again. It reads the order number, a name
 * and an amount from the intent, sets only the title, and wires the same four click targets as the
 * first-payment chooser. Unlike that screen, it passes the name as the payment description and
 * sends the amount exactly as received.
 */
package com.meltavel.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.pay.PayUtils;
import com.meltavel.pay.PayWeChatUtils;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_again)
public class PayAgainActivity extends BaseActivity implements View.OnClickListener  {
	
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;//返回
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;//标题
	@ViewInject(R.id.pay_type_LinearLayout_zhifu)
	private LinearLayout pay_type_LinearLayout_zhifu;//支付宝
	@ViewInject(R.id.pay_type_LinearLayout_wechat)
	private LinearLayout pay_type_LinearLayout_wechat;//微信
	@ViewInject(R.id.pay_type_LinearLayout_money)
	private LinearLayout pay_type_LinearLayout_money;//现金
    /**
     * Filled from intent extras in onCreate. None of them is displayed; they are only passed to
     * the payment calls.
     */
    private String pay_sn;
    private String name;
    private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The launching intent must carry extras with "pay_sn", "name" and "money", or these calls
		// throw on a null Bundle.
		Bundle mBundel = getIntent().getExtras();
		pay_sn = mBundel.getString("pay_sn");
		name = mBundel.getString("name");
		money = mBundel.getString("money");
		//wechat 
		PayWeChatUtils.init(this);
		
		
		// Both run after ViewUtils.inject, so the view fields are already bound.
		init();
		initListener();
		
	}
	private void init(){
		title_TextView_title.setText(R.string.pay_type_choose_title);
	
	}
	private void initListener(){
		title_ImageButton_btnBack.setOnClickListener(this);
		pay_type_LinearLayout_zhifu.setOnClickListener(this);
		pay_type_LinearLayout_wechat.setOnClickListener(this);
		pay_type_LinearLayout_money.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			
			finish();
			break;
		case R.id.pay_type_LinearLayout_zhifu:
			// The amount is not stripped of "￥" here, and name fills both description arguments.
			PayUtils.payOrder(pay_sn, name, name, money,  "http://api.payhub.example/index.php?r=Order/Malipay",this);
			break;
		case R.id.pay_type_LinearLayout_wechat:
			// Uses a different notify address from the zhifu path and the same unmodified amount.
			PayWeChatUtils.doPayWeChat(pay_sn, name, money, "http://www.shop.example/mobile/api/payment/mwxpay/notify.php");
			break;
		case R.id.pay_type_LinearLayout_money:
			// 暂时没有开通此功能  点击跳转显示页面
			Intent mIntent5 = new Intent();
			mIntent5.setClass(this, NotOpenFunctionActivity.class);
			startActivity(mIntent5);
			break;
		}
		
	}

}
