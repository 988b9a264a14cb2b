/*
 * Shows one product's detail page inside GoodsDetailActivity. On view creation and on each
 * pull-down refresh it requests the product by the activity's goods_id, adding member_id when
 * logged in, and parses the JSON into a GoodsDetailEntity. On success it rebuilds the image pager,
 * fills the name, price, spec, store and address views, and pushes spec data to the activity. It
 * shares state with the host by writing back goods_id, storeInfo and the order-confirm goods list.
 * A tap on the spec row and a swipe past the last image both hand control to the activity, through
 * fragmentCallBack and changeFragments.
 */
package com.meltavel.view.fragment.goods;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.AddressListEntity;
import com.entity.GoodsDetailEntity;
import com.entity.HomeDataEntity;
import com.entity.OrderConfirmGoodsListEntity;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.FragmentCallBack;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own page-change listener, so the image counter and the swipe hand-off to the
 * next fragment are both driven from the callbacks below.
 */
public class GoodsDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.goods_content_ViewPager_pag)
	private ViewPager goods_content_ViewPager_pag;

	@ViewInject(R.id.goods_content_TextView_num)
	private TextView goods_content_TextView_num;

	@ViewInject(R.id.goods_content_TextView_name)
	private TextView goods_content_TextView_name;

	@ViewInject(R.id.goods_content_TextView_prices)
	private TextView goods_content_TextView_prices;

	@ViewInject(R.id.goods_content_TextView_type)
	private TextView goods_content_TextView_type;

	@ViewInject(R.id.store_name)
	private TextView store_name;

	@ViewInject(R.id.goods_content_PullToRefreshScrollView_scrollView)
	private PullToRefreshScrollView goods_content_PullToRefreshScrollView_scrollView;

	@ViewInject(R.id.goods_detail_TextView_address)
	private TextView goods_detail_TextView_address;

	@ViewInject(R.id.goods_content_RelativeLayout_type)
	private RelativeLayout goods_content_RelativeLayout_type;

	/**
	 * One inflated page view per image URL, index-aligned with imageUrlList; rebuilt by
	 * setViewImge after each successful load and read by ViewPagerAdapter.
	 */
	private ArrayList<View> imageList;

	/**
	 * Image URLs split from goods_image; the first entry becomes the order item's image and the
	 * size is the total shown in the page counter.
	 */
	private ArrayList<String> imageUrlList;

	/**
	 * Last parsed response; replaced on every successful request and set to null when parsing
	 * fails, but read only on the success path.
	 */
	private GoodsDetailEntity goodsDetail;

	/**
	 * The pager's left overscroll effect, fetched by reflection together with rightEdge.
	 */
	private EdgeEffectCompat leftEdge;

	/**
	 * The pager's right overscroll effect; while it is still animating during a scroll-state
	 * change, the user has dragged past the last image.
	 */
	private EdgeEffectCompat rightEdge;

	/**
	 * Assigned in onAttach to the host activity and null before that, so the spec row click and
	 * callBack both rely on the fragment being attached.
	 */
	FragmentCallBack fragmentCallBack = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_content,
				container, false);
		// Injection must run before initView, which reads the annotated fields.
		ViewUtils.inject(this, view);
		initView();
		queryGoodsDetails();
		return view;
	}

	private void initView() {
		imageList = new ArrayList<View>();
		imageUrlList = new ArrayList<String>();
		ViewGroup.LayoutParams params = goods_content_ViewPager_pag
				.getLayoutParams();
		// Makes the pager square: its height is the screen width, so a 1080-pixel-wide screen
		// gives a 1080 by 1080 image area.
		params.height = getWidth();
		goods_content_ViewPager_pag.setLayoutParams(params);
		// 下拉加载刷新
		goods_content_PullToRefreshScrollView_scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObservableScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ObservableScrollView> refreshView) {
						// A refresh repeats the whole query; both request callbacks end the
						// refresh indicator.
						queryGoodsDetails();
					}
				});
		goods_content_RelativeLayout_type
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						fragmentCallBack.callbackOnClick();
					}
				});
	}

	// 回调传值
	private void callBack() {
		// Only called after a successful parse, so goodsDetail and its nested goods info are
		// present; the host receives the spec data and price to build its spec picker.
		Bundle mBundle = new Bundle();
		mBundle.putString("spec_name", goodsDetail.getDatas().getGoods_info()
				.getSpec_name());
		mBundle.putString("spec_value", goodsDetail.getDatas().getGoods_info()
				.getSpec_value());
		mBundle.putString("spec_image", goodsDetail.getDatas().getSpec_image());
		mBundle.putString("spec_list", goodsDetail.getDatas().getSpec_list());
		mBundle.putString("goods_spec", goodsDetail.getDatas().getGoods_info()
				.getGoods_spec());
		mBundle.putString("goods_price", goodsDetail.getDatas().getGoods_info()
				.getGoods_price());

		fragmentCallBack.callback(mBundle);
	}

	/**
	 * 查询商品详情信息
	 */
	public void queryGoodsDetails() {
		// The dialog opened here is closed in both onSuccess and onFailure.
		LoadingUtils.init(getActivity()).startLoadingDialog();
		// 发送的请求参数
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// initData overwrites the activity's goods_id with the id returned by the server, so later
		// refreshes request that id.
		params.addQueryStringParameter("goods_id", ((GoodsDetailActivity) getActivity()).goods_id);
		if (MenberUtils.init().CheckLogin()) {
			params.addQueryStringParameter("member_id", MenberUtils.init()
					.getMemUid());
		}
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=goods&op=goods_detail", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						// 获取到的Json数据解析处理
						goodsDetail = getGoods(responseInfo.result);
						// A null result means parsing threw; only the refresh indicator is reset,
						// and the views keep the previous product's data.
						if (goodsDetail != null) {
							// Order matters: URLs are split first, then one page is inflated per
							// URL, and initData reads imageUrlList for the order item's image.
							setImageUrlList();
							setViewImge(imageUrlList);
							initData();
							goods_content_PullToRefreshScrollView_scrollView
									.onRefreshComplete();
							// Runs last, after the views and the activity's fields are filled.
							callBack();
						} else {
							goods_content_PullToRefreshScrollView_scrollView
									.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						goods_content_PullToRefreshScrollView_scrollView
								.onRefreshComplete();
					}
				});
	}

	/**
	 * 解析json转实体类
	 * 
	 * @param jsonStr
	 *            json字符串
	 * @return 详情的实体类
	 */
	private GoodsDetailEntity getGoods(String jsonStr) {
		// The nested objects are created and linked before parsing, then filled in place, so
		// setters called after setDatas still land in result.
		GoodsDetailEntity result = new GoodsDetailEntity();
		GoodsDetailEntity.GoodsDetialsItem datasBean = new GoodsDetailEntity.GoodsDetialsItem();
		HomeDataEntity.GoodsDetail goodsInfo = new HomeDataEntity.GoodsDetail();
		GoodsDetailEntity.StoreInfo storeInfo = new GoodsDetailEntity.StoreInfo();
		AddressListEntity.AddressDetailEntity defaultAddress = new AddressListEntity.AddressDetailEntity();

		datasBean.setGoods_info(goodsInfo);
		datasBean.setStore_info(storeInfo);
		datasBean.setDefault_address(defaultAddress);
		result.setDatas(datasBean);
		try {
			JSONObject resultJson = new JSONObject(jsonStr);
			// code, datas, goods_info and store_info are read with throwing getters, so if any is
			// missing the method returns null; the other fields use opt calls and fall back to
			// empty strings or null.
			result.setCode(resultJson.getInt("code"));

			JSONObject datas = resultJson.getJSONObject("datas");

			JSONObject goods_info = datas.getJSONObject("goods_info");
			JSONObject store_info = datas.getJSONObject("store_info");
			// 收货地址判空解析
			if (datas.has("default_address")
					&& !datas.opt("default_address").toString().contains("[]")) {
				JSONObject default_address = datas
						.getJSONObject("default_address");
				// getString throws when area_info is missing, which also makes the method return
				// null.
				defaultAddress.setArea_info(default_address
						.getString("area_info"));
			}

			// 商品Goods解析
			goodsInfo.setGoods_id(goods_info.optString("goods_id"));
			goodsInfo.setGoods_name(goods_info.optString("goods_name"));
			goodsInfo.setGoods_price(goods_info.optString("goods_price"));
			goodsInfo.setGoods_promotion_price(goods_info
					.optString("goods_promotion_price"));
			goodsInfo.setGoods_spec(goods_info.optJSONObject("goods_spec"));
			goodsInfo.setSpec_value(goods_info.optJSONObject("spec_value"));
			goodsInfo.setSpec_name(goods_info.optJSONObject("spec_name"));
			datasBean.setSpec_list(datas.optJSONObject("spec_list"));
			datasBean.setSpec_image(datas.optJSONObject("spec_image"));
			datasBean.setGoods_image(datas.optString("goods_image"));
			// 商品详情的店铺信息解析
			storeInfo.setAvatar(store_info.optString("avatar"));
			storeInfo.setMember_id(store_info.optString("member_id"));
			storeInfo.setMember_name(store_info.optString("member_name"));
			storeInfo.setStore_id(store_info.optString("store_id"));
			storeInfo.setStore_name(store_info.optString("store_name"));
			storeInfo.setStore_phone(store_info.optString("store_phone"));
			storeInfo.setStore_qq(store_info.optString("store_qq"));
			storeInfo.setStore_ww(store_info.optString("store_ww"));

		} catch (JSONException e) {
			e.printStackTrace();
			// 出错的回复（如商品不存在）没有商品和店铺信息
			return null;
		}
		return result;
	}

	/**
	 * Writes goods_id and storeInfo back to the host activity, fills the text views, replaces the
	 * single order-confirm item, and picks the address text.
	 */
	private void initData() {
		((GoodsDetailActivity) getActivity()).goods_id = goodsDetail.getDatas().getGoods_info()
				.getGoods_id();
		HomeDataEntity.GoodsDetail goods_info = goodsDetail.getDatas().getGoods_info();
		GoodsDetailEntity.StoreInfo store_info = goodsDetail.getDatas().getStore_info();

		((GoodsDetailActivity) getActivity()).storeInfo = store_info;
		store_name.setText(store_info.getStore_name());
		goods_content_TextView_name.setText(goods_info.getGoods_name());
		// The price string is shown as received, prefixed with a full-width yuan sign.
		goods_content_TextView_prices.setText("￥" + goods_info.getGoods_price());
		goods_content_TextView_type.setText(CommonUtils
				.getStringbyJson(goods_info.getGoods_spec()));

		// 添加购买商品的信息实体类
		OrderConfirmGoodsListEntity.orderGoodsDetail morderGoodsDetail = new OrderConfirmGoodsListEntity.orderGoodsDetail();
		// The first image serves as the order thumbnail; an empty string is used when no URL was
		// split out.
		if (imageUrlList.size() > 0) {
			morderGoodsDetail.setGoodsImageUrl(imageUrlList.get(0));
		} else {
			morderGoodsDetail.setGoodsImageUrl("");
		}

		// A detail-page purchase always starts with a quantity of one.
		morderGoodsDetail.setGoodsNum("1");
		// 重新加载（刷新、换规格）时只保留当前商品
		((GoodsDetailActivity) getActivity()).mOrderConfirmGoodsListEntity.getGoodsList().clear();
		morderGoodsDetail.setGoodsName(goods_info.getGoods_name());
		((GoodsDetailActivity) getActivity()).mOrderConfirmGoodsListEntity.getGoodsList().add(
				morderGoodsDetail);

		// A logged-in user with a parsed default address sees its area_info; otherwise the text
		// comes from CommonUtils.getLocation.
		if (MenberUtils.init().CheckLogin()
				&& goodsDetail.getDatas().getDefault_address().getArea_info() != null) {
			goods_detail_TextView_address.setText(goodsDetail.getDatas()
					.getDefault_address().getArea_info());
		} else {
			goods_detail_TextView_address.setText(CommonUtils
					.getLocation(getActivity()));
		}
	}

	/**
	 * 处理返回的图片url，转为图片的url列表
	 */
	private void setImageUrlList() {
		// Cleared first so a refresh does not append the same URLs again.
		imageUrlList.clear();
		// With no comma the whole string becomes one entry; because optString gives an empty
		// string for a missing field, the list then holds one empty URL.
		if (!goodsDetail.getDatas().getGoods_image().contains(",")) {
			imageUrlList.add(goodsDetail.getDatas().getGoods_image());
		} else {
			String url = "";
			char[] url_chars = goodsDetail.getDatas().getGoods_image()
					.toCharArray();
			// Empty segments are dropped. For "a,,b," the first comma adds "a", the second is
			// skipped because url is empty, and the third adds "b", giving [a, b].
			for (int i = 0; i < url_chars.length; i++) {
				if (url_chars[i] == ',' && url.length() <= 0) {
					url = "";
				} else if (url_chars[i] == ',' && url.length() > 0) {
					imageUrlList.add(url);
					url = "";
				} else if (url_chars[i] != ',') {
					url += url_chars[i];
				}
			}
			// 最后一个地址后面没有逗号
			if (url.length() > 0) {
				imageUrlList.add(url);
			}
		}
	}

	// －－－－－－－－－－图片处理
	private void setViewImge(ArrayList<String> listUrl) {
		// Pages are inflated without a parent, because instantiateItem adds them to the pager
		// itself.
		imageList.clear();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < listUrl.size(); i++) {
			View view = inflater.inflate(R.layout.goods_viewpage_image_item,
					null);
			imageList.add(view);
		}

		// A new adapter on every load replaces all pages, and the pager returns to the first
		// image.
		goods_content_ViewPager_pag.setAdapter(new ViewPagerAdapter());
		goods_content_ViewPager_pag.setCurrentItem(0);
		try {
			// 反射获取viewPager中的mLeftEdge、mRightEdge
			Field leftEdgeField = goods_content_ViewPager_pag.getClass()
					.getDeclaredField("mLeftEdge");
			Field rightEdgeField = goods_content_ViewPager_pag.getClass()
					.getDeclaredField("mRightEdge");

			if (leftEdgeField != null && rightEdgeField != null) {
				leftEdgeField.setAccessible(true);
				rightEdgeField.setAccessible(true);
				leftEdge = (EdgeEffectCompat) leftEdgeField
						.get(goods_content_ViewPager_pag);
				rightEdge = (EdgeEffectCompat) rightEdgeField
						.get(goods_content_ViewPager_pag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is registered after the adapter and the edge fields are set up.
		goods_content_ViewPager_pag.setOnPageChangeListener(this);

		// 当前计算图片的位置
		goods_content_TextView_num.setText(listUrl.size() + "/" + 1);

	}

	/**
	 * Uses the full display width in pixels, not the measured width of any view.
	 */
	private int getWidth() {
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		return mDisplayMetrics.widthPixels;
	}

	/**
	 * Any scroll-state change while the right edge effect is unfinished asks the host for
	 * changeFragments(1); the instanceof check is also false when getActivity() returns null after
	 * detach.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// 判断界面到打最后一页停止执行，设置切换
		if ((rightEdge != null) && (!rightEdge.isFinished())
				&& (getActivity() instanceof GoodsDetailActivity)) {
			((GoodsDetailActivity) getActivity()).changeFragments(1);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * The counter is written as total, slash, one-based position; with 5 images the third page
	 * shows "5/3".
	 */
	@Override
	public void onPageSelected(int arg0) {
		// 当前计算图片的位置
		goods_content_TextView_num.setText(imageUrlList.size() + "/"
				+ (arg0 + 1));
	}

	/**
	 * Serves the pre-inflated views in imageList and loads each image when its page is
	 * instantiated; position indexes both imageList and imageUrlList, so they must stay the same
	 * length.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView img = (ImageView) imageList.get(position).findViewById(
					R.id.viewpage_image_item);
			CommonUtils.loadImage(getActivity(), img,
					imageUrlList.get(position));
			container.addView(imageList.get(position), 0);
			return imageList.get(position);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports every page as unchanged, which is why setViewImge
			// installs a new adapter instead of notifying this one.
			return super.getItemPosition(object);
		}
	}

	// 绑定回调
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		fragmentCallBack = (GoodsDetailActivity) activity;
	}

}
