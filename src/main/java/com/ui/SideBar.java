package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavel.view.adapter.ListViewSortAdapter;

/**
 * 字母索引条：按下字母时显示该字母，列表跳到以它开头的第一项
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint();
	private ListView list;
	private TextView dialogText;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 首字母所属的索引：A-Z，其它为# */
	public static String sectionOf(String letter) {
		String s = letter == null ? "" : letter.toUpperCase();
		return s.length() == 1 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s : "#";
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView dialogText) {
		this.dialogText = dialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (dialogText != null) {
				dialogText.setVisibility(View.VISIBLE);
				dialogText.setText(LETTERS[idx]);
			}
			if (list != null && list.getAdapter() instanceof ListViewSortAdapter) {
				int position = ((ListViewSortAdapter) list.getAdapter()).getPositionForSection(LETTERS[idx]);
				if (position != -1) {
					list.setSelection(position);
				}
			}
		} else if (dialogText != null) {
			dialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.parseColor("#666666"));
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.7f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}
}
