/*
 * Loads a goods special topic identified by the specialId extra and shows three banner images, a
 * title, a goods grid and a background colour. query fetches the topic as a JSON array whose
 * entries are read by fixed position: entries 0 to 2 give the images, 3 the goods items, 4 the
 * title and 5 the colour. Parsed values go into fields and list, and initData then pushes them
 * into the views and the adapter. initView must run before query because the response fills list,
 * which the adapter already holds.
 */
package com.meltavel.view.activity.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HomeDataEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.goods.GoodsSpecialAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.ReheightGridView;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品专题页
 */
@ContentView(R.layout.activity_goods_special)
public class GoodsSpecialActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title_TextView_title)private TextView title_TextView_title;
	
	@ViewInject(R.id.goods_special_ReheightGridView_goods)private ReheightGridView goods_special_ReheightGridView_goods;
	@ViewInject(R.id.title_ImageButton_btnBack)private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.goods_special_ImageView_imgOne) private ImageView goods_special_ImageView_imgOne;
	@ViewInject(R.id.goods_special_ImageView_imgThree) private ImageView goods_special_ImageView_imgThree;
	@ViewInject(R.id.goods_special_ImageView_imgTwo) private ImageView goods_special_ImageView_imgTwo;
	
	//图片地址
	private String imgUrlOne="";
	private String imgUrlTwo = "";
	private String imgUrlThree  ="";
	
	//标题 专题ID
	private String title ="";
	/**
	 * Required extra; it is sent unchanged as special_id in the request.
	 */
	private String specialId;
	//背景色
	private String themColor="";
	
	private ArrayList<HomeDataEntity.GoodsDetail> list;
	private GoodsSpecialAdapter mSpecialAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Bundle mBundle = getIntent().getExtras();
		specialId = mBundle.getString("specialId");
		
		initView();
		query(specialId);
	}

	private void initView() {
		title_ImageButton_btnBack.setOnClickListener(this);
		goods_special_ImageView_imgOne.setOnClickListener(this);
		getParams(goods_special_ImageView_imgOne);
		getParams(goods_special_ImageView_imgTwo);
		getParams(goods_special_ImageView_imgThree);
	    list = new ArrayList<HomeDataEntity.GoodsDetail>();
	    // The adapter holds list itself, so filling list and calling notifyDataSetChanged is
	    // enough to refresh the grid.
	    mSpecialAdapter = new GoodsSpecialAdapter(this, list);
	    goods_special_ReheightGridView_goods.setAdapter(mSpecialAdapter);
	    
	    goods_special_ReheightGridView_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent mIntent = new Intent();
				mIntent.setClass(GoodsSpecialActivity.this, GoodsDetailActivity.class);
				Bundle mBundle = new Bundle();
				// Unlike a pull-to-refresh list this grid has no header row, so position indexes
				// list directly.
				mBundle.putString("goods_id", list.get(position).getGoods_id());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 填值
	 */
	private void initData() {
		CommonUtils.loadImage(this, goods_special_ImageView_imgOne, imgUrlOne);
		CommonUtils.loadImage(this, goods_special_ImageView_imgTwo, imgUrlTwo);
		CommonUtils.loadImage(this, goods_special_ImageView_imgThree, imgUrlThree);
		title_TextView_title.setText(title);
		
		// A value such as "255,240,200" splits into three parts and becomes Color.rgb(255, 240,
		// 200); fewer than three parts or non-numeric text makes this line throw.
		String[] color = themColor.split(",");
		goods_special_ReheightGridView_goods.setBackgroundColor(Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));;
	    // The adapter also receives the raw colour string, so the grid items and the grid
	    // background come from the same value.
	    mSpecialAdapter.setColor(themColor);
	
	    mSpecialAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 给图片根据宽度设置高度
	 */
	@SuppressWarnings("deprecation")
	private void getParams(ImageView img) {
		// Width in pixels from the default display, read through the older API hence the
		// suppressed deprecation warning.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
		ViewGroup.LayoutParams lp =img.getLayoutParams();
		lp.width = screenWidth;
		// Each image spans the full screen width and takes its height from the content, with the
		// height capped at five times the width (for example 1080 px wide allows up to 5400 px).
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		img.setLayoutParams(lp);
		img.setMaxWidth(screenWidth);
		img.setMaxHeight(screenWidth*5);
	}
	/**
	 * 数据加载
	 * @param specialId  专题ID
	 */
	private void query(String specialId) {
		//请求网络数据
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("special_id", specialId);
		params.addQueryStringParameter("type", "json");
		
		HttpUtils http = new HttpUtils();
		String url = "https://www.store.example/mobile/index.php?act=index&op=special";
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(GoodsSpecialActivity.this).stopLoadingDialog();
				try {
					// Cleared first so a repeated response does not duplicate goods; if parsing
					// then fails, list may keep only the items added before the exception.
					list.clear();
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Entries are taken by index, so a response with fewer than six entries or a
					// different order raises JSONException and stops at that point.
					JSONArray jsonArray =jsonObject.getJSONArray("datas");
					imgUrlOne = jsonArray.getJSONObject(0).getJSONObject("home1").getString("image");//第一张图片
					imgUrlTwo = jsonArray.getJSONObject(1).getJSONObject("home1").getString("image");//第二张图片
					imgUrlThree = jsonArray.getJSONObject(2).getJSONObject("home1").getString("image");//第三张图片
					title = jsonArray.getJSONObject(4).getString("special_desc");//title
					
					// Each item's id, image, name, price and promotion price are copied as
					// strings; a missing key in any item aborts the whole loop.
					JSONArray itemArray = jsonArray.getJSONObject(3).getJSONObject("goods").getJSONArray("item");
					for (int i = 0; i < itemArray.length(); i++) {
						HomeDataEntity.GoodsDetail goodsDetail = new HomeDataEntity.GoodsDetail();
						goodsDetail.setGoods_id(itemArray.getJSONObject(i).getString("goods_id"));
						goodsDetail.setGoods_image(itemArray.getJSONObject(i).getString("goods_image"));
						goodsDetail.setGoods_name(itemArray.getJSONObject(i).getString("goods_name"));
						goodsDetail.setGoods_price(itemArray.getJSONObject(i).getString("goods_price"));
						goodsDetail.setGoods_promotion_price(itemArray.getJSONObject(i).getString("goods_promotion_price"));
					
						list.add(goodsDetail);
					}
				
					themColor = jsonArray.getJSONObject(5).getJSONObject("extends").getString("color");//themeColor
					
					// Reached only when every field has parsed, so the views are never filled from
					// a half-read response.
					initData();
					
					
				} catch (JSONException e) {
					// Parse failures are only logged; the loading dialog is already closed and the
					// screen keeps its previous contents.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(GoodsSpecialActivity.this).stopLoadingDialog();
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
		case R.id.goods_special_ImageView_imgOne:
			// Only the first banner has a click listener, and tapping it just writes a verbose log
			// entry.
			Log.v("---------", "点击有效");
			break;

		default:
			break;
		}
	}
	
		
}
