/*
 * Shows a user's order list as one of two tabbed fragments, goods orders and recharge orders,
 * sharing one content frame. onCreate reads the optional "stateCode" extra to pick the title and
 * decide whether the tab bar shows, then fetches any fragments the fragment manager already holds,
 * wires the clicks and opens the goods tab. Each tab press recolors the chosen tab label and runs
 * showFragment. That method hides every known fragment, then either shows the chosen one or
 * creates it once with an "order_state" argument derived from stateCode. Fragments are kept after
 * creation, so switching tabs hides and shows them rather than rebuilding them.
 */
package com.meltavel.view.activity.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseFragmentActivity;
import com.meltavel.view.R;
import com.meltavel.view.fragment.order.GoodsOrderListFragment;
import com.meltavel.view.fragment.order.RechargeOrderListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 订单列表
 */
@ContentView(R.layout.activity_order_list)
public class OrderListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Stays 0 when no extra is given; 10, 30 and 50 each pick a title in init, and the value is
	 * passed on to the fragments as their "order_state" filter.
	 */
	private int stateCode = 0;

	/**
	 * Tab label currently painted as selected; null until the first changeColor call.
	 */
	private TextView aboveTxt;
	
	@ViewInject(R.id.oder_goodsOder_num)
	private TextView oder_goodsOder_num;
	@ViewInject(R.id.oder_freeOder_num)
	private TextView oder_freeOder_num;
	@ViewInject(R.id.order_list_FrameLayout_content)
	private FrameLayout order_list_FrameLayout_content;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.order_index_LinearLayout_title)
	private LinearLayout order_index_LinearLayout_title;
	@ViewInject(R.id.order_index_LinearLayout_goodsOrder)
	private LinearLayout order_index_LinearLayout_goodsOrder;
	@ViewInject(R.id.order_index_LinearLayout_freeOder)
	private LinearLayout order_index_LinearLayout_freeOder;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.order_index_View_line)
	private View order_index_View_line;
	
	/**
	 * Set by init to true only when the intent carries no extras at all.
	 */
	public static boolean isAll = true;
	
	private FragmentManager fragmentManaget;
	
	private GoodsOrderListFragment mGoodsOrderListFragment;
	private RechargeOrderListFragment mRechargeOrderListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before init, which uses the injected views; initView must run before
		// showFragment, which needs fragmentManaget.
		ViewUtils.inject(this);
		init();
		initView();
		initListener();
		// Marks the goods tab as selected to match the fragment shown on the next line.
		changeColor(oder_goodsOder_num);
		showFragment(order_index_LinearLayout_goodsOrder);
	}

	private void init() {
		Bundle mBundle = getIntent().getExtras();
		isAll = mBundle == null;
		if (mBundle != null) {
			// getInt returns 0 when the key is absent, so extras without "stateCode" behave like
			// the all-orders case for the title and the tabs.
			stateCode = mBundle.getInt("stateCode");
		}
		// The tab bar is visible only for 0 and 10; for 30 or 50 it is gone, so the recharge tab
		// cannot be pressed and only the goods list is reachable.
		if (stateCode == 0 || stateCode == 10) {
			order_index_LinearLayout_title.setVisibility(View.VISIBLE);
		} else {
			order_index_LinearLayout_title.setVisibility(View.GONE);
		}
		switch (stateCode) {
		case 0:// 全部订单
			title_TextView_title.setText(R.string.account_my_order);
			break;
		case 10:// 未付款
			title_TextView_title.setText(R.string.account_to_be_paid);
			break;
		case 30:// 已发货
			title_TextView_title.setText(R.string.account_to_be_received);
			break;
		case 50:// 已结束
			title_TextView_title.setText(R.string.account_to_be_evaluated);
			break;
		// Any other code leaves the title as the layout defines it, while the code is still passed
		// to the goods fragment.
		default:
			break;
		}
	}

	private void initView() {
		fragmentManaget = getSupportFragmentManager();
		// Looking up the same tags that showFragment uses in its add calls lets fragments the
		// manager already holds be reused instead of being added a second time into the frame.
		mGoodsOrderListFragment = (GoodsOrderListFragment) fragmentManaget.findFragmentByTag("goods");
		mRechargeOrderListFragment = (RechargeOrderListFragment) fragmentManaget.findFragmentByTag("recharge");
	}
	
	/**
	 * 显示某个fragment
	 * 
	 * @param v
	 */
	private void showFragment(View v) {
		FragmentTransaction transaction = fragmentManaget.beginTransaction();
		// Hiding everything first keeps only one fragment visible in the shared frame.
		hideFragments(transaction);
		switch (v.getId()) {
		case R.id.order_index_LinearLayout_goodsOrder:
			if (mGoodsOrderListFragment == null) {
				mGoodsOrderListFragment = new GoodsOrderListFragment();
				Bundle mBundle = new Bundle();
				// 0 becomes an empty "order_state"; any other code is passed as its decimal text,
				// for example 30 becomes "30".
				if(stateCode==0){
					mBundle.putString("order_state","");
				}else {
					mBundle.putString("order_state",stateCode+"");
				}
				mGoodsOrderListFragment.setArguments(mBundle);
				transaction.add(R.id.order_list_FrameLayout_content,mGoodsOrderListFragment,"goods");
			} else {
				transaction.show(mGoodsOrderListFragment);
			}
			break;
		case R.id.order_index_LinearLayout_freeOder:
			if (mRechargeOrderListFragment == null) {
				mRechargeOrderListFragment = new RechargeOrderListFragment();
				Bundle mBundle = new Bundle();
				// Only 0 and 10 are mapped for recharge orders: 0 gives "" and 10 gives "-4", and
				// any other code leaves the bundle without "order_state".
				if(stateCode==0){
					mBundle.putString("order_state","");
				}else if(stateCode==10){
					mBundle.putString("order_state","-4");
				}
				mRechargeOrderListFragment.setArguments(mBundle);
				transaction.add(R.id.order_list_FrameLayout_content,mRechargeOrderListFragment,"recharge");
			} else {
				transaction.show(mRechargeOrderListFragment);
			}
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 隐藏所有fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mGoodsOrderListFragment != null) {
			transaction.hide(mGoodsOrderListFragment);
		}
		if (mRechargeOrderListFragment != null) {
			transaction.hide(mRechargeOrderListFragment);
		}
	}

	private void initListener() {
		order_index_LinearLayout_goodsOrder.setOnClickListener(this);
		order_index_LinearLayout_freeOder.setOnClickListener(this);
		title_ImageButton_btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.order_index_LinearLayout_goodsOrder:
			changeColor(oder_goodsOder_num);
			showFragment(v);
			break;
		case R.id.order_index_LinearLayout_freeOder:
			changeColor(oder_freeOder_num);
			showFragment(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the previous label to borderColor and paints the new one red_button; pressing the
	 * same tab again just repaints the same label red.
	 */
	private void changeColor(TextView txt) {
		if (aboveTxt == null) {
			aboveTxt = txt;
			aboveTxt.setTextColor(getResources().getColor(R.color.red_button));
		} else {
			aboveTxt.setTextColor(getResources().getColor(R.color.borderColor));
			aboveTxt = txt;
			aboveTxt.setTextColor(getResources().getColor(R.color.red_button));
		}
	}

}
