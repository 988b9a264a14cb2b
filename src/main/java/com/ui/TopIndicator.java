package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情顶部的选项卡：商品、详情、评价
 */
public class TopIndicator extends LinearLayout {

	private CharSequence[] mLabels = new CharSequence[] { "商品", "详情", "评价" };
	private List<TextView> mNames = new ArrayList<TextView>();
	private List<View> mLines = new ArrayList<View>();
	private OnTopIndicatorListener mTabListener;

	public TopIndicator(Context context) {
		super(context);
		init(context);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < mLabels.length; i++) {
			View item = LayoutInflater.from(context).inflate(R.layout.top_indicator_item, this, false);
			TextView name = (TextView) item.findViewById(R.id.item_name);
			name.setText(mLabels[i]);
			mNames.add(name);
			mLines.add(item.findViewById(R.id.item_line));
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTabListener != null) {
						mTabListener.onIndicatorSelected(index);
					}
				}
			});
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setTabsDisplay(context, 0);
	}

	/* 选中的选项卡变红并显示下划线 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < mNames.size(); i++) {
			boolean selected = i == index;
			mNames.get(i).setTextColor(context.getResources().getColor(selected ? R.color.red_button : R.color.font_black));
			mLines.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		this.mTabListener = listener;
	}

	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int position);
	}
}
