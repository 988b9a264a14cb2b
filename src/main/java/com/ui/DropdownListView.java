package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天记录列表
 */
public class DropdownListView extends ListView {

	public DropdownListView(Context context) {
		super(context);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DropdownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
