/*
 * Feeds a ListView with comment rows. getView inflates comment_detail_item once per new row, keeps
 * its four child views in a ViewHoder stored as the view's tag, and on every call fills them from
 * the CommentDetail at that position. getImageId turns the score into a star drawable, and getName
 * masks the member name when the comment is anonymous. The constructor keeps the caller's list by
 * reference.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.CommentListEntity;
import com.meltavel.view.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentListEntity.CommentDetail> goods_list;

	public CommentAdapter(Context context, ArrayList<CommentListEntity.CommentDetail> goods_list) {
		this.mContext = context;
		this.goods_list = goods_list;
	}

	@Override
	public int getCount() {

		return goods_list != null ? goods_list.size() : 0;
	}

	@Override
	public CommentListEntity.CommentDetail getItem(int position) {

		return goods_list != null ? goods_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows come back with their holder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_detail_item, null);

			viewHoder.comment_detail_item_ImageView_scores = (ImageView) convertView.findViewById(R.id.comment_detail_item_ImageView_scores);
			viewHoder.comment_detail_item_TextView_content = (TextView) convertView.findViewById(R.id.comment_detail_item_TextView_content);
			viewHoder.comment_detail_item_TextView_name = (TextView) convertView.findViewById(R.id.comment_detail_item_TextView_name);
			viewHoder.comment_detail_item_TextView_time = (TextView) convertView.findViewById(R.id.comment_detail_item_TextView_time);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// Every bound field is rewritten on each call, because a recycled row still shows the
		// previous item's values.
		if (goods_list.size() > 0) {
			CommonUtils.loadImage(mContext, viewHoder.comment_detail_item_ImageView_scores, getImageId(getItem(position).getGeval_scores()));
			viewHoder.comment_detail_item_TextView_content.setText(getItem(position).getGeval_content());
			viewHoder.comment_detail_item_TextView_name.setText(getName(getItem(position).getGeval_isanonymous(),
					getItem(position).getGeval_frommembername()));
			viewHoder.comment_detail_item_TextView_time.setText(CommonUtils.getStrTime(getItem(position).getGeval_addtime(),
					"yyyy-MM-dd HH:mm:ss"));
		}

		return convertView;
	}

	/**
	 * Maps a score of 0 to 5 to the matching star drawable. Any other value, e.g. 7 or -1, keeps
	 * the default icon_star, the same image as 0.
	 */
	private int getImageId(int scores) {
		int id = R.drawable.icon_star;
		switch (scores) {
		case 0:
			id = R.drawable.icon_star;
			break;
		case 1:
			id = R.drawable.icon_star_one;
			break;
		case 2:
			id = R.drawable.icon_star_two;
			break;
		case 3:
			id = R.drawable.icon_star_three;
			break;
		case 4:
			id = R.drawable.icon_star_four;
			break;
		case 5:
			id = R.drawable.icon_star_five;
			break;
		}
		return id;
	}

	/**
	 * When isanonymous is 1, a name longer than two characters keeps only its first and last
	 * characters around one asterisk, so "abcd" becomes "a*d". Shorter names keep the first
	 * character plus "*", so "ab" becomes "a*". Any other flag returns the name unchanged.
	 */
	private String getName(int isanonymous, String name) {
		if (isanonymous == 1) {
			if (name.length() > 2) {
				name = name.substring(0, 1) + "*" + name.substring(name.length() - 1, name.length());
			} else {
				name = name.substring(0, 1) + "*";
			}
		}
		return name;
	}

	class ViewHoder {
		ImageView comment_detail_item_ImageView_scores;
		TextView comment_detail_item_TextView_content, comment_detail_item_TextView_name, comment_detail_item_TextView_time;
	}

}
