/*
 * Callbacks a picker dialog raises for its two buttons, a tap or long press on an address item,
 * and an outside cancel.
 */
package com.ui;

import com.entity.AddressChooseEntity;

public interface PickDialogListener {
	
	/**
	 * 左键
	 */
	public void onLeftBtnClick();
	/**
	 * 右键
	 */
	public void onRightBtnClick();
	/**
	 * 列表项点击事件
	 * @param pos
	 * @param data
	 */
	void onListItemClick(int pos,AddressChooseEntity.AreaDetail data);
	/**
	 * 列表项长按事件
	 * @param pos
	 * @param data
	 */
	void onListItemLongClick(int pos,AddressChooseEntity.AreaDetail data);
	/**
	 * 外部取消事件
	 */
	void onCancel();

}
