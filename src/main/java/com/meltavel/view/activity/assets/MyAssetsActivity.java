/*
 * Shows one asset page whose title, label and large icon are chosen by the int extra "type" from
 * AssetsListActivity. The amount text is set to a fixed string rather than loaded.
 */
package com.meltavel.view.activity.assets;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的资产详情
 */
@ContentView(R.layout.activity_myassets)
public class MyAssetsActivity extends BaseActivity {
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.myassets_ImageView_img)
	private ImageView myassets_ImageView_img;
	@ViewInject(R.id.myassets_TextView_tip)
	private TextView myassets_TextView_tip;
	@ViewInject(R.id.myassets_TextView_money)
	private TextView myassets_TextView_money;

	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Requires extras on the intent; a missing "type" key reads as 0 and shows the balance
		// page, overwriting the field's initial 0 either way.
		type = getIntent().getExtras().getInt("type");
		initData(type);
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData(int type) {
		// Any type other than 0, 1 or 2 falls to default, which leaves the title, label, amount
		// and icon as the layout defines them.
		switch (type) {
		case 0:
			title_TextView_title.setText(R.string.account_balance);
			myassets_TextView_tip.setText(R.string.account_balance);
			// Every branch sets the same fixed amount text, and no request is made for an actual
			// value.
			myassets_TextView_money.setText("0元");
			myassets_ImageView_img.setImageResource(R.drawable.icon_balance_big);
			break;
		case 1:
			title_TextView_title.setText(R.string.account_gift_card);
			myassets_TextView_tip.setText(R.string.account_gift_card);
			myassets_TextView_money.setText("0元");
			myassets_ImageView_img.setImageResource(R.drawable.icon_gift_big);
			break;
		case 2:
			title_TextView_title.setText(R.string.account_coupons);
			myassets_TextView_tip.setText(R.string.account_coupons);
			myassets_TextView_money.setText("0元");
			myassets_ImageView_img.setImageResource(R.drawable.icon_coupons_big);
			break;
		default:
			break;
		}
	}
}
