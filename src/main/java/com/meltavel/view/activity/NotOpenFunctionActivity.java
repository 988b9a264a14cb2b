/*
 * Placeholder screen for a feature that is not open yet: it shows a fixed title and a back button
 * that closes it. The layout comes from the ContentView annotation. The annotated view fields are
 * bound by ViewUtils.inject in onCreate.
 */
package com.meltavel.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_not_open_function)
public class NotOpenFunctionActivity extends BaseActivity{

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;//返回
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;//标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the listener and title are set, since the view fields stay null until
		// injection fills them.
		ViewUtils.inject(this);
		
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		title_TextView_title.setText(R.string.not_open_function_title);
		
	}
	
}
