/*
 * Shows the goods being ordered in a pull-to-refresh list. onCreate reads the serializable entity
 * passed under goodsList, hands its goods list to OrderGoodsListAdapter, sets the title and makes
 * the back button finish the screen.
 */
package com.meltavel.view.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.OrderConfirmGoodsListEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.OrderGoodsListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_orderconfirm_goodslist)
public class OrderConfirmGoodsListActivity extends BaseActivity {

	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;

	@ViewInject(R.id.pullToRefreshListView)
	private PullToRefreshListView pullToRefreshListView;

	private OrderConfirmGoodsListEntity mOrderConfirmGoodsListEntity;

	private OrderGoodsListAdapter mOrderGoodsListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The caller must supply this extra under exactly this key, because getGoodsList is called
		// on the entity directly.
		mOrderConfirmGoodsListEntity = (OrderConfirmGoodsListEntity) getIntent()
				.getExtras().getSerializable("goodsList");
		mOrderGoodsListAdapter = new OrderGoodsListAdapter(this,
				mOrderConfirmGoodsListEntity.getGoodsList());
		// No refresh listener is set, so the list only shows the goods that were passed in.
		pullToRefreshListView.setAdapter(mOrderGoodsListAdapter);

		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderConfirmGoodsListActivity.this.finish();
			}
		});
		title_TextView_title.setText(R.string.orderConfirm_goodsList_list);
	}
}
