package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择省份或城市，中间一行为选中项，松手后停在最近的一项并回调onSelect
 */
public class PickerView extends View {

	private List<ProvinceEntity.ProvinceDetailEntity> mDataList = new ArrayList<ProvinceEntity.ProvinceDetailEntity>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mRowHeight;
	/** 拖动的偏移量 */
	private float mMoveLen;
	private float mLastDownY;
	private int mDownSelected;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(ProvinceEntity.ProvinceDetailEntity bean);
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<ProvinceEntity.ProvinceDetailEntity> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 选中第selected项并回调
	 */
	public void setSelected(int selected) {
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
		performSelect();
	}

	private void performSelect() {
		if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	/** 城市显示城市名，省份显示省份名 */
	private String name(ProvinceEntity.ProvinceDetailEntity bean) {
		return bean.getCityName() != null ? bean.getCityName() : bean.getProvinceName();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f + mMoveLen;
		for (int i = 0; i < mDataList.size(); i++) {
			float y = center + (i - mCurrentSelected) * mRowHeight;
			if (y < -mRowHeight || y > getHeight() + mRowHeight) {
				continue;
			}
			mPaint.setColor(i == mCurrentSelected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(name(mDataList.get(i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 拖动时不让外层滚动
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastDownY = event.getY();
			mDownSelected = mCurrentSelected;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 往上拖选下一项，往下拖选上一项
			while (mMoveLen < -mRowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mRowHeight;
			}
			while (mMoveLen > mRowHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mRowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mCurrentSelected != mDownSelected) {
				performSelect();
			}
			break;
		}
		return true;
	}
}
