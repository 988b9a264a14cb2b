package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.meltavel.view.R;

import java.util.WeakHashMap;

/**
 * 加载中对话框，每个Context一个
 */
public class LoadingUtils {
	private static final WeakHashMap<Context, LoadingUtils> instances = new WeakHashMap<Context, LoadingUtils>();
	private final Context mContext;
	private Dialog mDialog;

	private LoadingUtils(Context context) {
		mContext = context;
	}

	public static LoadingUtils init(Context context) {
		LoadingUtils utils = instances.get(context);
		if (utils == null) {
			utils = new LoadingUtils(context);
			instances.put(context, utils);
		}
		return utils;
	}

	public void startLoadingDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.LoadingDialog);
			mDialog.setContentView(new ProgressBar(mContext));
			mDialog.setCancelable(true);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void stopLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
