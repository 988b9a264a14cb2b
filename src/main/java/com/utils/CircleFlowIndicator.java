package com.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltavel.view.R;

/**
 * ViewFlow的圆点指示器：每页一个圆点，当前页的圆点随滑动移动
 * 
 * 属性：activeColor/inactiveColor 颜色，radius/activeRadius 半径，circleSeparation 圆点间距，
 * centered 是否居中，activeType/inactiveType 实心(fill)或空心(stroke)，fadeOut 停止滑动多少毫秒后淡出(0不淡出)
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius;
	private float activeRadius;
	private float circleSeparation;
	private boolean centered;
	private int fadeOut;
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll;
	private int currentPosition;
	private int flowWidth;

	private final Runnable fader = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0).setDuration(500);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		initPaint(paintActive, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		initPaint(paintInactive, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius + radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private void initPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		if (count <= 0) {
			return;
		}
		float cy = getHeight() / 2f;
		float leftPadding = getPaddingLeft() + Math.max(radius, activeRadius);
		if (centered) {
			leftPadding = (getWidth() - (count - 1) * circleSeparation) / 2f;
		}
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(leftPadding + i * circleSeparation, cy, radius, paintInactive);
		}
		// 当前页：整页数取余，再加上滑动了的那一段
		float position = currentPosition % count;
		if (flowWidth > 0) {
			position = ((float) currentScroll / flowWidth) % count;
		}
		canvas.drawCircle(leftPadding + position * circleSeparation, cy, activeRadius, paintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * Math.max(radius, activeRadius)
				+ Math.max(0, count - 1) * circleSeparation) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * Math.max(radius, activeRadius)) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		flowWidth = viewFlow.getWidth();
		resetFader();
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		flowWidth = viewFlow.getWidth();
		currentPosition = position;
		currentScroll = position * flowWidth;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		flowWidth = viewFlow.getWidth();
		currentScroll = h;
		resetFader();
		invalidate();
	}

	private void resetFader() {
		if (fadeOut > 0) {
			removeCallbacks(fader);
			animate().cancel();
			setAlpha(1);
			postDelayed(fader, fadeOut);
		}
	}
}
