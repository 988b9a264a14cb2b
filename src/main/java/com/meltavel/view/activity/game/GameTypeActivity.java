/*
 * Lists the products of one game catalog, whose id arrives as the "catalogid" extra, and returns
 * the tapped product's id, name and price with result code 2001. The adapter is bound once to the
 * datas list. The network callback refills that same list in place and notifies the adapter.
 */
package com.meltavel.view.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.GameTypeListEntity;
import com.google.gson.Gson;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.GameTypeAdapter;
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
 * 游戏类型页面
 */
@ContentView(R.layout.activity_game_type)
public class GameTypeActivity extends BaseActivity{

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.game_type_ListView_list)
	private ListView game_type_ListView_list;
	
	/**
	 * The adapter holds this exact list instance, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<GameTypeListEntity.GameType> datas;
	private GameTypeAdapter mGameTypeAdapter;
	private String cid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The caller must supply an extras bundle; the id is forwarded even when it is null.
		cid = getIntent().getExtras().getString("catalogid");
		init();
		queryGameTypeList(cid);
	}
	
	private void init(){
		datas = new ArrayList<GameTypeListEntity.GameType>();
		mGameTypeAdapter = new GameTypeAdapter(this, datas);
		game_type_ListView_list.setAdapter(mGameTypeAdapter);
		title_TextView_title.setText(R.string.game_recharge_type_tip);
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		game_type_ListView_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes datas directly, because datas is the adapter's own backing
				// list.
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("goodsid", datas.get(position).getGoodsid());	//商品id
				mBundle.putString("goodsname", datas.get(position).getGoodsname());	//商品名称
				mBundle.putString("sellprice", datas.get(position).getSellprice());	//商品售价
				mIntent.putExtras(mBundle);
				// The caller accepts this only as result 2001 for request 2000.
				setResult(2001, mIntent);
				finish();
			}
		});
	}
	
	private void queryGameTypeList(String gameType){
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		// The catalog id is sent as the "cid" query-string parameter of the GET request.
		params.addQueryStringParameter("cid", gameType);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/index.php?r=Game/GoodsList", params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(GameTypeActivity.this).stopLoadingDialog();
				Gson gson = new Gson();
				// The list is cleared before adding, so each response replaces the rows rather
				// than appending to them.
				datas.clear();
				// Gson maps the whole response onto GameTypeListEntity, and its datas list becomes
				// the rows.
				GameTypeListEntity mGameTypeListEntity = gson.fromJson(responseInfo.result, GameTypeListEntity.class);
				datas.addAll(mGameTypeListEntity.getDatas());
				mGameTypeAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, only the loading dialog is hidden, leaving the list as it was.
				LoadingUtils.init(GameTypeActivity.this).stopLoadingDialog();
			}
		});
	}

}
