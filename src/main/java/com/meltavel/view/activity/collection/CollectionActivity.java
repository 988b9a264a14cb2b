/*
 * Shows the shop collection list and the goods collection list in one container, switched by two
 * tab layouts. onCreate injects the views and reads the required "type" extra. It then wires the
 * listeners and simulates a tab click, so one fragment is visible from the start. Each tab click
 * goes through showFragment, which hides whichever fragments already exist and then either adds
 * the chosen one on first use or shows it again. Each fragment is therefore created at most once
 * and stays alive while hidden, and the selected tab's label is tinted red_button while the other
 * uses borderColor.
 */
package com.meltavel.view.activity.collection;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseFragmentActivity;
import com.meltavel.view.R;
import com.meltavel.view.fragment.collection.GoodsCollectionFragment;
import com.meltavel.view.fragment.collection.ShopCollectionFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 收藏
 * 
 */
@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	// Fragment 管理 类
	private FragmentManager fragmentManaget;

	/**
	 * fragment 对象
	 */
	// 商品收藏 Fragment
	private GoodsCollectionFragment mGoodsCollectionFragment;

	// 店铺收藏 Fragment
	private ShopCollectionFragment mShopCollectionFragment;

	/**
	 * 标题中的 View
	 */
	// 标题中的 返回按钮
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	// 标题
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	// 店铺收藏按钮
	@ViewInject(R.id.order_index_LinearLayout_goodsOrder)
	private LinearLayout order_index_LinearLayout_goodsOrder;
	// 商品收藏按钮
	@ViewInject(R.id.order_index_LinearLayout_freeOder)
	private LinearLayout order_index_LinearLayout_freeOder;
	// 店铺收藏文字显示
	@ViewInject(R.id.oder_goodsOder_num)
	private TextView oder_goodsOder_num;
	// 商品收藏文字显示
	@ViewInject(R.id.oder_freeOder_num)
	private TextView oder_freeOder_num;

	/**
	 * Holds the "type" intent extra: "shop" opens the shop list first, and any other value opens
	 * the goods list.
	 */
	private String type;
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sellara.base.activity.BaseFragmentActivity#onCreate(android.os
	 * .Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// getExtras() and the "type" string are used without checks, so every caller must pass a
		// "type" extra.
		type=getIntent().getExtras().getString("type");
		// 界面显示
		init();
		// 加载监听
		initListener();
		// The first tab is chosen by calling onClick directly, which also sets the label colors;
		// this must come after init(), because showFragment needs fragmentManaget. Example: type
		// "shop" routes to order_index_LinearLayout_goodsOrder, which shows
		// ShopCollectionFragment.
		if(type.equals("shop")){
			onClick(order_index_LinearLayout_goodsOrder);
		}else{
			onClick(order_index_LinearLayout_freeOder);
		}
		

	}

	/**
	 * 界面显示
	 */
	private void init() {
		// 设置标题
		title_TextView_title.setText(R.string.collection_title);
		// This is the only place fragmentManaget is assigned, and showFragment needs it before the
		// first tab click.
		fragmentManaget = getSupportFragmentManager();
	}

	/**
	 * 加载监听
	 */
	private void initListener() {
		// 店铺收藏按钮
		order_index_LinearLayout_goodsOrder.setOnClickListener(this);
		// 商品收藏按钮
		order_index_LinearLayout_freeOder.setOnClickListener(this);
		// 标题中的 返回按钮
		title_ImageButton_btnBack.setOnClickListener(this);
	}

	/**
	 * 显示页面
	 * 
	 * @param view
	 */
	private void showFragment(View view) {
		// 开始管理fragment事务
		FragmentTransaction transaction = fragmentManaget.beginTransaction();
		// 先把所有fragment都隐藏
		hideFragments(transaction);
		// 再根据点击的按钮显示不同的fragment
		switch (view.getId()) {
		// Despite its goodsOrder id, this tab owns the shop fragment. The first selection adds it
		// to collection_FrameLayout_content, and later selections only show the instance that
		// hideFragments hid.
		case R.id.order_index_LinearLayout_goodsOrder:
			if (mShopCollectionFragment == null) {
				mShopCollectionFragment = new ShopCollectionFragment();
				transaction.add(R.id.collection_FrameLayout_content, mShopCollectionFragment);
			} else {
				transaction.show(mShopCollectionFragment);
			}
			break;
		// The freeOder tab owns the goods fragment and follows the same pattern: add it once, then
		// only show it.
		case R.id.order_index_LinearLayout_freeOder:
			if (mGoodsCollectionFragment == null) {

				mGoodsCollectionFragment = new GoodsCollectionFragment();
				transaction.add(R.id.collection_FrameLayout_content, mGoodsCollectionFragment);
			} else {
				transaction.show(mGoodsCollectionFragment);
			}
			break;

		default:
			break;
		}
		// 提交事务
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Hiding every existing fragment before the chosen one is added or shown leaves exactly
		// one visible; the null checks skip fragments that have not been created yet.
		if (mGoodsCollectionFragment != null) {
			transaction.hide(mGoodsCollectionFragment);
		}
		if (mShopCollectionFragment != null) {
			transaction.hide(mShopCollectionFragment);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 标题中的 返回按钮
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		// 店铺收藏按钮
		case R.id.order_index_LinearLayout_goodsOrder:
			showFragment(order_index_LinearLayout_goodsOrder);
			// The color resources are read as text and parsed, so they must resolve to a string
			// Color.parseColor accepts; the shop label turns red_button and the goods label turns
			// borderColor.
			oder_goodsOder_num.setTextColor(Color.parseColor(getString(R.color.red_button)));
			oder_freeOder_num.setTextColor(Color.parseColor(getString(R.color.borderColor)));
			break;

		// 商品收藏 的点击事件
		case R.id.order_index_LinearLayout_freeOder:
			// Mirrors the shop branch: the goods list is shown, and the freeOder label is
			// highlighted while the other is dimmed.
			showFragment(order_index_LinearLayout_freeOder);
			oder_freeOder_num
					.setTextColor(Color.parseColor(getString(R.color.red_button)));
			oder_goodsOder_num.setTextColor(Color
					.parseColor(getString(R.color.borderColor)));
			break;

		default:
			break;
		}

	}

}
