/*
 * Shows the outcome of a payment: a success or failure icon and tip, the payment serial and the
 * amount. All three values are read from the shared MenberUtils instance in onCreate before init
 * fills the views, so they must already be stored there when this screen opens. The title back
 * button only closes this screen, while the go-back text hands off to
 * AppManager.finishOthersActivity.
 */
package com.meltavel.view.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.AppManager;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.MenberUtils;

/**
 * 支付结果
 */
@ContentView(R.layout.activity_order_result_ok)
public class OrderResultOkActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.order_result_ImageView_state)
	private ImageView order_result_ImageView_state;
	@ViewInject(R.id.order_result_TextView_goBack)
	private TextView order_result_TextView_goBack;
	@ViewInject(R.id.order_result_TextView_orderMoney)
	private TextView order_result_TextView_orderMoney;
	@ViewInject(R.id.order_result_TextView_orderId)
	private TextView order_result_TextView_orderId;
	@ViewInject(R.id.order_result_TextView_state)
	private TextView order_result_TextView_state;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	/**
	 * Payment serial, shown in the order id field.
	 */
	private String pay_sn;
	// 支付结果
	private boolean isState = true;
	private String orderMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Read after injection but before init, because init copies these values straight into the
		// views.
		isState = MenberUtils.init().isState();
		pay_sn = MenberUtils.init().getPay_Sn();
		orderMoney = MenberUtils.init().getOrder_Money();
		init();
	}

	/**
	 * 抽取出来的初始化方法
	 */
	private void init() {
		title_ImageButton_btnBack.setOnClickListener(this);
		order_result_TextView_goBack.setOnClickListener(this);
		order_result_TextView_orderId.setText(pay_sn);
		order_result_TextView_orderMoney.setText(orderMoney);
		// True shows the success icon and tip; false shows the failure pair.
		if (isState) {
			order_result_ImageView_state
					.setImageResource(R.drawable.icon_order_result_ok);
			order_result_TextView_state
					.setText(R.string.order_result_ok_tip);
		} else {
			order_result_ImageView_state.setImageResource(R.drawable.icon_order_result_fail);
			order_result_TextView_state.setText(R.string.order_result_fail_tip);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.order_result_TextView_goBack:
			// Unlike the title back button, this branch does not call finish() itself.
			AppManager.getAppManager().finishOthersActivity();
			break;
		}
	}
}
