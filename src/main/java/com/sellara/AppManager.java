package com.sellara;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理应用中打开的Activity
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭除首页以外的所有Activity
	 */
	public void finishOthersActivity() {
		for (int i = activityStack.size() - 1; i > 0; i--) {
			activityStack.get(i).finish();
		}
	}
}
