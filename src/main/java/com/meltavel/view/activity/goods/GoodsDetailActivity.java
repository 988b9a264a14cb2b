/*
 * Shows one product in three tabs (detail, introduction and evaluation fragments) and lets the
 * user add it to the cart, save it to favorites, buy it at once, or pick another spec combination
 * in a right-hand drawer. onCreate reads goods_id, wires the views and listeners, records a browse
 * for logged-in members and shows the first tab. Fragments call back through FragmentCallBack:
 * callback fills the drawer from spec JSON, and callbackOnClick opens or closes it. Choosing a
 * spec value maps goods_id to another product through specList and has the detail fragment query
 * again.
 */
package com.meltavel.view.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.GoodsAttributeEntity;
import com.entity.GoodsDetailEntity;
import com.entity.OrderConfirmGoodsListEntity;
import com.sellara.base.activity.BaseFragmentActivity;
import com.meltavel.Application;
import com.meltavel.view.FragmentCallBack;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.order.OderConfirmActivity;
import com.meltavel.view.activity.shop.ShopActivity;
import com.meltavel.view.fragment.goods.GoodsDetailFragment;
import com.meltavel.view.fragment.goods.GoodsEvaluationFragment;
import com.meltavel.view.fragment.goods.GoodsIntroductionFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.TopIndicator;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@ContentView(R.layout.activity_goodsdetail)
public class GoodsDetailActivity extends BaseFragmentActivity implements TopIndicator.OnTopIndicatorListener, View.OnClickListener, FragmentCallBack {
	@ViewInject(R.id.goodsDetail_TopIndicator)
	private TopIndicator goodsDetail_TopIndicator;
	@ViewInject(R.id.goodsDetail_FrameLayout_content)
	private FrameLayout goodsDetail_FrameLayout_content;
	@ViewInject(R.id.goods_add_shopping_cart)
	private LinearLayout goods_add_shopping_cart;
	@ViewInject(R.id.goods_buy_now)
	private LinearLayout goods_buy_now;
	@ViewInject(R.id.drawer_layout)
	private DrawerLayout drawer_layout;

	@ViewInject(R.id.goodsdetail_LinearLayout_back)
	private LinearLayout goodsdetail_LinearLayout_back;

	@ViewInject(R.id.Goods_Detail_LinearLayout_shop)
	private LinearLayout Goods_Detail_LinearLayout_shop;
	@ViewInject(R.id.Goods_Detail_LinearLayout_collection)
	private LinearLayout Goods_Detail_LinearLayout_collection;
	@ViewInject(R.id.Goods_Detail_LinearLayout_customer_service)
	private LinearLayout Goods_Detail_LinearLayout_customer_service;

	@ViewInject(R.id.goods_detail_right_LinearLayout_cart)
	private LinearLayout goods_detail_right_LinearLayout_cart;
	@ViewInject(R.id.goods_detail_right_LinearLayout_buy)
	private LinearLayout goods_detail_right_LinearLayout_buy;
	/**
	 * Set in initView and used by changeFragments, so initView has to run before the first tab
	 * switch.
	 */
	private FragmentManager fragmentManaget;

	/**
	 * Each tab fragment is created the first time it is shown and then reused; null means it has
	 * never been shown.
	 */
	private GoodsDetailFragment mGoodsDetailFragment;
	private GoodsEvaluationFragment mGoodsEvaluationFragment;
	private GoodsIntroductionFragment mGoodsIntroductionFragment;
	/**
	 * Public and null until assigned outside this class; while it is null the shop button does
	 * nothing.
	 */
	public GoodsDetailEntity.StoreInfo storeInfo = null;
	@ViewInject(R.id.goods_detail_right_ImageView_img)
	private ImageView goods_detail_right_ImageView_img;
	@ViewInject(R.id.goods_detail_right_TextView_prices)
	private TextView goods_detail_right_TextView_prices;
	@ViewInject(R.id.goods_detail_right_TextView_goodsId)
	private TextView goods_detail_right_TextView_goodsId;
	@ViewInject(R.id.goods_detail_right_LinearLayout_content)
	private LinearLayout goods_detail_right_LinearLayout_content;

	/**
	 * Maps "|"-joined spec value ids to the goods id of that combination; written by doRightShow
	 * and read by TypeChoose.
	 */
	private Map<String, String> specList;
	/**
	 * Maps a spec group key to the value id marked red in the drawer; rebuilt on every doRightShow
	 * call and never changed by a click.
	 */
	private Map<String, String> defaultChoose;

	/**
	 * Created in initView with an empty goods list and passed unchanged to the order confirmation
	 * screen on buy now.
	 */
	public OrderConfirmGoodsListEntity mOrderConfirmGoodsListEntity = null;
	/**
	 * The product currently shown; it starts from the intent extra and is replaced when a spec
	 * choice maps to another product.
	 */
	public String goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must happen before initView and initListener, which dereference the injected
		// views.
		ViewUtils.inject(this);
		// The launching intent must carry extras, because getExtras returns null when it has none.
		goods_id = getIntent().getExtras().getString("goods_id");
		initView();
		initListener();
		addGoodsBrowse();
		// Tab 0 is the detail fragment, which is added here on first launch; TypeChoose later
		// relies on it existing.
		changeFragments(0);
	}

	private void initView() {
		fragmentManaget = getSupportFragmentManager();
		mOrderConfirmGoodsListEntity = new OrderConfirmGoodsListEntity();
		ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail> goodsList = new ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail>();
		mOrderConfirmGoodsListEntity.setGoodsList(goodsList);
		// Locked closed so the drawer cannot be swiped open; only toggleRightSliding, reached
		// through callbackOnClick, opens it.
		drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	private void initListener() {
		goodsDetail_TopIndicator.setOnTopIndicatorListener(this);
		goods_add_shopping_cart.setOnClickListener(this);
		goods_buy_now.setOnClickListener(this);

		goodsdetail_LinearLayout_back.setOnClickListener(this);

		Goods_Detail_LinearLayout_shop.setOnClickListener(this);
		Goods_Detail_LinearLayout_collection.setOnClickListener(this);
		Goods_Detail_LinearLayout_customer_service.setOnClickListener(this);

		goods_detail_right_LinearLayout_cart.setOnClickListener(this);
		goods_detail_right_LinearLayout_buy.setOnClickListener(this);
	}

	/**
	 * Hides every fragment already created, then adds the chosen one if it is new or shows it if
	 * not, so the three share one container and keep their state between tabs. An index outside 0
	 * to 2 leaves all fragments hidden while the indicator still moves to that index.
	 */
	public void changeFragments(int index) {
		FragmentTransaction transaction = fragmentManaget.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mGoodsDetailFragment == null) {
				mGoodsDetailFragment = new GoodsDetailFragment();
				transaction.add(R.id.goodsDetail_FrameLayout_content, mGoodsDetailFragment);
			} else {
				transaction.show(mGoodsDetailFragment);
			}

			break;
		case 1:
			if (mGoodsIntroductionFragment == null) {
				mGoodsIntroductionFragment = new GoodsIntroductionFragment();
				transaction.add(R.id.goodsDetail_FrameLayout_content, mGoodsIntroductionFragment);
			} else {
				transaction.show(mGoodsIntroductionFragment);
			}
			break;
		case 2:
			if (mGoodsEvaluationFragment == null) {
				mGoodsEvaluationFragment = new GoodsEvaluationFragment();
				transaction.add(R.id.goodsDetail_FrameLayout_content, mGoodsEvaluationFragment);
			} else {
				transaction.show(mGoodsEvaluationFragment);
			}
			break;
		default:
			break;
		}
		// Allowing state loss lets the switch go through after the activity has saved its state,
		// but the change is lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
		goodsDetail_TopIndicator.setTabsDisplay(this, index);
	}

	/**
	 * Fragments that were never created were never added, so they are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mGoodsDetailFragment != null) {
			transaction.hide(mGoodsDetailFragment);
		}
		if (mGoodsEvaluationFragment != null) {
			transaction.hide(mGoodsEvaluationFragment);
		}
		if (mGoodsIntroductionFragment != null) {
			transaction.hide(mGoodsIntroductionFragment);
		}
	}

	@Override
	public void onIndicatorSelected(int position) {
		goodsDetail_TopIndicator.setTabsDisplay(this, position);
		changeFragments(position);
	}

	private void toggleRightSliding() {
		if (drawer_layout.isDrawerOpen(Gravity.RIGHT | Gravity.END)) {
			drawer_layout.closeDrawer(Gravity.RIGHT | Gravity.END);
		} else {
			drawer_layout.openDrawer(Gravity.RIGHT | Gravity.END);
		}
	}

	/**
	 * Adds one unit of goods_id to the member's cart. The reply is read from its "datas" object.
	 * An "error" key there shows the server's message, and anything else shows the success string,
	 * including a reply with no "datas".
	 */
	private void queryAddCart() {
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("quantity", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://shop.example/mobile/index.php?act=member_cart&op=cart_add", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				try {
					JSONObject datas = new JSONObject(response.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), datas.getString("error"));

					} else {
						CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), GoodsDetailActivity.this.getString(R.string.goods_detail_add_cart_success));
					}
				} catch (JSONException e) {
					// A reply that is not JSON only prints the trace; the loading dialog is
					// already closed but no message is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				// A network or HTTP failure shows the library's message text in the same tip
				// dialog.
				CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), msg);
			}
		});
	}

	/**
	 * Saves goods_id to the member's favorites and handles the reply the same way as queryAddCart.
	 */
	private void addCollectionGoods() {
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("goods_id", goods_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://shop.example/mobile/index.php?act=member_favorites&op=favorites_add", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				try {
					JSONObject datas = new JSONObject(response.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), datas.getString("error"));
					} else {
						CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), GoodsDetailActivity.this.getString(R.string.goods_detail_collection_goods_success));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				CommonUtils.showSimpleAlertDlalog(GoodsDetailActivity.this, GoodsDetailActivity.this.getString(R.string.goods_detail_tip), msg);
			}
		});
	}

	/**
	 * Records a view of goods_id for logged-in members only. The key and goods id go on the query
	 * string of a GET, and the reply is ignored except for closing the dialog. Anonymous users
	 * send nothing and see no dialog.
	 */
	private void addGoodsBrowse() {
		if (MenberUtils.init().CheckLogin()) {
			LoadingUtils.init(this).startLoadingDialog();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
			params.addQueryStringParameter("goods_id", goods_id);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, "https://shop.example/mobile/index.php?act=member_goodsbrowse&op=add", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LoadingUtils.init(GoodsDetailActivity.this).stopLoadingDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// 底部按钮
		switch (v.getId()) {
		case R.id.goodsdetail_LinearLayout_back:
			finish();
			break;
		case R.id.Goods_Detail_LinearLayout_customer_service:
			Intent intentRoster = new Intent();
			intentRoster.setClass(this, NotOpenFunctionActivity.class);
			startActivity(intentRoster);
			break;
		case R.id.Goods_Detail_LinearLayout_collection:
			addCollectionGoods();
			break;
		// Opens the shop screen with storeInfo passed as a serializable extra.
		case R.id.Goods_Detail_LinearLayout_shop:
			if (storeInfo != null) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, ShopActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("storeInfo", storeInfo);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
			break;

		// The bottom bar button and the drawer button share this branch; without a login only the
		// login error dialog is shown.
		case R.id.goods_add_shopping_cart:// 添加购物车
		case R.id.goods_detail_right_LinearLayout_cart:
			if (MenberUtils.init().CheckLogin()) {
				queryAddCart();
			} else {
				CommonUtils.showSimpleAlertDlalog(this, this.getString(R.string.goods_detail_tip), this.getString(R.string.goods_order_detail_login_error));
			}
			break;
		case R.id.goods_buy_now:// 立即购买
		case R.id.goods_detail_right_LinearLayout_buy:

			if (MenberUtils.init().CheckLogin()) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, OderConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(OderConfirmActivity.IFCART, OderConfirmActivity.FROMNOW);
				// The goods id and the literal quantity 1 joined by "|"; for goods_id 100 the
				// value is "100|1".
				bundle.putString(OderConfirmActivity.CART_ID, goods_id + "|" + 1);
				bundle.putSerializable("GoodsList", mOrderConfirmGoodsListEntity);
				mIntent.putExtras(bundle);
				startActivity(mIntent);

			} else {
				CommonUtils.showSimpleAlertDlalog(this, this.getString(R.string.goods_detail_tip), this.getString(R.string.goods_order_detail_login_error));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param You
	 * @param I
	 * @param msg
	 */
	private void sendMessage(String You, String I, String msg) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String message = I + "\u534d" + You + "\u534d" + msg + "\u534d" + "10" + "\u534d" + sd.format(new Date());
		try {
			ChatManager chatmanager = Application.xmppConnection.getChatManager();
			Chat chat = chatmanager.createChat(You + "@" + Application.xmppConnection.getServiceName(), null);
			if (chat != null) {
				chat.sendMessage(message);
			}

		} catch (XMPPException e) {
			e.printStackTrace();
			Looper.prepare();
			Looper.loop();

		}
	}

	@Override
	public void callback(Bundle bundle) {
		doRightShow(bundle);
	}

	@Override
	public void callbackOnClick() {
		toggleRightSliding();
	}

	/**
	 * Rebuilds the drawer from JSON strings in the bundle. spec_name maps a group key to a group
	 * name, spec_value maps a group key to a JSON object of value id to label, and spec_list maps
	 * joined value ids to goods ids. goods_spec holds the current product's value ids, and
	 * spec_image is keyed the same way as goods_spec.
	 */
	private void doRightShow(Bundle mBundle) {
		ArrayList<GoodsAttributeEntity> typeList = new ArrayList<GoodsAttributeEntity>();
		Map<String, String> specName = CommonUtils.getMapbyJson(mBundle.getString("spec_name"));
		Map<String, String> specValue = CommonUtils.getMapbyJson(mBundle.getString("spec_value"));
		specList = CommonUtils.getMapbyJson(mBundle.getString("spec_list"));
		Map<String, String> specImage = CommonUtils.getMapbyJson(mBundle.getString("spec_image"));
		Map<String, String> goodsSpec = CommonUtils.getMapbyJson(mBundle.getString("goods_spec"));

		defaultChoose = new HashMap<String, String>();

		String goods_price = mBundle.getString("goods_price");
		goods_detail_right_TextView_prices.setText("￥" + goods_price);
		goods_detail_right_TextView_goodsId.setText("商品编号：" + goods_id);
		// The first goods_spec key that has an entry in spec_image supplies the picture. The loop
		// stops there, so later matches are ignored, and nothing loads if no key matches.
		if (goodsSpec != null) {
			for (Map.Entry<String, String> entry : goodsSpec.entrySet()) {
				if (specImage != null && specImage.containsKey(entry.getKey())) {
					CommonUtils.loadImage(this, goods_detail_right_ImageView_img, specImage.get(entry.getKey()));
					System.out.println(entry.getKey() + "--->" + entry.getValue());
					break;
				}
			}

		} else {
			CommonUtils.loadImage(this, goods_detail_right_ImageView_img, "12345");
		}
		if (specName != null) {
			// Clearing first keeps repeated callbacks from stacking duplicate rows; when spec_name
			// is absent the old rows stay, although defaultChoose has already been emptied.
			goods_detail_right_LinearLayout_content.removeAllViews();
			// The first pass makes one group per spec_name entry with an empty value list; the
			// second pass fills each list from spec_value and skips groups with no entry there.
			for (Map.Entry<String, String> entry : specName.entrySet()) {
				GoodsAttributeEntity typeName = new GoodsAttributeEntity();
				typeName.setKey(entry.getKey());
				typeName.setSpecName(entry.getValue());
				ArrayList<GoodsAttributeEntity.SpecValue> list = new ArrayList<GoodsAttributeEntity.SpecValue>();
				typeName.setList(list);
				typeList.add(typeName);
			}
			for (int i = 0; i < typeList.size(); i++) {
				if (specValue.containsKey(typeList.get(i).getKey())) {
					for (Map.Entry<String, String> entry : CommonUtils.getMapbyJson(specValue.get(typeList.get(i).getKey())).entrySet()) {
						GoodsAttributeEntity.SpecValue mSpecValue = new GoodsAttributeEntity.SpecValue();
						mSpecValue.setKey(entry.getKey());
						mSpecValue.setSpecValue(entry.getValue());
						typeList.get(i).getList().add(mSpecValue);
					}
				}
			}
			for (GoodsAttributeEntity goodsAttributeEntity : typeList) {
				// One row per group: a title, then one button per value, each built with
				// attributes read by getView from its layout resource.
				LinearLayout ll = new LinearLayout(GoodsDetailActivity.this, getView(R.layout.goods_detail_right_item));

				TextView title = new TextView(GoodsDetailActivity.this, getView(R.layout.goods_detail_right_item_title));
				title.setText(goodsAttributeEntity.getSpecName());
				ll.addView(title, getBntParams());

				for (int i = 0; i < goodsAttributeEntity.getList().size(); i++) {
					TextView typeName = new TextView(GoodsDetailActivity.this, getView(R.layout.goods_detail_right_item_typename));
					// A value whose id appears in goods_spec belongs to the current product, so it
					// is marked red and recorded as that group's default choice.
					if (goodsSpec.containsKey(goodsAttributeEntity.getList().get(i).getKey())) {
						typeName.setBackgroundResource(R.drawable.bnt_goods_type_shape_red);
						defaultChoose.put(goodsAttributeEntity.getKey(), goodsAttributeEntity.getList().get(i).getKey());
					}
					typeName.setText(goodsAttributeEntity.getList().get(i).getSpecValue());
					// Each button keeps its group key and value id for TypeChoose.
					typeName.setOnClickListener(new TypeChoose(goodsAttributeEntity.getKey(), goodsAttributeEntity.getList().get(i).getKey()));
					ll.addView(typeName, getBntParams());
				}
				goods_detail_right_LinearLayout_content.addView(ll, getLayParams());
			}
		}
	}

	/**
	 * Click handler for one spec value button. It finds the specList entry whose goods id equals
	 * goods_id, swaps that group's default value id in the key for the clicked id, and looks the
	 * new key up. Example: specList {"1|11":"100","2|11":"101"}, goods_id "100", default "1",
	 * clicked "2": the key "1|11" becomes "2|11", so goods_id becomes "101".
	 */
	public class TypeChoose implements View.OnClickListener {
		private String typeKey;
		private String key;

		public TypeChoose(String typeKey, String key) {
			this.typeKey = typeKey;
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			String replaceStr = "";
			// When the group has no default, replaceStr stays empty.
			if (defaultChoose.containsKey(typeKey)) {
				replaceStr = defaultChoose.get(typeKey).toString();
			}
			Log.v("defaultChoose-------->", defaultChoose.toString());
			// If goods_id matches no value in specList, the loop ends without a change and
			// goods_id stays the same.
			for (Map.Entry<String, String> entry : specList.entrySet()) {
				if (entry.getValue().equals(goods_id)) {
					// 规格值id以|连接，只替换该规格的那一个值（"1|11"中把1换成2得"2|11"）
					String[] ids = entry.getKey().split("\\|");
					for (int i = 0; i < ids.length; i++) {
						if (ids[i].equals(replaceStr)) {
							ids[i] = key;
						}
					}
					// 没有该规格组合的商品时仍是当前商品
					String chosen = specList.get(TextUtils.join("|", ids));
					if (chosen != null) {
						goods_id = chosen;
					}
					break;
				}
			}
			Log.v("goods_id-------->", goods_id.toString());
			// The detail fragment is asked to query again even when goods_id did not change.
			mGoodsDetailFragment.queryGoodsDetails();
		}
	}

	/** 右侧主节点 */
	private AttributeSet getView(int id) {
		XmlPullParser parser = getResources().getXml(id);
		AttributeSet attributes = Xml.asAttributeSet(parser);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return attributes;
	}

	/**
	 * Row params: full width and content height, with 20 pixels below each group row.
	 */
	private LinearLayout.LayoutParams getLayParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 20;
		return layoutParams;
	}

	/** bnt子节点 */
	private LinearLayout.LayoutParams getBntParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = 15;
		return layoutParams;
	}

}
