/*
 * Shows the after-sale service home page, which has only a title and a back button. The view
 * fields are injected first, then the back button is given a listener that finishes the activity,
 * and the title text is set from a string resource.
 */
package com.meltavel.view.activity.order;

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
 * 
 * ClassName: AfterSaleServiceActivity.java Description: 售后服务主页
 */
@ContentView(R.layout.activity_aftersale)
public class AfterSaleServiceActivity extends BaseActivity {

	/* Title */
	/* 返回Button */
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	/* 头部标题TextView */
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the listener and title lines below, since the injected views are null
		// until then.
		ViewUtils.inject(this);

		/* Back监听事件 */
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AfterSaleServiceActivity.this.finish();

			}
		});
		/* 头部标题TextView */
		title_TextView_title.setText(R.string.aftersale_service_title);
	}

}
