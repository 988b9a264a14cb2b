package com.sellara.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellara.AppManager;
import com.sellara.base.R;

public class BaseFragmentActivity extends FragmentActivity {
	/* 是否给系统状态栏着色 */
	protected boolean isChangeBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isChangeBar) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.system_bar_color));
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
