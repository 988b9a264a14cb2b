/*
 * Keeps a new-version flag and the last latitude and longitude in a private SharedPreferences
 * file, opened lazily by init, which must run before any instance method.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavel.Application;

import java.util.Map;

/**
 * 保存版本信息的工具类
 * 
 */
public class VersionUtils {
	private static final String DB = "version_db";
	private static VersionUtils mVersion;
	private static Context mContext;
	private static SharedPreferences sharedPreferences = null;

	/**
	 * 创建类的唯一静态实例，因为只创建一个SharedPreferences文件
	 * 
	 * @return
	 */
	public static VersionUtils init() {
		// Reopens the file whenever either static is missing; otherwise returns the existing
		// instance.
		if (mVersion == null || sharedPreferences == null) {
			mContext = Application.applicationContext;
			mVersion = new VersionUtils();
			sharedPreferences = mContext.getSharedPreferences(DB,
					android.content.Context.MODE_PRIVATE);
		}
		return mVersion;
	}

	/**
	 * 存储是否有版本更新
	 * @param isUpdate
	 */
	public void saveUpdate(boolean isUpdate) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isUpdate", isUpdate);
		editor.commit();
	}
	
	/**
	 *  是否有新版本
	 * @return
	 */
	public boolean isUpdate() {
		return sharedPreferences.getBoolean("isUpdate", false);
	}
	
	/**
	 * 存储经纬度
	 * @param map
	 */
	public void saveLALON(Map<String,String> map) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Coordinates are stored as the strings the map holds; getLAL and getLON return an empty
		// string until saved.
		editor.putString("latitude", map.get("latitude"));
		editor.putString("longitude", map.get("longitude"));
		editor.commit();
	}
	/**
	 * 获取纬度
	 * @return
	 */
	public String getLAL() {
		return sharedPreferences.getString("latitude", "");
	}
	/**
	 * 获取经度
	 * @return
	 */
	public String getLON() {
		return sharedPreferences.getString("longitude", "");
	}
}
