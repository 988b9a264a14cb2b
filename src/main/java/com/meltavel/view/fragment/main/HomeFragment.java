/*
 * Builds a shop home screen inside a pull-to-refresh scroll view. One GET request fetches a JSON
 * index, and Gson turns it into a HomeDataEntity. Its seven data blocks fill an ad carousel, two
 * three-image banner groups, a single banner, two goods grids and a theme grid. The three grid
 * lists are created once in init and shared with their adapters, so each load clears and refills
 * them in place and then notifies the adapters. Pulling down repeats the same request, and
 * scrolling or pulling toggles the look of the floating search bar. Taps on grids, banners, tiles
 * and the search field start other activities, passing the chosen id, keyword or url in the
 * extras.
 */
package com.meltavel.view.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.entity.HomeDataEntity;
import com.entity.HomeDataEntity.AdvList;
import com.entity.HomeDataEntity.GoodsDetail;
import com.entity.HomeDataEntity.Home;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.ObservableScrollView.ScrollViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.HeadLength;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.game.GameRechargeActivity;
import com.meltavel.view.activity.goods.ClassificationOneActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.meltavel.view.activity.goods.GoodsSpecialActivity;
import com.meltavel.view.activity.goods.WebActivity;
import com.meltavel.view.activity.main.MainActivity;
import com.meltavel.view.activity.oil.OilRechargeActivity;
import com.meltavel.view.activity.phone.MobileRechargeActivity;
import com.meltavel.view.adapter.AutoScrollImageAdapter;
import com.meltavel.view.adapter.goods.GoodsAdapter;
import com.meltavel.view.adapter.goods.GoodsHomeAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.ReheightGridView;
import com.utils.CircleFlowIndicator;
import com.utils.CommonUtils;
import com.utils.ViewFlow;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements OnClickListener {
	@ViewInject(R.id.home_PullToRefreshScrollView_refreshScrollView)
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * The inner scroll view of refreshScrollView, taken in init; its vertical offset decides the
	 * search bar's background.
	 */
	private ObservableScrollView mScrollView;
	@ViewInject(R.id.home_LinearLayout_search)
	private LinearLayout home_LinearLayout_search;
	@ViewInject(R.id.viewflow)
	private ViewFlow mViewFlow;
	private AutoScrollImageAdapter advAdapter;
	@ViewInject(R.id.viewflowindic)
	private CircleFlowIndicator viewflowindic;
	// 一行选择功能
	@ViewInject(R.id.home_LinearLayout_phone)
	private LinearLayout home_LinearLayout_phone;
	@ViewInject(R.id.home_LinearLayout_oil)
	private LinearLayout home_LinearLayout_oil;
	@ViewInject(R.id.home_LinearLayout_game)
	private LinearLayout home_LinearLayout_game;
	@ViewInject(R.id.home_LinearLayout_all)
	private LinearLayout home_LinearLayout_all;
	// 二行选择功能
	@ViewInject(R.id.home_LinearLayout_coal)
	private LinearLayout home_LinearLayout_coal;
	@ViewInject(R.id.home_LinearLayout_traffic_fines)
	private LinearLayout home_LinearLayout_traffic_fines;
	@ViewInject(R.id.home_LinearLayout_express)
	private LinearLayout home_LinearLayout_express;
	@ViewInject(R.id.home_LinearLayout_finance)
	private LinearLayout home_LinearLayout_finance;
	@ViewInject(R.id.search_ImageView_look)
	private ImageView search_ImageView_look;
	// 新店推荐
	@ViewInject(R.id.home_ImageView_nearShop)
	private ImageView home_ImageView_nearShop;
	// 搜索
	@ViewInject(R.id.btnSearch)
	private ImageButton btnSearch;
	@ViewInject(R.id.txtSearchInput)
	private EditText txtSearchInput;
	@ViewInject(R.id.search_ImageView_classification)
	private ImageView search_ImageView_classification;
	// 产品列表
	@ViewInject(R.id.home_ReheightGridView_one_goodsList)
	private ReheightGridView home_ReheightGridView_one_goodsList;
	@ViewInject(R.id.home_ReheightGridView_two_goodsList)
	private ReheightGridView home_ReheightGridView_two_goodsList;
	@ViewInject(R.id.home_ImageView_one_goods_left)
	private ImageView home_ImageView_one_goods_left;
	@ViewInject(R.id.home_ImageView_one_goods_right_top)
	private ImageView home_ImageView_one_goods_right_top;
	@ViewInject(R.id.home_ImageView_one_goods_right_bottom)
	private ImageView home_ImageView_one_goods_right_bottom;
	@ViewInject(R.id.home_ImageView_two_goods_left)
	private ImageView home_ImageView_two_goods_left;
	@ViewInject(R.id.home_ImageView_two_goods_right_top)
	private ImageView home_ImageView_two_goods_right_top;
	@ViewInject(R.id.home_ImageView_two_goods_right_bottow)
	private ImageView home_ImageView_two_goods_right_bottow;
	@ViewInject(R.id.home_TextView_one_goodsList_title)
	private TextView home_TextView_one_goodsList_title;
	@ViewInject(R.id.home_TextView_two_goodsList_title)
	private TextView home_TextView_two_goodsList_title;
	// 特惠专场
	@ViewInject(R.id.home_ReheightGridView_theme_list)
	private ReheightGridView home_ReheightGridView_theme_list;
	@ViewInject(R.id.home_TextView_theme_title)
	private TextView home_TextView_theme_title;
	// 数据集合
	private HomeDataEntity home;
	private AdvList adv_list;
	private Home home2_1;
	private Home home2_2;
	private Home home1;
	/**
	 * These are the same list instances the adapters built in init hold. They are cleared and
	 * refilled but never replaced, so the grids see each reload once notifyDataSetChanged runs.
	 */
	private ArrayList<GoodsDetail> goods1;
	private ArrayList<GoodsDetail> goods2;
	private ArrayList<Home> home3;
	// adapter
	private GoodsAdapter mgoodsOneAdapter;
	private GoodsAdapter mgoodsTwoAdapter;
	private GoodsHomeAdapter mGoodsHomeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container,
				false);
		// Injection must run before init, since every @ViewInject field is null until then and
		// init uses them all.
		ViewUtils.inject(this, view);

		init();
		// The first load starts here; later loads come only from pull-to-refresh.
		queryData();
		return view;
	}

	private void init() {
		goods1 = new ArrayList<GoodsDetail>();
		goods2 = new ArrayList<GoodsDetail>();
		home3 = new ArrayList<Home>();
		// Each adapter is handed the list field itself, which is why queryData only mutates these
		// lists instead of assigning new ones.
		mgoodsOneAdapter = new GoodsAdapter(getActivity(), goods1);
		home_ReheightGridView_one_goodsList.setAdapter(mgoodsOneAdapter);
		mgoodsTwoAdapter = new GoodsAdapter(getActivity(), goods2);
		home_ReheightGridView_two_goodsList.setAdapter(mgoodsTwoAdapter);
		mGoodsHomeAdapter = new GoodsHomeAdapter(getActivity(), home3);
		home_ReheightGridView_theme_list.setAdapter(mGoodsHomeAdapter);

		mScrollView = refreshScrollView.getRefreshableView();
		mScrollView.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				// Any y above 50 gives the bar its solid color, and y between -10 and 50 makes it
				// see-through. A y of exactly 50, or -10 and below, changes nothing, so the bar
				// keeps its last look. For example, a jump from 80 straight to 50 stays colored.
				if (y > 50) {
					home_LinearLayout_search
							.setBackgroundResource(R.color.home_search_color);
					home_LinearLayout_search.setVisibility(View.VISIBLE);
				} else if (50 > y && y > -10) {
					home_LinearLayout_search.setBackground(null);
					home_LinearLayout_search.setVisibility(View.VISIBLE);
				}
			}
		});

		// Receives how far the refresh header is pulled. Below -10 (for example -25) the search
		// bar is hidden, and any other value, such as -5, shows it again with no background.
		refreshScrollView.setHeadLength(new HeadLength() {

			@Override
			public void getHead(int head) {
				if (head < -10) {
					home_LinearLayout_search.setVisibility(View.GONE);
					home_LinearLayout_search.setBackground(null);
				} else {
					home_LinearLayout_search.setVisibility(View.VISIBLE);
					home_LinearLayout_search.setBackground(null);
				}
			}
		});
		refreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ObservableScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ObservableScrollView> refreshView) {
						// Runs the same request as the first load; both callbacks call
						// onRefreshComplete, which ends the pull state.
						queryData();
					}
				});

		home_ReheightGridView_one_goodsList
				.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(),
								GoodsDetailActivity.class);
						Bundle mBundle = new Bundle();
						// The position indexes goods1, the list this grid's adapter shows, so the
						// two agree as long as notifyDataSetChanged follows every change to the
						// list.
						mBundle.putString("goods_id", goods1.get(position)
								.getGoods_id());
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});
		home_ReheightGridView_two_goodsList
				.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(),
								GoodsDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("goods_id", goods2.get(position)
								.getGoods_id());
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});

		home_LinearLayout_game.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		home_LinearLayout_all.setOnClickListener(this);
		home_LinearLayout_oil.setOnClickListener(this);
		home_LinearLayout_phone.setOnClickListener(this);
		search_ImageView_look.setOnClickListener(this);
		search_ImageView_classification.setOnClickListener(this);
		home_LinearLayout_coal.setOnClickListener(this);
		home_LinearLayout_traffic_fines.setOnClickListener(this);
		home_LinearLayout_express.setOnClickListener(this);
		home_LinearLayout_finance.setOnClickListener(this);
		txtSearchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the keyboard's send action or on an Enter key event. The event may be
				// null when the action comes from the keyboard, hence the null check. Returning
				// true marks the action as consumed, and any other action falls through to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					Intent mIntent = new Intent(getActivity(),
							GoodsListActivity.class);
					Bundle mBundle = new Bundle();
					// The trimmed text may be empty and is passed on as it is.
					mBundle.putString("keyword", txtSearchInput.getText()
							.toString().trim());
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
					return true;
				}
				return false;
			}
		});
	}

	private void queryData() {
		// A new HttpUtils is made per call, so overlapping refreshes each run their own request
		// and callback.
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET,
				"https://www.store.example/mobile/index.php?act=index",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply can arrive after the fragment has left its activity; in that
						// case nothing is touched, not even the refresh state.
						if (getActivity() == null) {
							return;
						}
						// The lists are emptied before parsing, so a reply that fails part-way
						// leaves them holding only what was added before the failure, not the
						// previous load.
						goods1.clear();
						goods2.clear();
						home3.clear();
						Gson gson = new Gson();
						Log.v("-----", responseInfo.result);
						try {
							home = gson.fromJson(responseInfo.result,
									HomeDataEntity.class);
							// 加入数据
							adv_list = home.getDatas().get(0).getAdv_list();
							home2_1 = home.getDatas().get(1).getHome2();
							home2_2 = home.getDatas().get(2).getHome2();
							home1 = home.getDatas().get(3).getHome1();
							goods1.addAll(home.getDatas().get(4).getGoods()
									.getItem());
							goods2.addAll(home.getDatas().get(5).getGoods()
									.getItem());
							home3.addAll(home.getDatas().get(6).getHome3().getItem());
							home_TextView_theme_title.setText(home.getDatas()
									.get(6).getHome3().getTitle());
							// 显示数据
							shwoAdv();
							showHome2_1();
							showHome2_2();
							showHome1();

							home_TextView_one_goodsList_title.setText(home
									.getDatas().get(4).getGoods().getTitle());
							home_TextView_two_goodsList_title.setText(home
									.getDatas().get(5).getGoods().getTitle());
						} catch (Exception e) {
							// A reply that is not the seven blocks is shown in an alert, as a failed
							// request is; the grids below show what the lists hold by then.
							CommonUtils.showSimpleAlertDlalog(getActivity(),
									getString(R.string.goods_detail_tip), responseInfo.result);
						}

						// Runs after both success and parse failure, so the grids always redraw
						// from the lists' current contents.
						mgoodsOneAdapter.notifyDataSetChanged();
						mgoodsTwoAdapter.notifyDataSetChanged();
						mGoodsHomeAdapter.notifyDataSetChanged();
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						// The lists and banners stay as the last load left them; only the pull
						// state ends and the message is shown.
						refreshScrollView.onRefreshComplete();
						CommonUtils.showSimpleAlertDlalog(getActivity(),
								getString(R.string.goods_detail_tip), msg);
					}
				});
	}

	private void shwoAdv() {
		// Each load makes a new adapter, which replaces the one the flow held from the earlier
		// load.
		advAdapter = new AutoScrollImageAdapter(getActivity());
		advAdapter.setUriList(adv_list.getItem());
		mViewFlow.setAdapter(advAdapter);
		mViewFlow.setFlowIndicator(viewflowindic);
		// Both the side buffer and the start position come from the ad count. With 4 ads the
		// buffer is 4 and the flow starts at 4000, a multiple of the count far from position 0.
		// With no ads, both are 0.
		mViewFlow.setmSideBuffer(adv_list.getItem().size());
		mViewFlow.setSelection(adv_list.getItem().size() * 1000);
		mViewFlow.startAutoFlowTimer();
	}

	/**
	 * Fills the first three-image group from block 1: one square image on the left and two
	 * rectangles on the right. Each slot is bound through doClick to its own type and data, so the
	 * three can open different targets.
	 */
	private void showHome2_1() {
		CommonUtils.loadImage(getActivity(), home_ImageView_one_goods_left,
				home2_1.getSquare_image());
		doClick(home_ImageView_one_goods_left, home2_1.getSquare_type(),
				home2_1.getSquare_data());
		CommonUtils.loadImage(getActivity(),
				home_ImageView_one_goods_right_top, home2_1
						.getRectangle1_image());
		doClick(home_ImageView_one_goods_right_top,
				home2_1.getRectangle1_type(), home2_1.getRectangle1_data());
		CommonUtils.loadImage(getActivity(),
				home_ImageView_one_goods_right_bottom, home2_1
						.getRectangle2_image());
		doClick(home_ImageView_one_goods_right_bottom,
				home2_1.getRectangle2_type(), home2_1.getRectangle2_data());
	}

	/**
	 * Works the same way as showHome2_1, but uses block 2 and the second group of views.
	 */
	private void showHome2_2() {
		CommonUtils.loadImage(getActivity(), home_ImageView_two_goods_left,
				home2_2.getSquare_image());
		doClick(home_ImageView_two_goods_left, home2_2.getSquare_type(),
				home2_2.getSquare_data());
		CommonUtils.loadImage(getActivity(),
				home_ImageView_two_goods_right_top, home2_2
						.getRectangle1_image());
		doClick(home_ImageView_two_goods_right_top,
				home2_2.getRectangle1_type(), home2_2.getRectangle1_data());
		CommonUtils.loadImage(getActivity(),
				home_ImageView_two_goods_right_bottow, home2_2
						.getRectangle2_image());
		doClick(home_ImageView_two_goods_right_bottow,
				home2_2.getRectangle2_type(), home2_2.getRectangle2_data());
	}

	/**
	 * Binds a banner image to a target chosen by type: special, keyword, goods or url. datas must
	 * not be null. An empty datas removes the view's listener, so the view no longer opens what an
	 * earlier load bound to it. An unknown type attaches a listener that does nothing.
	 */
	private void doClick(View v, final String type, final String datas) {
		if (!datas.equals("")) {
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type is compared exactly, so case matters. Each branch sends datas under
					// its own extra key: specialId, keyword, goods_id or url.
					if (type.equals("special")) {
						Intent mIntent = new Intent(getActivity(),
								GoodsSpecialActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("specialId", datas);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					} else if (type.equals("keyword")) {
						Intent mIntent = new Intent(getActivity(),
								GoodsListActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("keyword", datas);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					} else if (type.equals("goods")) {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(),
								GoodsDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("goods_id", datas);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					} else if (type.equals("url")) {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(), WebActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("url", datas);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				}
			});
		} else {
			v.setOnClickListener(null);
		}
	}

	/**
	 * Binds the single banner from block 3 the same way as the group slots, through one image and
	 * one doClick call.
	 */
	private void showHome1() {
		CommonUtils.loadImage(getActivity(), home_ImageView_nearShop,
				home1.getImage());

		doClick(home_ImageView_nearShop, home1.getType(), home1.getData());
	}

	@Override
	public void onClick(View v) {
		// One handler serves every view registered with this in init, and the view id picks the
		// branch; views with no case here do nothing.
		switch (v.getId()) {
		case R.id.btnSearch:
			// Runs the same search as the editor action, but is started by the button, with the
			// trimmed input as the keyword.
			Intent mIntent4 = new Intent(getActivity(), GoodsListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("keyword", txtSearchInput.getText().toString()
					.trim());
			mIntent4.putExtras(mBundle);
			startActivity(mIntent4);
			break;
		case R.id.search_ImageView_classification:
			// 商品分类
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), ClassificationOneActivity.class);
			startActivity(mIntent);
			break;
		// 手机充值
		case R.id.home_LinearLayout_phone:
			Intent mIntent1 = new Intent();
			mIntent1.setClass(getActivity(), MobileRechargeActivity.class);
			startActivity(mIntent1);
			break;
		case R.id.home_LinearLayout_oil:
			Intent mIntent2 = new Intent();
			mIntent2.setClass(getActivity(), OilRechargeActivity.class);
			startActivity(mIntent2);
			break;
		case R.id.home_LinearLayout_game:
			Intent mIntent3 = new Intent();
			mIntent3.setClass(getActivity(), GameRechargeActivity.class);
			startActivity(mIntent3);
			break;
		// Four tiles and the look icon fall through to one shared target screen.
		case R.id.home_LinearLayout_coal:
		case R.id.home_LinearLayout_traffic_fines:
		case R.id.home_LinearLayout_express:
		case R.id.home_LinearLayout_finance:
		case R.id.search_ImageView_look:
			Intent mIntent6 = new Intent();
			mIntent6.setClass(getActivity(), NotOpenFunctionActivity.class);
			startActivity(mIntent6);
			break;
		case R.id.home_LinearLayout_all:
			Context context = getActivity();
			// Switches the host's content to its service tab only when the host is a MainActivity;
			// in any other host the tap does nothing.
			if (context instanceof MainActivity) {
				((MainActivity) context)
						.changeContent(MainActivity.main_LinearLayout_bottom_service);
			}
			break;
		}
	}
}
