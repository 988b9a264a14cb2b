/*
 * Draws a chat conversation from a list of RosterMessageEntity, one chat_lv_item row per message.
 * Each row holds two alternative containers, and getView shows exactly one of them. The choice
 * comes from comparing the message's recipient name with the username from MenberUtils. The time
 * and the message text are filled into the chosen side.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.RosterMessageEntity;
import com.meltavel.view.R;
import com.ui.CircularImage;
import com.utils.MenberUtils;

import java.util.ArrayList;

public class RosterMessageAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<RosterMessageEntity> messageList ;
	public RosterMessageAdapter( Context mContext,ArrayList<RosterMessageEntity> messageList) {
		this.mContext = mContext;
		this.messageList = messageList;
	}
	@Override
	public int getCount() {
		return messageList != null ? messageList.size():0;
	}

	@Override
	public RosterMessageEntity getItem(int position) {
		return messageList != null ? messageList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		// New rows inflate chat_lv_item and cache the views of both sides in the holder; recycled
		// rows reuse the tag, so no view is looked up twice.
		if(convertView == null){
			viewHoder= new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_lv_item, null);
			viewHoder.chat_item_TextView_time = (TextView) convertView.findViewById(R.id.chat_item_TextView_time);
			
			viewHoder.chat_item_LinearLayout_from_container = (LinearLayout) convertView.findViewById(R.id.chat_item_LinearLayout_from_container);
			viewHoder.chat_item_CircularImage_from_icon = (CircularImage) convertView.findViewById(R.id.chat_item_CircularImage_from_icon);
			viewHoder.chat_item_TextView_from_content = (TextView) convertView.findViewById(R.id.chat_item_TextView_from_content);
			viewHoder.chat_item_ImageView_from_contentImg = (ImageView) convertView.findViewById(R.id.chat_item_ImageView_from_contentImg);
			viewHoder.chat_item_ImageView_from_location = (ImageView) convertView.findViewById(R.id.chat_item_ImageView_from_location);
			viewHoder.progress_load = (ProgressBar) convertView.findViewById(R.id.progress_load);
			
			viewHoder.chat_item_RelativeLayout_to_container = (RelativeLayout) convertView.findViewById(R.id.chat_item_RelativeLayout_to_container);
			viewHoder.chat_item_CircularImage_to_icon =  (CircularImage) convertView.findViewById(R.id.chat_item_CircularImage_to_icon);
			viewHoder.chat_item_TextView_to_content = (TextView) convertView.findViewById(R.id.chat_item_TextView_to_content);
			viewHoder.chat_item_ImageView_to_contentImg = (ImageView) convertView.findViewById(R.id.chat_item_ImageView_to_contentImg);
			viewHoder.chat_item_ImageView_to_location = (ImageView) convertView.findViewById(R.id.chat_item_ImageView_to_location);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder) convertView.getTag();
		}
		if(messageList.size()>0){
			viewHoder.chat_item_TextView_time.setText(getItem(position).getTime());
			// A message whose recipient equals the current username goes in the from container.
			// For example, with username u1, a message to u1 appears on the from side and a
			// message to anyone else on the to side.
			if(getItem(position).getToName().equals(MenberUtils.init().getUsername())){
				// Both containers are set on every bind because a recycled row may still show the
				// side used by its previous message.
				viewHoder.chat_item_LinearLayout_from_container.setVisibility(View.VISIBLE);
				viewHoder.chat_item_RelativeLayout_to_container.setVisibility(View.GONE);
				viewHoder.chat_item_TextView_from_content.setText(getItem(position).getMessage());
			}else{
				viewHoder.chat_item_LinearLayout_from_container.setVisibility(View.GONE);
				viewHoder.chat_item_RelativeLayout_to_container.setVisibility(View.VISIBLE);
				viewHoder.chat_item_TextView_to_content.setText(getItem(position).getMessage());
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the looked-up views of one chat row so getView can rebind a recycled row without
	 * searching its layout again.
	 */
	class ViewHoder{
		TextView chat_item_TextView_time;
		
		LinearLayout  chat_item_LinearLayout_from_container;  // 头像，信息
		CircularImage chat_item_CircularImage_from_icon; // 头像
		TextView chat_item_TextView_from_content; // 内容
		ImageView chat_item_ImageView_from_contentImg;// 内容图片
		ImageView chat_item_ImageView_from_location;  // 位置
		ProgressBar progress_load; // 加载
		
		/**
		 * Views for the other side, mirroring the from-side fields above; getView sets this
		 * container's visibility and its text view.
		 */
		RelativeLayout  chat_item_RelativeLayout_to_container;   		
		CircularImage chat_item_CircularImage_to_icon;
		TextView chat_item_TextView_to_content;
		ImageView chat_item_ImageView_to_contentImg;// 内容图片
		ImageView chat_item_ImageView_to_location;  // 位置
		
	}
}
