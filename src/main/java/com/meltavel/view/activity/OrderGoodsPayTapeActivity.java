/*
 * Payment-method chooser for an order. onCreate reads the order number and amount from the intent,
 * shows both, and sends every click to onClick. The zhifu row goes to PayUtils.payOrder and the
 * wechat row to PayWeChatUtils.doPayWeChat. The cash row only opens NotOpenFunctionActivity.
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

@ContentView(R.layout.activity_pay_choose)
public class OrderGoodsPayTapeActivity extends BaseActivity implements View.OnClickListener {
	
	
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
	@ViewInject(R.id.pay_chooose_TextView_paySn)
	private TextView pay_chooose_TextView_paySn;//订单编号
	@ViewInject(R.id.pay_chooose_TextView_money)
	private TextView pay_chooose_TextView_money;//金额
	
	/**
	 * Both values come from the launching intent's extras and are shown without change.
	 */
	private String pay_sn;
	private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		//wechat init
		PayWeChatUtils.init(this);
		
		// getExtras returns null when the intent has no extras, and the next line would then
		// throw. Callers must supply "pay_sn" and "money".
		Bundle mBundle = getIntent().getExtras();
		pay_sn = mBundle.getString("pay_sn");
		money = mBundle.getString("money");
		
		
		init();
	}
	private void init(){
		title_TextView_title.setText(R.string.pay_type_choose_title);
		title_ImageButton_btnBack.setOnClickListener(this);
		pay_type_LinearLayout_zhifu.setOnClickListener(this);
		pay_type_LinearLayout_wechat.setOnClickListener(this);
		pay_type_LinearLayout_money.setOnClickListener(this);
		pay_chooose_TextView_paySn.setText(pay_sn);
		pay_chooose_TextView_money.setText(money);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.pay_type_LinearLayout_zhifu:
			// The "￥" sign is stripped from the amount, so "￥12.50" becomes "12.50". The same
			// title string fills both description arguments.
			PayUtils.payOrder(pay_sn, getString(R.string.common_goods_pay_title), getString(R.string.common_goods_pay_title), money.replace("￥", ""),  "http://www.shop.example/mobile/index.php?act=payment&op=malipay",this);
			break;
		case R.id.pay_type_LinearLayout_wechat:
			// Receives the same stripped amount and title string as the zhifu path, with its own
			// notify address.
			PayWeChatUtils.doPayWeChat(pay_sn, getString(R.string.common_goods_pay_title), money.replace("￥", ""), "http://www.shop.example/mobile/api/payment/mwxpay/notify_url.php");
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
