package com.config;

import com.meltavel.Application;

/**
 * 本地文件路径
 */
public class Config {
	/* 头像保存目录 */
	public static String LOGOPATH = Application.applicationContext.getFilesDir() + "/logo";
	/* 更新包保存路径 */
	public static String INSTALLPATH = Application.applicationContext.getExternalFilesDir(null) + "/meltavel.apk";
}
