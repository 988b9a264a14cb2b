/*
 * Shows centred long or short toasts through the application context, so callers need no context
 * of their own; calls belong on a thread with a looper.
 */
package com.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.meltavel.Application;

/**
 * 显示Toast提示的工具类
 *
 */
public class ToastUtils {
	public static void showLong(String message) {
        Toast toast = Toast.makeText(Application.applicationContext, message, Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
	 public static void showShort(String message) {
	        Toast toast = Toast.makeText(Application.applicationContext, message, Toast.LENGTH_SHORT);

	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	 }
}
