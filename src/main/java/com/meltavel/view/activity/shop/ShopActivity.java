/*
 * Shows one store's header and a paged, sortable grid of its goods, starting from a serialized
 * store record passed in the launching intent. onCreate reads that record, wires the views, then
 * fires two independent GET requests: one fills the store name and logo, the other appends a page
 * of goods to goods_list, which the grid adapter displays. The fields curpage, key and order hold
 * the current goods query. Pull-down refresh, pull-up paging and the sort tabs all change them and
 * call queryShopGoodsList, clearing the list first whenever they restart from page 1. The store
 * detail fetched here is handed on to ShopDetailActivity when the logo is tapped.
 */
package com.meltavel.view.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.entity.GoodsDetailEntity;
import com.entity.GoodsListEntity;
import com.entity.ShopDetailEntity;
import com.entity.ShopGoodsListEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.adapter.shop.ShopGoodsListAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_shop)
public class ShopActivity extends BaseActivity implements View.OnClickListener {

	// 返回
	@ViewInject(R.id.search_ImageView_back)
	private ImageView search_ImageView_back;

	// 店铺名字
	@ViewInject(R.id.shop_TextView_name)
	private TextView shop_TextView_name;

	// 收藏商家
	@ViewInject(R.id.shop_ImageView_collection_shop)
	private ImageView shop_ImageView_collection_shop;

	// 服务
	@ViewInject(R.id.shop_ImageView_services)
	private ImageView shop_ImageView_services;

	// 店铺图片
	@ViewInject(R.id.shop_ImageView_img)
	private ImageView shop_ImageView_img;

	// 综合
	@ViewInject(R.id.shop_LinearLayout_new)
	private LinearLayout shop_LinearLayout_new;

	@ViewInject(R.id.shop_RadioButton_new)
	private RadioButton shop_RadioButton_new;

	// 人气
	@ViewInject(R.id.shop_LinearLayout_people)
	private LinearLayout shop_LinearLayout_people;

	@ViewInject(R.id.shop_RadioButton_people)
	private RadioButton shop_RadioButton_people;

	@ViewInject(R.id.shop_ImageView_people)
	private ImageView shop_ImageView_people;

	// 销量
	@ViewInject(R.id.shop_LinearLayout_num)
	private LinearLayout shop_LinearLayout_num;

	@ViewInject(R.id.shop_RadioButton_num)
	private RadioButton shop_RadioButton_num;

	@ViewInject(R.id.shop_ImageView_num)
	private ImageView shop_ImageView_num;

	// 价格
	@ViewInject(R.id.shop_LinearLayout_price)
	private LinearLayout shop_LinearLayout_price;

	@ViewInject(R.id.shop_RadioButton_price)
	private RadioButton shop_RadioButton_price;

	@ViewInject(R.id.shop_ImageView_price)
	private ImageView shop_ImageView_price;

	// 商品列表
	@ViewInject(R.id.shop_PullToRefreshGridView_goodsList)
	private PullToRefreshGridView shop_PullToRefreshGridView_goodsList;

	// 搜索
	@ViewInject(R.id.btnSearch)
	private ImageButton btnSearch;

	// 搜索
	@ViewInject(R.id.txtSearchInput)
	private EditText txtSearchInput;

	// 分类
	@ViewInject(R.id.catalayout)
	private LinearLayout catalayout;

	// 店铺基本信息
	private GoodsDetailEntity.StoreInfo storeInfo;
	// 店铺信息实体
	private ShopDetailEntity mShopDetailEntity;

	// 当前页码
	private int curpage = 1;
	// 关键字 (1人气，2销量，3价格),默认为空(综合)
	private String key = "";
	// 排序 (1或2),默认为2
	private int order = 2;

	/**
	 * Built over the same goods_list instance, so clearing or appending to the list followed by
	 * notifyDataSetChanged is what refreshes the grid.
	 */
	private ShopGoodsListAdapter mShopGoodsListAdapter;

	// 商品列表
	private ArrayList<GoodsListEntity.GoodsListItem> goods_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The activity must be started with extras holding a "storeInfo" Serializable; getExtras()
		// returns null without any extras, and storeInfo is dereferenced for every request below.
		storeInfo = (GoodsDetailEntity.StoreInfo) getIntent().getExtras().getSerializable(
				"storeInfo");
		init();
		initListener();
		// The detail request and the first goods request run independently, so their callbacks may
		// arrive in either order.
		queryShopDetail(storeInfo.getStore_id());
		queryShopGoodsList(storeInfo.getStore_id(), curpage, key, order);
	}

	// 初始化数据
	private void init() {
		// Keeps mShopDetailEntity non-null until queryShopDetail replaces it with the parsed
		// response.
		mShopDetailEntity = new ShopDetailEntity();

		goods_list = new ArrayList<GoodsListEntity.GoodsListItem>();
		mShopGoodsListAdapter = new ShopGoodsListAdapter(this, goods_list);

		shop_ImageView_services.setOnClickListener(this);

		// BOTH enables the pull-down header and the pull-up footer, which onRefresh tells apart
		// below.
		shop_PullToRefreshGridView_goodsList.setMode(PullToRefreshBase.Mode.BOTH);
		shop_PullToRefreshGridView_goodsList
				.setAdapter(mShopGoodsListAdapter);
		shop_PullToRefreshGridView_goodsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (shop_PullToRefreshGridView_goodsList
								.isHeaderShown()) {
							// Pull-down restarts from page 1 and empties the list, so the response
							// replaces the grid instead of being appended to it.
							curpage = 1;
							goods_list.clear();
							queryShopGoodsList(storeInfo.getStore_id(),
									curpage, key, order);
						} else if (shop_PullToRefreshGridView_goodsList
								.isFooterShown()) {
							// Pull-up asks for the next page, which onSuccess appends; onFailure
							// steps curpage back if it fails.
							curpage = curpage + 1;
							queryShopGoodsList(storeInfo.getStore_id(),
									curpage, key, order);
						}
					}
				});

		shop_PullToRefreshGridView_goodsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent mIntent = new Intent();
						mIntent.setClass(ShopActivity.this,
								GoodsDetailActivity.class);
						Bundle mBundle = new Bundle();
						// position indexes goods_list directly, which holds because the adapter
						// was built over this same list.
						mBundle.putString("goods_id",
								goods_list.get(position).getGoods_id());
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});
	}

	// 设置监听
	private void initListener() {
		shop_LinearLayout_price.setOnClickListener(this);
		shop_LinearLayout_num.setOnClickListener(this);
		shop_LinearLayout_people.setOnClickListener(this);
		search_ImageView_back.setOnClickListener(this);
		shop_LinearLayout_new.setOnClickListener(this);
		shop_ImageView_collection_shop.setOnClickListener(this);
		shop_ImageView_img.setOnClickListener(this);
	}

	// 初始化店铺数据
	private void initDataShop() {
		// Called only after a successful detail response, so it reads the parsed object, not the
		// empty placeholder.
		shop_TextView_name.setText(mShopDetailEntity.getDatas()
				.getStore_name());
		CommonUtils.loadImage(ShopActivity.this, shop_ImageView_img,
				mShopDetailEntity.getDatas().getLogo_url());
	}

	/**
	 * 获取店铺信息
	 * 
	 * @param store_id
	 *            店铺id
	 */
	private void queryShopDetail(String store_id) {
		LoadingUtils.init(ShopActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("store_id", store_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop-service.example/mobile/index.php?act=shop&op=store_info", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						Gson gson = new Gson();
						mShopDetailEntity = gson.fromJson(responseInfo.result,
								ShopDetailEntity.class);
						initDataShop();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(ShopActivity.this,
								getString(R.string.goods_detail_tip), msg);
					}
				});
	}

	/**
	 * 获取店铺商品
	 * 
	 * @param store_id
	 *            店铺id
	 * @param curpage
	 *            当前页码
	 * @param key
	 *            关键字 (1人气，2销量，3价格),为空时不传
	 * @param order
	 *            排序 (1或2)
	 */
	private void queryShopGoodsList(String store_id, int curpage, String key,
			int order) {
		LoadingUtils.init(ShopActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("store_id", store_id);
		params.addQueryStringParameter("curpage", String.valueOf(curpage));
		// Page size is fixed at 8 items; curpage selects which block of 8 the server returns.
		params.addQueryStringParameter("page", "8");
		// An empty key means the combined ordering, so the parameter is left out entirely rather
		// than sent empty.
		if (!"".equals(key)) {
			params.addQueryStringParameter("key", key);
		}
		params.addQueryStringParameter("order", String.valueOf(order));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop-service.example/mobile/index.php?act=store&op=goods_list",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Ends the pull indicator whether the load came from a pull gesture or
						// from a sort tab.
						shop_PullToRefreshGridView_goodsList.onRefreshComplete();
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						Gson gson = new Gson();
						ShopGoodsListEntity mShopGoodsListEntity = gson
								.fromJson(responseInfo.result,
										ShopGoodsListEntity.class);
						// Always appends, so every caller that starts again at page 1 clears
						// goods_list before calling.
						goods_list.addAll(mShopGoodsListEntity.getDatas()
								.getGoods_list());
						mShopGoodsListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The rollback below uses the curpage parameter, not the field: a failed
						// pull-up for page 3 sets the field to 2, so the next pull-up asks for
						// page 3 again; a failed page-1 load sets it to 0, so the next pull-up
						// asks for page 1.
						shop_PullToRefreshGridView_goodsList.onRefreshComplete();
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						// 这一页没有取到，下次上拉再取这一页
						ShopActivity.this.curpage = curpage - 1;
						CommonUtils.showSimpleAlertDlalog(ShopActivity.this,
								getString(R.string.goods_detail_tip), msg);
					}
				});
	}

	/**
	 * 收藏店铺
	 * 
	 * @param store_id
	 *            店铺id
	 */
	private void collectShop(String store_id) {
		LoadingUtils.init(ShopActivity.this).startLoadingDialog();
		RequestParams params = new RequestParams();
		// Here "key" carries the member's auth token and "fid" the store id; this is unrelated to
		// the sort key field.
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("fid", store_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop-service.example/mobile/index.php?act=member_favorites&op=favoritesstore", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);

							// When "done" is present, true means the store was collected (confirm
							// and swap the icon) and false shows the server's "msg"; when it is
							// absent, the error text is read from datas.error.
							if (result.has("done")) {
								boolean done = result.optBoolean("done");
								if (done) {
									CommonUtils
											.showSimpleAlertDlalog(
													ShopActivity.this,
													getString(R.string.goods_detail_tip),
													getString(R.string.goods_detail_collection_shop_success));
									shop_ImageView_collection_shop
											.setImageResource(R.drawable.icon_collectionshop_cancle);
								} else {
									CommonUtils
											.showSimpleAlertDlalog(
													ShopActivity.this,
													getString(R.string.goods_detail_tip),
													result.getString("msg"));
								}
							} else {
								JSONObject datas = result
										.optJSONObject("datas");
								CommonUtils.showSimpleAlertDlalog(
										ShopActivity.this,
										getString(R.string.goods_detail_tip),
										datas.getString("error"));
							}
						} catch (JSONException e) {
							// A malformed body is only printed; the loading dialog is already
							// closed and no message is shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(ShopActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(ShopActivity.this,
								getString(R.string.goods_detail_tip), msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_ImageView_back:
			finish();
			break;
		// Passes whatever mShopDetailEntity holds now, which is still the empty placeholder if the
		// detail request has not succeeded.
		case R.id.shop_ImageView_img:
			Intent mIntent = new Intent();
			mIntent.setClass(ShopActivity.this, ShopDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("shopDetail", mShopDetailEntity);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			break;
		case R.id.shop_ImageView_collection_shop:
			collectShop(storeInfo.getStore_id());
			break;
		case R.id.shop_ImageView_services:
			Intent intentRoster = new Intent();
			intentRoster.setClass(this, NotOpenFunctionActivity.class);
			startActivity(intentRoster);
			break;
		// Clears the sort key but keeps the current order value, then reloads from page 1.
		case R.id.shop_LinearLayout_new:// 综合
			key = "";
			curpage = 1;
			goods_list.clear();
			queryShopGoodsList(storeInfo.getStore_id(), curpage, key, order);
			shop_RadioButton_new.setChecked(true);
			break;
		case R.id.shop_LinearLayout_price:// 价格
			doUpdate("3");
			shop_RadioButton_price.setChecked(true);
			// Reads order after doUpdate has changed it: 1 shows the low-to-top arrow, 2 the
			// top-to-low arrow.
			if (order == 1) {
				shop_ImageView_price.setImageResource(R.drawable.icon_low_top);
			} else {
				shop_ImageView_price.setImageResource(R.drawable.icon_top_low);
			}
			break;
		case R.id.shop_LinearLayout_num:// 销量
			doUpdate("2");
			shop_RadioButton_num.setChecked(true);
			if (order == 1) {
				shop_ImageView_num.setImageResource(R.drawable.icon_low_top);
			} else {
				shop_ImageView_num.setImageResource(R.drawable.icon_top_low);
			}
			break;
		case R.id.shop_LinearLayout_people:// 人气
			doUpdate("1");
			shop_RadioButton_people.setChecked(true);
			if (order == 1) {
				shop_ImageView_people.setImageResource(R.drawable.icon_low_top);
			} else {
				shop_ImageView_people.setImageResource(R.drawable.icon_top_low);
			}
			break;
		default:
			break;
		}
	}

	// 判断获取什么 数据
	private void doUpdate(String type) {
		// Tapping the active tab again flips order between 1 and 2; switching tabs takes the new
		// key and resets order to 2. Example: from combined, price sets key "3" with order 2, and
		// a second tap on price sets order 1.
		if (key.equals(type)) {
			if (order == 1) {
				order = 2;
			} else {
				order = 1;
			}
		} else {
			order = 2;
			key = type;
		}
		// Any sort change restarts paging and empties the grid before reloading.
		curpage = 1;
		goods_list.clear();
		queryShopGoodsList(storeInfo.getStore_id(), curpage, key, order);
	}

	/**
	 * 发送消息
	 * 
	 * @param You
	 *            发送给对方的账号
	 * @param I
	 *            自己的账号(你发给别人的时候就是你的账号但是你接受别人的时候就是别人的账号密码)
	 * @param msg
	 *            消息
	 */
	private void sendMessage(String You, String I, String msg) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The payload is sender, recipient, text, the constant "10" and a timestamp, joined with
		// "卍" as the separator.
		String message = I + "卍" + You + "卍" + msg + "卍" + "10" + "卍"
				+ sd.format(new Date());
		try {
			ChatManager chatmanager = com.meltavel.Application.xmppConnection
					.getChatManager();
			// The chat is addressed to the recipient name plus "@" plus the shared connection's
			// service name, with no message listener.
			Chat chat = chatmanager.createChat(You + "@"
					+ com.meltavel.Application.xmppConnection.getServiceName(),
					null);
			if (chat != null) {
				chat.sendMessage(message);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			Looper.prepare();
			Looper.loop();
		}
	}
}
