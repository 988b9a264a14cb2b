/*
 * Shows an assets menu with a back button and rows for balance, gift card and coupons, all handled
 * by this activity's single onClick. Each row starts MyAssetsActivity with an int extra "type" of
 * 0, 1 or 2. That value picks the title, label and icon shown there.
 */
package com.meltavel.view.activity.assets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的资产
 */
@ContentView(R.layout.activity_assets)
public class AssetsListActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	
	@ViewInject(R.id.assets_LinearLayout_balance)
	private LinearLayout assets_LinearLayout_balance;
	@ViewInject(R.id.assets_LinearLayout_gift)
	private LinearLayout assets_LinearLayout_gift;
	@ViewInject(R.id.assets_LinearLayout_coupons)
	private LinearLayout assets_LinearLayout_coupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		// Listeners are attached only after ViewUtils.inject, because the injected view fields are
		// null until it runs.
		initListener();
	}

	private void initData() {
		title_TextView_title.setText(R.string.assets_mine);
	}

	private void initListener() {
		title_ImageButton_btnBack.setOnClickListener(this);
		assets_LinearLayout_balance.setOnClickListener(this);
		assets_LinearLayout_gift.setOnClickListener(this);
		assets_LinearLayout_coupons.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Declared once outside the switch so that each case assigns its own new Intent and
		// Bundle.
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.assets_LinearLayout_balance:
			intent = new Intent();
			intent.setClass(AssetsListActivity.this, MyAssetsActivity.class);
			bundle = new Bundle();
			// Type 0 selects the balance branch of MyAssetsActivity.initData, and 1 and 2 below
			// select gift card and coupons. These numbers must stay in step with that switch.
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.assets_LinearLayout_gift:
			intent = new Intent();
			intent.setClass(AssetsListActivity.this, MyAssetsActivity.class);
			bundle = new Bundle();
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.assets_LinearLayout_coupons:
			intent = new Intent();
			intent.setClass(AssetsListActivity.this, MyAssetsActivity.class);
			bundle = new Bundle();
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
