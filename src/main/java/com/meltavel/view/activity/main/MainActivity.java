/*
 * Hosts the main screen as five bottom tabs over one content area and, at start-up, optionally
 * offers an app update and starts a location service. A tab click goes through onClick to
 * changeContent, which guards the account tab behind a login check and then calls showFragment to
 * swap the visible fragment and resetNowOnClick and resetAboveOnClick to move the highlight. Each
 * tab's fragment is created on its first visit and afterwards only hidden or shown, so it keeps
 * its state while other tabs are in front. The field aboveOnclick carries the highlighted tab from
 * one click to the next so that only that tab is reverted.
 */
package com.meltavel.view.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.Config;
import com.sellara.base.activity.BaseFragmentActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.fragment.main.AccountFragment;
import com.meltavel.view.fragment.main.ClassificationFragment;
import com.meltavel.view.fragment.main.HomeFragment;
import com.meltavel.view.fragment.main.ServiceFragment;
import com.meltavel.view.fragment.main.ShoppingFragment;
import com.meltavel.view.service.LocationSvc;
import com.meltavel.view.service.UpdateService;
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
import com.utils.LianAlertDialog;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;
import com.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Being static, this reference is shared by every instance of the activity and holds whichever
	 * view was injected last.
	 */
	@ViewInject(R.id.main_LinearLayout_bottom_home)
	public static LinearLayout main_LinearLayout_bottom_home;// 首页
	@ViewInject(R.id.main_ImageView_bottom_home)
	private ImageView main_ImageView_bottom_home;
	@ViewInject(R.id.main_TextView_bottom_home)
	private TextView main_TextView_bottom_home;

	@ViewInject(R.id.main_LinearLayout_bottom_service)
	public static LinearLayout main_LinearLayout_bottom_service;// 服务
	@ViewInject(R.id.main_ImageView_bottom_service)
	private ImageView main_ImageView_bottom_service;
	@ViewInject(R.id.main_TextView_bottom_service)
	private TextView main_TextView_bottom_service;

	@ViewInject(R.id.main_LinearLayout_bottom_classification)
	private LinearLayout main_LinearLayout_bottom_classification;// 分类
	@ViewInject(R.id.main_ImageView_bottom_classification)
	private ImageView main_ImageView_bottom_classification;
	@ViewInject(R.id.main_TextView_bottom_classification)
	private TextView main_TextView_bottom_classification;

	@ViewInject(R.id.main_LinearLayout_bottom_shopping)
	private LinearLayout main_LinearLayout_bottom_shopping;// 购物车
	@ViewInject(R.id.main_ImageView_bottom_shopping)
	private ImageView main_ImageView_bottom_shopping;
	@ViewInject(R.id.main_TextView_bottom_shopping)
	private TextView main_TextView_bottom_shopping;

	@ViewInject(R.id.main_LinearLayout_bottom_account)
	private LinearLayout main_LinearLayout_bottom_account;// 我
	@ViewInject(R.id.main_ImageView_bottom_account)
	private ImageView main_ImageView_bottom_account;
	@ViewInject(R.id.main_TextView_bottom_account)
	private TextView main_TextView_bottom_account;

	@ViewInject(R.id.main_FrameLayout_content)
	private FrameLayout main_FrameLayout_content;

	/**
	 * Must be set by initView before showFragment runs, because showFragment opens its
	 * transactions on it.
	 */
	private FragmentManager fragmentManaget;

	/**
	 * Each stays null until its tab is first shown; after that the same instance is reused, so
	 * there is at most one per tab for the life of this activity.
	 */
	private HomeFragment mHomeFragment;
	private ServiceFragment mServiceFragment;
	private ClassificationFragment mClassificationFragment;
	private ShoppingFragment mShoppingFragment;
	private AccountFragment mAccountFragment;

	/**
	 * The tab whose icon and text are currently highlighted; after changeContent switches tabs it
	 * always equals the tab just shown.
	 */
	private View aboveOnclick;// 上一个onclick
	public static boolean isAccount = false;

	protected void onCreate(Bundle savedInstanceState) {
		// 各页由showFragment新建，不恢复旧的Fragment，免得重建后旧页叠在新页上
		super.onCreate(null);
		// Fills the @ViewInject fields from the @ContentView layout; initView dereferences those
		// fields, so this must come first.
		ViewUtils.inject(this);
		isChangeBar = false;

		initView();

		// Home is shown and highlighted directly instead of through changeContent, so no login
		// check applies to it.
		showFragment(main_LinearLayout_bottom_home);
		resetNowOnClick(main_LinearLayout_bottom_home);
		if (aboveOnclick == null) {
			aboveOnclick = main_LinearLayout_bottom_home;
		} else {
			resetAboveOnClick();
			aboveOnclick = main_LinearLayout_bottom_home;
		}

		// Both calls start asynchronous work, so the home tab is already committed before any
		// update dialog or location service starts.
		update();
		saveLocation();
	}

	/**
	 * 版本相关
	 */
	private void update() {
		// The version request is sent only when this check returns true; otherwise no dialog or
		// network call happens.
		if (VersionUtils.init().isUpdate()) {
			// Stopped again in both onSuccess and onFailure, so the loading dialog is dismissed
			// whatever the outcome.
			LoadingUtils.init(MainActivity.this).startLoadingDialog();

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "1");
			// The integer version code becomes a string by concatenation; for example a version
			// code of 23 is sent as "23".
			params.addQueryStringParameter("version", CommonUtils
					.getVersionCode(MainActivity.this) + "");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
					"https://api.shop.example/index.php?r=Index/Getversion", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Runs before the JSON parse, so even a malformed response leaves no
							// loading dialog on screen.
							LoadingUtils.init(MainActivity.this)
									.stopLoadingDialog();
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								int status = result.getInt("status");
								// Only status 1 leads to a prompt; 0, -1 and any other value are
								// ignored without a message.
								switch (status) {
								case 0:
									break;
								case -1:
									break;
								case 1:// 提示更新
									// Declared final so the right-button listener below can
									// capture it; the value under "logo" inside "datas" becomes
									// the download path.
									final String url = result
											.optJSONObject("datas").getString(
													"logo");
									new LianAlertDialog.Builder(
											MainActivity.this)
											.setTitle(
													MainActivity.this
															.getString(R.string.goods_detail_tip))
											.setMessage(
													MainActivity.this
															.getString(R.string.main_updateVersion_tip))
											.setLeftButton(
													MainActivity.this
															.getString(R.string.menber_manager_cancle),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Declining only closes the dialog; no service
															// starts, and the prompt can appear again on a later
															// onCreate.
															dialog.cancel();

														}
													})
											.setRightButton(
													MainActivity.this
															.getString(R.string.ok),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The dialog is closed before the download is handed
															// to UpdateService, so the user can keep using the
															// app while it runs.
															dialog.dismiss();

															Intent mIntent = new Intent(
																	MainActivity.this,
																	UpdateService.class);
															Bundle mBundle = new Bundle();
															mBundle.putString(
																	"downPath",
																	url);
															// UpdateService receives two string extras: the
															// downloaded file comes from downPath and goes to
															// the location in Config.INSTALLPATH.
															mBundle.putString(
																	"toFilePath",
																	Config.INSTALLPATH);
															mIntent.putExtras(mBundle);
															startService(mIntent);

														}
													}).create().show();
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								// A parse failure is only logged, so the user sees no update
								// prompt and no error.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network failures are silent apart from closing the loading dialog.
							LoadingUtils.init(MainActivity.this)
									.stopLoadingDialog();
						}
					});

		}
	}

	/**
	 * Starts LocationSvc with an explicit intent and no extras on every onCreate; if it is already
	 * running, Android delivers another start command to it rather than creating a second
	 * instance.
	 */
	public void saveLocation() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, LocationSvc.class);
		startService(intent);
	}

	/**
	 * Routes all five bottom tabs to this activity's onClick, so every tab change passes through
	 * changeContent.
	 */
	private void initView() {
		fragmentManaget = getSupportFragmentManager();

		main_LinearLayout_bottom_home.setOnClickListener(this);
		main_LinearLayout_bottom_service.setOnClickListener(this);
		main_LinearLayout_bottom_classification.setOnClickListener(this);
		main_LinearLayout_bottom_shopping.setOnClickListener(this);
		main_LinearLayout_bottom_account.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		changeContent(v);

	}

	public void changeContent(View v) {
		// When the account tab is tapped while logged out, only LoginActivity is opened; the
		// visible fragment and the highlight stay on the previous tab.
		if (v.getId() == R.id.main_LinearLayout_bottom_account
				&& !MenberUtils.init().CheckLogin()) {// 未登录
			Intent mIntent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(mIntent);
		} else {

			showFragment(v);

			// Highlighting the new tab and then reverting the old one leaves exactly one tab
			// highlighted.
			resetNowOnClick(v);
			if (aboveOnclick == null) {
				aboveOnclick = v;
			} else {
				// Re-tapping the current tab must skip the reset; otherwise aboveOnclick and v
				// would be the same view and the highlight applied just above would be removed
				// again.
				if (aboveOnclick != v) {
					resetAboveOnClick();
					aboveOnclick = v;
				}
			}
		}
	}

	/**
	 * Every fragment that exists is hidden first, and then the chosen one is either added to the
	 * content frame for the first time or shown again. For example, tapping Home, then Service,
	 * then Home adds Home, then hides Home and adds Service, then hides both and shows Home. An id
	 * that matches no tab leaves every fragment hidden.
	 */
	private void showFragment(View v) {
		FragmentTransaction transaction = fragmentManaget.beginTransaction();
		hideFragments(transaction);
		switch (v.getId()) {
		case R.id.main_LinearLayout_bottom_home:// 首页
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.main_FrameLayout_content, mHomeFragment);
			} else {
				transaction.show(mHomeFragment);
			}
			break;
		case R.id.main_LinearLayout_bottom_service:// 服务
			if (mServiceFragment == null) {
				mServiceFragment = new ServiceFragment();
				transaction.add(R.id.main_FrameLayout_content, mServiceFragment);
			} else {
				transaction.show(mServiceFragment);
			}
			break;
		case R.id.main_LinearLayout_bottom_classification:// 分类
			if (mClassificationFragment == null) {
				mClassificationFragment = new ClassificationFragment();
				transaction.add(R.id.main_FrameLayout_content,
						mClassificationFragment);
			} else {
				transaction.show(mClassificationFragment);
			}
			break;
		case R.id.main_LinearLayout_bottom_shopping:// 购物车
			if (mShoppingFragment == null) {
				mShoppingFragment = new ShoppingFragment();
				transaction.add(R.id.main_FrameLayout_content, mShoppingFragment);
			} else {
				transaction.show(mShoppingFragment);
			}
			break;
		case R.id.main_LinearLayout_bottom_account:// 我
			if (mAccountFragment == null) {
				mAccountFragment = new AccountFragment();
				transaction.add(R.id.main_FrameLayout_content, mAccountFragment);
			} else {
				transaction.show(mAccountFragment);
			}
			break;

		}
		// Commits even if the activity state has already been saved, where a plain commit would
		// throw; in that case the change may not survive a state restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Also hides the fragment about to be shown; showFragment calls show for it later in the same
	 * transaction, so the result is a single visible fragment.
	 */
	private void hideFragments(FragmentTransaction transaction) {

		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mClassificationFragment != null) {
			transaction.hide(mClassificationFragment);
		}
		if (mServiceFragment != null) {
			transaction.hide(mServiceFragment);
		}
		if (mShoppingFragment != null) {
			transaction.hide(mShoppingFragment);
		}
		if (mAccountFragment != null) {
			transaction.hide(mAccountFragment);
		}
	}

	/**
	 * Sets the checked icon and the highlight color for the tapped tab only; clearing the previous
	 * tab is left to resetAboveOnClick.
	 */
	private void resetNowOnClick(View v) {
		switch (v.getId()) {
		case R.id.main_LinearLayout_bottom_home:// 首页
			main_ImageView_bottom_home.setImageResource(R.drawable.icon_home_check);
			main_TextView_bottom_home.setTextColor(Color.parseColor("#FB4920"));
			break;
		case R.id.main_LinearLayout_bottom_service:// 服务
			main_ImageView_bottom_service
					.setImageResource(R.drawable.icon_service_check);
			main_TextView_bottom_service.setTextColor(Color
					.parseColor("#FB4920"));
			break;
		case R.id.main_LinearLayout_bottom_classification:// 分类
			main_ImageView_bottom_classification
					.setImageResource(R.drawable.icon_classification_check);
			main_TextView_bottom_classification.setTextColor(Color
					.parseColor("#FB4920"));
			break;
		case R.id.main_LinearLayout_bottom_shopping:// 购物车
			main_ImageView_bottom_shopping
					.setImageResource(R.drawable.icon_shopping_check);
			main_TextView_bottom_shopping.setTextColor(Color
					.parseColor("#FB4920"));
			break;
		case R.id.main_LinearLayout_bottom_account:// 我
			main_ImageView_bottom_account
					.setImageResource(R.drawable.icon_account_check);
			main_TextView_bottom_account.setTextColor(Color
					.parseColor("#FB4920"));
			break;

		}
	}

	/**
	 * Restores the plain icon and white text of the previously highlighted tab; it reads
	 * aboveOnclick, so callers check that field is non-null and then replace it with the new tab.
	 */
	private void resetAboveOnClick() {
		switch (aboveOnclick.getId()) {
		case R.id.main_LinearLayout_bottom_home:// 首页
			main_ImageView_bottom_home.setImageResource(R.drawable.icon_home);
			main_TextView_bottom_home
					.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.main_LinearLayout_bottom_service:// 服务
			main_ImageView_bottom_service
					.setImageResource(R.drawable.icon_service);
			main_TextView_bottom_service.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case R.id.main_LinearLayout_bottom_classification:// 分类
			main_ImageView_bottom_classification
					.setImageResource(R.drawable.icon_classification);
			main_TextView_bottom_classification.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case R.id.main_LinearLayout_bottom_shopping:// 购物车
			main_ImageView_bottom_shopping
					.setImageResource(R.drawable.icon_shopping);
			main_TextView_bottom_shopping.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case R.id.main_LinearLayout_bottom_account:// 我
			main_ImageView_bottom_account
					.setImageResource(R.drawable.icon_account);
			main_TextView_bottom_account.setTextColor(Color
					.parseColor("#ffffff"));
			break;

		}
	}
}
