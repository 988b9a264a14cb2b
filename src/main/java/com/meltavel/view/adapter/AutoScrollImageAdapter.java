/*
 * Feeds an endlessly repeating carousel of home banners. getCount reports Integer.MAX_VALUE and
 * getView maps any position back onto uriList with a modulo, so the banners cycle forever. Each
 * bound image loads its picture through CommonUtils, and doClick attaches a tap handler that opens
 * a screen chosen by the banner's type. Until setUriList supplies a non-empty list, rows are
 * inflated but left blank.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HomeDataEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.meltavel.view.activity.goods.GoodsSpecialActivity;
import com.meltavel.view.activity.goods.WebActivity;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class AutoScrollImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HomeDataEntity.Home> uriList;
	private Context mContext;
    public AutoScrollImageAdapter(Context context) {
         mContext = context;
         mInflater = LayoutInflater.from(mContext);
    }
    public int getCount() {
         // The huge count means scrolling in practice never reaches an end; the real number of
         // banners only matters inside getView.
         return Integer.MAX_VALUE;
    }
    public void setUriList(ArrayList<HomeDataEntity.Home> uriList){
    	// Only stores the reference; the owner must call notifyDataSetChanged for visible rows to
    	// rebind.
    	this.uriList = uriList;
    }
    public Object getItem(int position) {
         // Returns the position itself (or 0 before data is set), not a banner entity.
         return uriList==null?0:(position);
    }
    public long getItemId(int position) {
         return uriList==null?0:position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         if (convertView == null) {
                   convertView = mInflater.inflate(R.layout.adv_item, null);
                   holder = new ViewHolder();
                   holder.retImg = (ImageView) convertView.findViewById(R.id.adv_ImageView_retImg);
                   holder.retLink = (TextView) convertView.findViewById(R.id.adv_TextView_retLink);
                   holder.retId = (TextView) convertView.findViewById(R.id.adv_TextView_retId);
                   holder.retText = (TextView) convertView.findViewById(R.id.adv_TextView_retText);
                   convertView.setTag(holder);
         } else {
                   holder = (ViewHolder) convertView.getTag();
         }
         // An empty or missing list leaves the row blank, which also avoids a modulo by zero
         // below.
         if (uriList != null && uriList.size() > 0) {
                   // The modulo wraps large positions, e.g. with 3 banners position 7 shows banner
                   // 7 % 3 = 1.
                   CommonUtils.loadImage(mContext, holder.retImg, uriList.get(position % uriList.size()).getImage());
                   doClick(holder.retImg,uriList.get(position % uriList.size()).getType(),uriList.get(position % uriList.size()).getData());
         }
         return convertView;
    }

    static class ViewHolder {
         ImageView retImg;
         TextView retLink;
         TextView retId;
         TextView retText;
    }
    /**
     * Attaches to v a tap handler that opens the screen chosen by type, with datas as that
     * screen's argument.
     */
    private void doClick(View v,final String type,final String datas){
    	// A banner with empty data gets no handler; clearing it in the else branch stops a
    	// recycled view from keeping the previous banner's target.
    	if(!datas.equals("")){
    	v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each type opens its own screen with datas under a different key: special uses
				// "specialId", keyword uses "keyword", goods uses "goods_id" and url uses "url".
				// Any other type makes the tap do nothing.
				if(type.equals("special")){//专题
					Intent mIntent = new Intent(mContext, GoodsSpecialActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("specialId", datas);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}else if(type.equals("keyword")){//商品列表
					Intent mIntent = new Intent(mContext, GoodsListActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("keyword", datas);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}else if(type.equals("goods")){//商品详情
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, GoodsDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("goods_id", datas);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}else if(type.equals("url")){//网页
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, WebActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("url", datas);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}
			}
		});
    	}else{
    		v.setOnClickListener(null);
    	}
    }
}
