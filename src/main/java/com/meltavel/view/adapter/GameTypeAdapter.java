/*
 * Adapts a list of game goods to a list view, each row showing the goods name and its sell price.
 * Rows are recycled, and a ViewHolder kept in each row's tag holds the title view.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.GameTypeListEntity;
import com.meltavel.view.R;

import java.util.ArrayList;

/**
 * 游戏商品（面值）列表：名称和售价
 */
public class GameTypeAdapter extends BaseAdapter {

	private ArrayList<GameTypeListEntity.GameType> list;
	private Context mContext;

	public GameTypeAdapter(Context context, ArrayList<GameTypeListEntity.GameType> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because size() is called on it directly.
		return list.size();
	}

	@Override
	public GameTypeListEntity.GameType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder in the row's tag lets a recycled row reach its title without another
		// findViewById.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_sort_item, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GameTypeListEntity.GameType type = getItem(position);
		// Name and price are joined by two spaces and a yuan sign. For example, name "Card" and
		// price 50 give "Card  ￥50".
		viewHolder.title.setText(type.getGoodsname() + "  ￥" + type.getSellprice());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView title;
	}
}
