/*
 * Draws home-page goods as image-only tiles, sizing each tile from the current screen width. Every
 * bind recomputes the ImageView's layout params. The width is half of the screen minus a 25 dp
 * margin, and the height is 3/32 of that same reduced width. The image is then loaded into the
 * resized view.
 */
package com.meltavel.view.adapter.goods;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.entity.HomeDataEntity;
import com.meltavel.view.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 商品
 * */
public class GoodsHomeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeDataEntity.Home> mGoodsList;

	public GoodsHomeAdapter(Context mContext,
			ArrayList<HomeDataEntity.Home> mGoodsList) {
		super();
		this.mContext = mContext;
		this.mGoodsList = mGoodsList;
	}

	@Override
	public int getCount() {
		return mGoodsList != null ? mGoodsList.size() : 0;
	}

	@Override
	public HomeDataEntity.Home getItem(int position) {
		return mGoodsList != null ? mGoodsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goodshome_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.goodshomeImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mGoodsList != null) {
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = (getScreenWidth(mContext)-dip2px(mContext, 25))/2;
			// The arithmetic is integer. A 1080 px screen at density 3 gives 1080 − 75 = 1005, so
			// the width is 1005/2 = 502 and the height is 1005*3/32 = 94, about 3/16 of the width.
			params.height = (getScreenWidth(mContext)-dip2px(mContext, 25)) * 3/ 32;
			holder.img.setLayoutParams(params);
			CommonUtils.loadImage(mContext, holder.img, getItem(position).getImage());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}
	
	/**
	 * Converts dp to pixels by the display density, adding 0.5 so the cast rounds to the nearest
	 * pixel instead of truncating. For example, 25 dp at density 2.75 is 68.75 + 0.5, cast to 69.
	 */
	private static int dip2px(Context context,float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	private int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
}
