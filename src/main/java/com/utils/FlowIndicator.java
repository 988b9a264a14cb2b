/*
 * Lets an indicator follow a ViewFlow's view switches and scroll positions.
 */
package com.utils;

/**
 * ViewFlow的指示器接口
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow viewFlow);

	/**
	 * 滑动监听事件
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

}
