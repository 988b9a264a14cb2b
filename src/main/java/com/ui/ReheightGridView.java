package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容撑开高度的GridView，可放在ScrollView或列表中
 */
public class ReheightGridView extends GridView {

	public ReheightGridView(Context context) {
		super(context);
	}

	public ReheightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReheightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
