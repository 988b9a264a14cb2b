/*
 * Shows a paged, sortable list of goods, filtered either by a category id or by a search keyword
 * taken from the launching intent. Every load goes through queryGoodsList, which sends the current
 * sort column (key), direction (order), page number (curpage), gc_id and keyword as a GET request
 * and appends the parsed goods to goods_list, the list the adapter displays. The fields key,
 * order, curpage, gc_id and keyword are shared by the pull-to-refresh listener, onClick and
 * doUpdate. Any path that restarts from page one sets curpage to 1 and clears goods_list before
 * querying, because results are only ever appended.
 */
package com.meltavel.view.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.entity.GoodsListEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.goods.GoodsListAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.LoadingUtils;

import java.util.ArrayList;

/**
 * 商品列表页面 
 */
@ContentView(R.layout.activity_goods_list)
public class GoodsListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 价格排序
	 */
	@ViewInject(R.id.rbPriceSort2) private RadioButton rbPriceSort2;
	@ViewInject(R.id.rbViewsSort2) private RadioButton rbViewsSort2;
	@ViewInject(R.id.rbSalesSort2)private RadioButton rbSalesSort2;
	@ViewInject(R.id.rbAddTimeSort2) private RadioButton rbAddTimeSort2;
	
	@ViewInject(R.id.title_TextView_title)private TextView title_TextView_title;
	
	@ViewInject(R.id.title_ImageButton_btnBack)private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.lvGoods) private PullToRefreshListView lvGoods;
	
	@ViewInject(R.id.goods_list_EditText_txtSearch) private EditText goods_list_EditText_txtSearch;
	@ViewInject(R.id.goods_list_ImageButton_bntSearch) private ImageButton goods_list_ImageButton_bntSearch;
	
	
	/**
	 * 排序的layout
	 */
	@ViewInject(R.id.goods_List_List_LinearLayout_new) private LinearLayout goods_List_List_LinearLayout_new;
	@ViewInject(R.id.goods_List_LinearLayout_price) private LinearLayout goods_List_LinearLayout_price;
	@ViewInject(R.id.goods_List_LinearLayout_num) private LinearLayout goods_List_LinearLayout_num;
	@ViewInject(R.id.goods_List_LinearLayout_people) private LinearLayout goods_List_LinearLayout_people;
	
	@ViewInject(R.id.goods_List_ImageView_price) private ImageView goods_List_ImageView_price;
	@ViewInject(R.id.goods_List_ImageView_num) private ImageView goods_List_ImageView_num;
	@ViewInject(R.id.goods_List_ImageView_people) private ImageView goods_List_ImageView_people;
	
	private GoodsListAdapter mGoodsListAdapter;
	
	/**
	 * Backing list shared with mGoodsListAdapter; the adapter shows whatever is in it after
	 * notifyDataSetChanged.
	 */
	private ArrayList<GoodsListEntity.GoodsListItem> goods_list;
	
	private String gc_id="";
	private String keyword="";
	
	/**
	 * Sort column sent as key: empty for the default order, or "3", "1" or "2" as chosen by
	 * doUpdate for the price, num and people layouts.
	 */
	private String key=""; //排序方式
	/**
	 * Holds the page number of the most recent request; pull-up increments it before querying, and
	 * onFailure rolls it back.
	 */
	private int curpage=1;//当前页码
	/**
	 * Direction sent as order; doUpdate toggles it between "2" and "1", and a newly chosen sort
	 * column always starts at "2".
	 */
	private String order="2";//升降序
	
	private String typeId = "";//分类装载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// Extras are required here; if both gc_id and keyword are present only gc_id is used, and
		// with neither the first query is sent with both filters empty.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle.containsKey("gc_id")) {
			gc_id = mBundle.getString("gc_id");
			typeId = gc_id;
		} else if(mBundle.containsKey("keyword")){
			keyword = mBundle.getString("keyword");
		}
		
		initView();
		initListener();
		
		queryGoodsList(key, order, curpage, gc_id, keyword);
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		title_TextView_title.setText(R.string.goods_list_goodsList);
		goods_list = new ArrayList<GoodsListEntity.GoodsListItem>();
		mGoodsListAdapter = new GoodsListAdapter(this, goods_list);
		lvGoods.setAdapter(mGoodsListAdapter);
	}

	/**
	 * 初始化Listener
	 */
	private void initListener() {
		goods_list_ImageButton_bntSearch.setOnClickListener(this);
		
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent mIntent = new Intent();
				mIntent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
				Bundle mBundle = new Bundle();
				// The refreshable list counts its header row in position, so subtracting one maps
				// the tapped row onto goods_list.
				mBundle.putString("goods_id", goods_list.get(position-1).getGoods_id());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		
		
		// BOTH enables pull-down (reload from page one) and pull-up (load the next page),
		// distinguished below by which indicator is showing.
		lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		
		lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
				// Header shown means a pull-down, so the list restarts at page one; otherwise it
				// is a pull-up and the next page is appended to what is already shown.
				if (lvGoods.isHeaderShown()) {
					curpage = 1;
					goods_list.clear();
					queryGoodsList(key, order, curpage, gc_id, keyword);
					
				} else {
					curpage++;
					queryGoodsList(key, order, curpage, gc_id, keyword);
				}
				
				
			}
		});
		
		title_ImageButton_btnBack.setOnClickListener(this);
		goods_List_List_LinearLayout_new.setOnClickListener(this);
		goods_List_LinearLayout_price.setOnClickListener(this);
		goods_List_LinearLayout_num.setOnClickListener(this);
		goods_List_LinearLayout_people.setOnClickListener(this);
		
	}
	
	/**
	 * 查询商品列表
	 * @param key
	 * @param order
	 * @param curpage
	 * @param gc_id
	 * @param keyword
	 */
	private void queryGoodsList(String key, String order, int curpage, String gc_id, String keyword) {
		//请求网络数据
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("order", order);
		// page is fixed at 15 for every request, while curpage carries the page number.
		params.addQueryStringParameter("page", "15");
		params.addQueryStringParameter("curpage", curpage+"");
		params.addQueryStringParameter("gc_id", gc_id);
		params.addQueryStringParameter("keyword", keyword);
		
		http.send(HttpRequest.HttpMethod.GET, "https://www.store.example/mobile/index.php?act=goods&op=goods_list", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Ends the pull indicator on both success and failure so the list can be pulled
				// again.
				lvGoods.onRefreshComplete();
				LoadingUtils.init(GoodsListActivity.this).stopLoadingDialog();
				Gson gson = new Gson();
				GoodsListEntity datas = gson.fromJson(responseInfo.result, GoodsListEntity.class);
				// Appends rather than replaces, so pages accumulate; callers clear goods_list when
				// they need a fresh list.
				goods_list.addAll(datas.getDatas().getGoods_list());
				mGoodsListAdapter.notifyDataSetChanged();
				LoadingUtils.init(GoodsListActivity.this).stopLoadingDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				lvGoods.onRefreshComplete();
				LoadingUtils.init(GoodsListActivity.this).stopLoadingDialog();
				// 这一页没有取到，下次上拉再取这一页
				GoodsListActivity.this.curpage = curpage - 1;
			}
		});
		
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			this.finish();
			break;
		case R.id.goods_list_ImageButton_bntSearch:
		// A blank or whitespace-only search is ignored and leaves the current list untouched.
		if(!"".equals(goods_list_EditText_txtSearch.getText().toString().trim()))	{
			// A keyword search sends an empty gc_id, dropping any category filter the screen was
			// opened with.
			gc_id = "";
			curpage = 1;
			goods_list.clear();
			keyword = goods_list_EditText_txtSearch.getText().toString().trim();
			queryGoodsList(key, order, curpage, gc_id, keyword);
	
		}
			
			break;
		// Returns to the default ordering: empty key, order "2", page one.
		case R.id.goods_List_List_LinearLayout_new:
			curpage = 1;
			order ="2";
			key="";
			goods_list.clear();
			queryGoodsList(key, order, curpage, gc_id, keyword);
			rbPriceSort2.setChecked(true);
			break;
		case R.id.goods_List_LinearLayout_price:
			doUpdate("3", goods_List_ImageView_price, rbSalesSort2);
			break;
		case R.id.goods_List_LinearLayout_num:
		    doUpdate("1", goods_List_ImageView_num, rbViewsSort2);
			break;
		case R.id.goods_List_LinearLayout_people:
			doUpdate("2", goods_List_ImageView_people, rbAddTimeSort2);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 刷新界面的动作
	 * @param type 类型
	 * @param img  排序箭头图片
	 * @param rb radio
	 */
	private void doUpdate(String type, ImageView img, RadioButton rb) {
		
		// Tapping the active column flips the direction: first tap on price sets key "3", order
		// "2"; a second tap gives "1" with the low-to-high arrow; a third gives "2" again.
		// Switching to a different column always starts at "2".
		if(key.equals(type)){
			if (order.equals("2")) {
				order ="1";
				img.setImageResource(R.drawable.icon_low_top);
			} else {
				order ="2";
				img.setImageResource(R.drawable.icon_top_low);
			}
		} else {
			order ="2";
			img.setImageResource(R.drawable.icon_top_low);
		}
		rb.setChecked(true);
		// key is updated only after the comparison above, so the check sees the previously active
		// column.
		key=type;
		curpage = 1;
		goods_list.clear();
		queryGoodsList(key, order, curpage, gc_id, keyword);
	}
}
