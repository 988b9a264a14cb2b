/*
 * Shows the signed-in member's goods browsing history in a list and opens the goods detail screen
 * when an item is tapped. onCreate sends a GET request for the history, then initListener creates
 * the backing list and adapter that the request's callbacks use. On success the list is cleared,
 * refilled from the parsed response, and the adapter is notified. On failure an alert shows the
 * error message. The loading dialog is started before the request and stopped in both callbacks.
 */
package com.meltavel.view.activity.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.TourRecodeEntity;
import com.google.gson.Gson;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.adapter.TourRecordAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

/**
 * 浏览记录
 * 
 */
@ContentView(R.layout.activity_tour_record)
public class TourRecordActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tour_record_gridView)
	private ListView tour_record_gridView;

	/**
	 * 标题中的 View
	 */
	// 标题中的 返回按钮
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	// 标题
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	// 浏览历史适配器
	private TourRecordAdapter mTourRecordAdapter;

	// 浏览历史
	private ArrayList<TourRecodeEntity.BrowseDetailEntity> browselist;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sellara.base.activity.BaseActivity#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The request is sent before initListener creates browselist and mTourRecordAdapter, which
		// its callbacks use, so this order relies on the response arriving after onCreate has
		// finished.
		queryGoodsBrowse();
		initListener();
	}

	/**
	 * 初始化界面监听
	 */
	private void initListener() {
		// browselist is the adapter's own data source; it is later cleared and refilled in place
		// rather than replaced, so the adapter always sees the current items.
		browselist = new ArrayList<TourRecodeEntity.BrowseDetailEntity>();
		mTourRecordAdapter = new TourRecordAdapter(this, browselist);
		tour_record_gridView.setAdapter(mTourRecordAdapter);
		// 设置标题
		title_TextView_title.setText(R.string.tour_recode_title);

		// 标题中的 返回按钮
		title_ImageButton_btnBack.setOnClickListener(this);

		// 列表 的item 监听事件
		tour_record_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 跳转到商品详情页面
				Intent mIntent = new Intent();
				mIntent.setClass(TourRecordActivity.this,
						GoodsDetailActivity.class);
				Bundle mBundle = new Bundle();
				// position indexes browselist directly because the adapter is built on that same
				// list; the goods id is passed to GoodsDetailActivity under "goods_id".
				mBundle.putString("goods_id", browselist.get(position)
						.getGoods_id());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 获取浏览历史记录
	 */
	private void queryGoodsBrowse() {
		// 开始加载动画
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		// The member's auth token is sent as the "key" query parameter to identify whose history
		// is returned.
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());

		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes every visit fetch fresh history instead of reusing an earlier
		// response.
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.mall.example/mobile/index.php?act=member_goodsbrowse&op=list", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 关闭加载动画
						LoadingUtils.init(TourRecordActivity.this)
								.stopLoadingDialog();

						// 将网络请求到的数据解析赋值给分组列表集合
						Gson gson = new Gson();
						TourRecodeEntity mTourRecodeEntity = gson.fromJson(
								responseInfo.result, TourRecodeEntity.class);

						// 清理数据
						browselist.clear();
						// A null browselist in the response leaves the list empty after clear(),
						// so the screen shows no items.
						if (mTourRecodeEntity.getDatas().getBrowselist() != null) {
							// 将数据赋值给集合
							browselist.addAll(mTourRecodeEntity.getDatas()
									.getBrowselist());
						}
						mTourRecordAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 关闭动画
						LoadingUtils.init(TourRecordActivity.this)
								.stopLoadingDialog();
						// The message from the HTTP layer is shown unchanged in a tip alert.
						CommonUtils.showSimpleAlertDlalog(
								TourRecordActivity.this,
								getString(R.string.app_tip), msg);
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button closes this screen and returns to the previous one.
		case R.id.title_ImageButton_btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
