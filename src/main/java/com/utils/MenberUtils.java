/*
 * Keeps the logged-in member's details in a private SharedPreferences file: name, key and uid,
 * password, a pending payment number and amount, one chosen address, and a flag for where payment
 * was started. init must run before any instance method, since they all use the static preferences
 * it opens, and Application.applicationContext must already be set when it does. Every write
 * commits at once, and every string getter falls back to an empty string when the key is absent.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.entity.AddressListEntity;
import com.meltavel.Application;

/**
 * 保存个人信息的工具类
 * 
 */
public class MenberUtils {
	private static final String DB = "user_db";
	private static MenberUtils mUser;
	private static Context mContext;
	private static SharedPreferences sharedPreferences = null;

	/**
	 * 创建类的唯一静态实例，因为只创建一个SharedPreferences文件
	 * 
	 * @return
	 */
	public static MenberUtils init() {
		// Rebuilds when either static is null; otherwise repeated calls return the same instance
		// and the same file.
		if (mUser == null || sharedPreferences == null) {
			mContext = Application.applicationContext;
			mUser = new MenberUtils();
			sharedPreferences = mContext.getSharedPreferences(DB,
					android.content.Context.MODE_PRIVATE);
		}
		return mUser;
	}

	/**
	 * 判断是否有用户登录
	 * 
	 * @return
	 */
	public boolean CheckLogin() {
		// Logged in only when both key and username are non-empty; either one blank counts as
		// logged out.
		if (sharedPreferences.getString("key", "").equals("")|| "".equals(sharedPreferences.getString("username", ""))) {
		
			return false;
		} else {
			
			return true;
		}
	}

	/**
	 * 存储会员信息
	 * @param username
	 * @param key
	 * @param uid
	 */
	public void saveMemberInfo(String username, String key, String uid) {
		// All three values go in one edit, so they are committed together.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("username", username);
		editor.putString("key", key);
		editor.putString("uid", uid);
		editor.commit();
	}
	
	/**
	 * 存储会员密码
	 * @param pwd
	 */
	public void savaMenberPassWord(String pwd) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pwd", pwd);
		editor.commit();
	}
	
	/**
	 * 获取会员密码
	 * @return
	 */
	public String getPwd() {
		return sharedPreferences.getString("pwd", "");
	}
	
	/**
	 * 保存订单信息
	 * 
	 * @param pay_sn  支付单号
	 * @param money 支付金额
	 */
	public void saveOrderInfo(String pay_sn,String money) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("paysn", pay_sn);
		editor.putString("money", money);
		editor.commit();
	}
	
	/**
	 * 保存地址信息
	 */
	public void saveAddressInfo(String address_id, String city_id, String area_id,
			String area_info, String address, String true_name, String mob_phone) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("address_id", address_id);
		editor.putString("city_id", city_id);
		editor.putString("area_id", area_id);
		editor.putString("area_info", area_info);
		editor.putString("address", address);
		editor.putString("true_name", true_name);
		editor.putString("mob_phone", mob_phone);
		editor.commit();
	}
	
	/**
	 * 清除保存地址信息
	 */
	public void clearAddressInfo() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Blanks these keys rather than removing them, so getAddressInfo returns empty strings
		// either way; the stored password is blanked too.
		editor.putString("address_id", "");
		editor.putString("city_id", "");
		editor.putString("area_id", "");
		editor.putString("area_info", "");
		editor.putString("address", "");
		editor.putString("true_name", "");
		editor.putString("mob_phone", "");
		editor.putString("pwd", "");
		editor.commit();
	}
	
	/**
	 * 获取保存地址信息
	 */
	public AddressListEntity.AddressDetailEntity getAddressInfo() {
		// Builds a fresh bean from the stored strings on each call.
		AddressListEntity.AddressDetailEntity bean = new AddressListEntity.AddressDetailEntity();
		bean.setAddress_id(sharedPreferences.getString("address_id", ""));
		bean.setCity_id(sharedPreferences.getString("city_id", ""));
		bean.setArea_id(sharedPreferences.getString("area_id", ""));
		bean.setArea_info(sharedPreferences.getString("area_info", ""));
		bean.setAddress(sharedPreferences.getString("address", ""));
		bean.setTrue_name(sharedPreferences.getString("true_name", ""));
		bean.setMob_phone(sharedPreferences.getString("mob_phone", ""));
		return bean;
	}
	
	/**
	 * 修改是否点击从个人中心进入支付
	 * 
	 */
	public void setState(boolean isState) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("state", isState);
		editor.commit();
	}
	
	/**
	 *  获取支付单号
	 * 
	 */
	public String getPay_Sn() {
		return sharedPreferences.getString("paysn", "");
	}
	/**
	 *  获取支付金额
	 * 
	 */
	public String getOrder_Money() {
		return sharedPreferences.getString("money", "");
	}
	
	/**
	 * 获取是否点击从个人中心进入支付
	 * 
	 */
	public boolean isState() {
		return sharedPreferences.getBoolean("state", false);
	}

	/**
	 * 清除用户存储数据
	 */
	public void clearMemberInfo() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear empties the whole file, including address, payment, state and password entries,
		// not only the member fields.
		editor.clear();
		editor.commit();
	}
	/**
	 * 获取会员uid
	 * @return
	 */
	public String getMemUid() {
		return sharedPreferences.getString("uid", "");
	}
	/**
	 * 获取会员key
	 * @return
	 */
	public String getAuthToken() {
		// The same key value that CheckLogin tests.
		return sharedPreferences.getString("key", "");
	}
	/**
	 * 获取会员用户名
	 * @return
	 */
	public String getUsername() {
		return sharedPreferences.getString("username", "");
	}
}
