/*
 * Runs the order-confirmation screen. On creation it posts the cart id and source flag to
 * buy_step1, shows the consignee, totals and goods count from the reply, and seeds a
 * GoodsBuyStepTwo with the fields the final submission needs. The address, pick-up and invoice
 * screens are opened for a result, and a chosen address is posted to change_address to obtain the
 * offpay hashes. Submitting first runs change_address when no offpay hash is stored yet, then
 * buy_step2, whose pay_sn and displayed total go to the payment screen. The three requests share
 * goodsBuyStepTwo, freight_hash and the isInputOrder flag.
 */
package com.meltavel.view.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.AddressListEntity;
import com.entity.GoodsBuyStepTwo;
import com.entity.OrderConfirmGoodsListEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.OrderGoodsPayTapeActivity;
import com.meltavel.view.activity.address.AddressListActivity;
import com.meltavel.view.activity.address.PickUpActivity;
import com.meltavel.view.activity.invoice.AddInvoiceActivity;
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 * 
 */
@ContentView(R.layout.activity_order_confirm)
public class OderConfirmActivity extends BaseActivity implements
												View.OnClickListener {
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;

	@ViewInject(R.id.consignee_address_LinearLayout_null)
	private LinearLayout consignee_address_LinearLayout_null;

	@ViewInject(R.id.consignee_address_LinearLayout_content)
	private LinearLayout consignee_address_LinearLayout_content;

	@ViewInject(R.id.consignee_address_TextView_consigneer)
	private TextView consignee_address_TextView_consigneer;

	@ViewInject(R.id.consignee_address_TextView_phone)
	private TextView consignee_address_TextView_phone;

	@ViewInject(R.id.consignee_address_TextView_address)
	private TextView consignee_address_TextView_address;

	@ViewInject(R.id.order_confirm_LinearLayout_distribution_mode)
	private LinearLayout order_confirm_LinearLayout_distribution_mode;

	@ViewInject(R.id.order_confirm_LinearLayout_goods_detail)
	private LinearLayout order_confirm_LinearLayout_goods_detail;

	@ViewInject(R.id.order_confirm_LinearLayout_invoice)
	private LinearLayout order_confirm_LinearLayout_invoice;

	@ViewInject(R.id.order_confirm_TextView_goods_money)
	private TextView order_confirm_TextView_goods_money;

	@ViewInject(R.id.order_confirm_TextView_return)
	private TextView order_confirm_TextView_return;

	@ViewInject(R.id.order_confirm_TextView_express_money)
	private TextView order_confirm_TextView_express_money;

	@ViewInject(R.id.order_confirm_TextView_total_money)
	private TextView order_confirm_TextView_total_money;

	@ViewInject(R.id.order_confirm_TextView_input_order)
	private TextView order_confirm_TextView_input_order;

	@ViewInject(R.id.order_confirm_LinearLayout_pickup)
	private LinearLayout order_confirm_LinearLayout_pickup;

	@ViewInject(R.id.order_confirm_TextView_total_money_bottom)
	private TextView order_confirm_TextView_total_money_bottom;

	@ViewInject(R.id.order_confirm_TextView_total_num)
	private TextView order_confirm_TextView_total_num;

	/** 购物车id */
	private String cart_id;
	/** 商品
	 * 是否来自购物车 0:立即购买 1:购物车 
	 */
	private String ifcart;

	/**
	 * Address chosen in the address list; it is set only when that screen returns result code 1001
	 * to request 1000.
	 */
	private AddressListEntity.AddressDetailEntity mEntity;

	/**
	 * Extra keys the launching Intent is expected to carry; FROMCART and FROMNOW are the two
	 * values the ifcart extra takes, and both are sent as-is to buy_step1 and buy_step2.
	 */
	public static final String IFCART = "ifcart";
	public static final String CART_ID = "cart_id";
	public static final String FROMCART = "1";//购物车
	public static final String FROMNOW = "0";//立即购买

	/**
	 * These come from the step-one address_info (address_id also from an address picked on screen)
	 * and feed changeAddress when the order is submitted without a new address pick.
	 */
	private String address_id, city_id, area_id;
	/**
	 * Every goods_list entry of every store in the step-one reply is appended here, in store
	 * iteration order.
	 */
	private JSONArray checkGoodsjsonArray;
	/**
	 * Collects the buy_step2 parameters. Cart id, ifcart, address, invoice and vat_hash come from
	 * step one; the offpay hashes and the address come from change_address; the invoice can be
	 * replaced by the invoice screen.
	 */
	private GoodsBuyStepTwo goodsBuyStepTwo;

	/**
	 * Hash returned by buy_step1 and passed unchanged to every change_address request, whichever
	 * address is being set.
	 */
	private String freight_hash;

	/**
	 * True while a submit is waiting on change_address, so that its reply goes on to buy_step2
	 * instead of only refreshing the hashes.
	 */
	private boolean isInputOrder = false;

	/**
	 * Goods list received from the caller under key GoodsList; this screen only forwards it to the
	 * goods-list screen.
	 */
	private OrderConfirmGoodsListEntity mOrderConfirmGoodsListEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields, which initView needs because it sets listeners on them.
		ViewUtils.inject(this);
		// The caller supplies cart_id, ifcart and the serializable goods list as extras.
		Bundle mBundle = getIntent().getExtras();
		cart_id = mBundle.getString(CART_ID);
		ifcart = mBundle.getString(IFCART);
		mOrderConfirmGoodsListEntity = (OrderConfirmGoodsListEntity) mBundle
				.getSerializable("GoodsList");
		// initView must run before the step-one request because its callback writes into
		// goodsBuyStepTwo and checkGoodsjsonArray, which initView creates.
		initView();
		inputBuyGoodsStepOne(cart_id, ifcart);
	}

	private void initView() {
		goodsBuyStepTwo = new GoodsBuyStepTwo();
		checkGoodsjsonArray = new JSONArray();
		title_ImageButton_btnBack.setOnClickListener(this);
		consignee_address_LinearLayout_content.setOnClickListener(this);
		consignee_address_LinearLayout_null.setOnClickListener(this);
		order_confirm_TextView_input_order.setOnClickListener(this);
		order_confirm_LinearLayout_invoice.setOnClickListener(this);
		order_confirm_LinearLayout_goods_detail.setOnClickListener(this);
		order_confirm_LinearLayout_pickup.setOnClickListener(this);

	}

	private void showAddress(String true_name, String mob_phone, String address) {
		consignee_address_TextView_consigneer.setText(true_name);
		consignee_address_TextView_phone.setText(mob_phone);
		consignee_address_TextView_address.setText(address);
	}

	/**
	 * Only the goods total is known at this point, so the return and express fields show 0 and
	 * both total fields repeat the goods money. For example, money 59.5 and num 3 show 59.5, 0, 0,
	 * 59.5, ￥59.5 and 3.
	 */
	private void showTotalMoney(double money, int num) {
		order_confirm_TextView_goods_money.setText(money + "");
		order_confirm_TextView_return.setText(0 + "");
		order_confirm_TextView_express_money.setText(0 + "");
		order_confirm_TextView_total_money.setText(money + "");
		order_confirm_TextView_total_money_bottom.setText("￥" + money);
		order_confirm_TextView_total_num.setText(num + "");
	}

	/** 第一次进入 */
	private void inputBuyGoodsStepOne(final String cartid, final String ifCart) {
		// Posts the member auth token with the cart id and source flag; the reply holds the saved
		// address, the per-store cart list, invoice info and the hashes under datas.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("cart_id", cartid);
		params.addBodyParameter("ifcart", ifCart);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_buy&op=buy_step1",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject returnResult = new JSONObject(
									responseInfo.result);
							JSONObject data = returnResult
									.getJSONObject("datas");
							// A server error string under datas is shown in a dialog, and nothing
							// else in that reply is used.
							if (data.has("error")) {
								showDailog(data.getString("error"));
							} else {
								// address_info
								JSONObject address_info = data
										.optJSONObject("address_info");
								// Without a saved address, the empty-address layout is shown and
								// address_id, city_id and area_id stay null until the user picks
								// one.
								if (address_info != null) {
									city_id = address_info.optString("city_id");
									area_id = address_info.optString("area_id");
									address_id = address_info
											.optString("address_id");
									showAddress(
											address_info.optString("true_name"),
											address_info.optString("mob_phone"),
											address_info
													.optString("area_info")
													+ " "
													+ address_info
															.optString("address"));
									// Stored into step two here so that a submit without another
									// address pick still sends this id.
									goodsBuyStepTwo
											.setAddress_id(address_info
													.optString("address_id"));

								} else {
									consignee_address_LinearLayout_content
											.setVisibility(View.GONE);
									consignee_address_LinearLayout_null
											.setVisibility(View.VISIBLE);
								}
								// store_cart_list
								JSONObject store_cart_list = returnResult
										.getJSONObject("datas")
										.optJSONObject("store_cart_list");
								// inv_info
								JSONObject inv_info = returnResult
										.getJSONObject("datas")
										.optJSONObject("inv_info");
								// freight_hash
								freight_hash = returnResult.getJSONObject(
										"datas").getString(
										"freight_hash");
								// 获取商品数量 计算总价
								double sum = 0;
								int goodsNum = 0;
								// Each key of store_cart_list is a store. Its store_goods_total is
								// added to sum, and the goods_num of each goods_list item is added
								// to goodsNum. For example, two stores with totals 30.0 and 12.5
								// and items of 2+1 and 4 give sum 42.5 and goodsNum 7.
								Iterator itt = store_cart_list.keys();
								while (itt.hasNext()) {
									String key = itt.next().toString();
									sum += store_cart_list.optJSONObject(key)
											.getDouble("store_goods_total");
									JSONArray item = store_cart_list
											.optJSONObject(key).optJSONArray(
													"goods_list");
									for (int i = 0; i < item.length(); i++) {
										checkGoodsjsonArray.put(item
												.optJSONObject(i));
										// 获取商品数量
										goodsNum += item.optJSONObject(i)
												.getInt("goods_num");
									}
								}
								showTotalMoney(sum, goodsNum);

								// cart_id
								goodsBuyStepTwo.setCart_id(cartid);
								// ifcart
								goodsBuyStepTwo.setIfcart(ifCart);
								// inv_id
								if (inv_info != null && inv_info.has("inv_id")) {
									// The invoice id is set only when inv_info carries inv_id; the
									// invoice screen can overwrite it later.
									goodsBuyStepTwo.setInvoice_id(inv_info
											.getString("inv_id"));
								}
								// vat_hash
								goodsBuyStepTwo.setVat_hash(returnResult
										.getJSONObject("datas")
										.optString("vat_hash"));
								// pay_name
								goodsBuyStepTwo.setPay_name("online");
								// pd_pay
								goodsBuyStepTwo.setPd_pay("0");
							}

						} catch (JSONException e) {
							// A parse failure is only logged, so the screen keeps whatever was
							// filled in before the exception and later steps see the step-two
							// fields set so far.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the library's message is shown in a simple alert
						// and the screen stays open with empty fields.
						CommonUtils
								.showSimpleAlertDlalog(
										OderConfirmActivity.this,
										getString(R.string.goods_detail_tip),
										msg);

					}
				});
	}

	/** 更换收货地址 */
	private void changeAddress(final String addressId, String freight_hash,
			String city_id, String area_id) {
		// Only freight_hash, city_id and area_id go to the server; addressId is recorded into
		// goodsBuyStepTwo after the reply arrives.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("freight_hash", freight_hash);
		params.addBodyParameter("city_id", city_id);
		params.addBodyParameter("area_id", area_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_buy&op=change_address",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Both offpay hashes are read from datas. If either is missing,
							// getString throws, the address id is not stored and no submit
							// follows.
							JSONObject returnResult = new JSONObject(
									responseInfo.result);
							// offpay_hash
							goodsBuyStepTwo
									.setOffpay_hash(returnResult.optJSONObject(
											"datas").getString(
											"offpay_hash"));
							// offpay_hash_batch
							goodsBuyStepTwo
									.setOffpay_hash_batch(returnResult
											.optJSONObject("datas")
											.getString("offpay_hash_batch"));
							// changeaddress表示已经设置address 提交订单时候要用到
							goodsBuyStepTwo.setAddress_id(addressId);
							// isInputOrder is set only by the submit button, so an address picked
							// before submitting just refreshes the hashes. Submitting the order
							// clears it, so a later address change submits nothing.
							if (isInputOrder) {
								inputBuyGoodsStepTwo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils
								.showSimpleAlertDlalog(
										OderConfirmActivity.this,
										getString(R.string.goods_detail_tip),
										msg);
					}
				});
	}

	/** 提交订单 */
	private void inputBuyGoodsStepTwo() {
		// The flag is cleared before the request so the pending-submit state ends whether
		// buy_step2 succeeds or fails.
		isInputOrder = false;
		// Both callbacks stop this loading dialog.
		LoadingUtils.init(this).startLoadingDialog();
		// Every parameter is read from goodsBuyStepTwo, so step one and change_address must have
		// filled it first; onClick makes sure an offpay hash exists before calling this directly.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		// cart_id
		params.addBodyParameter("cart_id", goodsBuyStepTwo.getCart_id());
		// ifcart
		params.addBodyParameter("ifcart", goodsBuyStepTwo.getIfcart());
		// address_id
		params.addBodyParameter("address_id", goodsBuyStepTwo.getAddress_id());
		// vat_hash
		params.addBodyParameter("vat_hash", goodsBuyStepTwo.getVat_hash());
		// offpay_hash
		params.addBodyParameter("offpay_hash", goodsBuyStepTwo.getOffpay_hash());
		// offpay_hash_batch
		params.addBodyParameter("offpay_hash_batch",
				goodsBuyStepTwo.getOffpay_hash_batch());
		// pay_name
		params.addBodyParameter("pay_name", goodsBuyStepTwo.getPay_name());
		// invoice_id
		params.addBodyParameter("invoice_id", goodsBuyStepTwo.getInvoice_id());
		// voucher
		params.addBodyParameter("voucher", goodsBuyStepTwo.getVoucher());
		// pd_pay
		params.addBodyParameter("pd_pay", goodsBuyStepTwo.getPd_pay());
		// password
		params.addBodyParameter("password", goodsBuyStepTwo.getPassword());
		// fcode
		params.addBodyParameter("fcode", goodsBuyStepTwo.getFcode());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=member_buy&op=buy_step2",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(OderConfirmActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							// The payment screen gets the pay_sn from datas and the total text
							// exactly as displayed, including the ￥ prefix.
							Intent mIntent = new Intent(
									OderConfirmActivity.this,
									OrderGoodsPayTapeActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString(
									"pay_sn",
									result.optJSONObject("datas")
											.getString("pay_sn"));
							mBundle.putString("money",
									order_confirm_TextView_total_money_bottom
											.getText().toString());
							mIntent.putExtras(mBundle);
							startActivity(mIntent);

						} catch (JSONException e) {
							// If pay_sn is absent, the exception is only logged and the payment
							// screen is not opened.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is stopped before the alert so the failure message is not
						// hidden behind it.
						LoadingUtils.init(OderConfirmActivity.this)
								.stopLoadingDialog();
						CommonUtils
								.showSimpleAlertDlalog(
										OderConfirmActivity.this,
										getString(R.string.goods_detail_tip),
										msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		// Forwards the entity received at launch under key goodsList, which
		// OrderConfirmGoodsListActivity reads back.
		case R.id.order_confirm_LinearLayout_goods_detail:
			Intent mItent1 = new Intent(this,
					OrderConfirmGoodsListActivity.class);
			Bundle mBundle1 = new Bundle();
			mBundle1.putSerializable("goodsList", mOrderConfirmGoodsListEntity);
			mItent1.putExtras(mBundle1);
			startActivity(mItent1);
			break;
		case R.id.order_confirm_LinearLayout_invoice:
			Intent mIntent = new Intent();
			mIntent.setClass(this, AddInvoiceActivity.class);
			// Request code 2000 is matched with result code 2001 in onActivityResult.
			startActivityForResult(mIntent, 2000);
			break;
		case R.id.order_confirm_LinearLayout_pickup:
			Intent mItent2 = new Intent(this, PickUpActivity.class);
			Bundle mBundle2 = new Bundle();
			// address_id is the one set by step one or the address picked on screen.
			mBundle2.putString("address_id", address_id);
			mBundle2.putString("true_name",
					consignee_address_TextView_consigneer.getText().toString()
							.trim());
			mBundle2.putString("mob_phone",
					consignee_address_TextView_phone.getText().toString()
							.trim());
			mItent2.putExtras(mBundle2);
			// Request code 3300; the pick-up screen answers with result code 3330.
			startActivityForResult(mItent2, 3300);
			break;
		case R.id.order_confirm_TextView_input_order: 
			// No offpay hash means change_address has not succeeded yet. In that case the current
			// address is sent first and its reply continues to buy_step2 through isInputOrder;
			// otherwise the order is submitted directly.
			isInputOrder = true;
			if (goodsBuyStepTwo.getOffpay_hash() == null) {
				changeAddress(address_id, freight_hash, city_id, area_id);
			} else {
				inputBuyGoodsStepTwo();
			}
			break;
		case R.id.consignee_address_LinearLayout_content:
		case R.id.consignee_address_LinearLayout_null:
			// Both the filled and the empty address layouts open the address list in order mode,
			// with request code 1000.
			Intent it = new Intent(this, AddressListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", "order");
			it.putExtras(mBundle);
			startActivityForResult(it, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1001 from the address list carries CheckBoxEntity. The new address is shown
		// and sent to change_address with its own city and area, then the filled layout replaces
		// the empty one.
		if (requestCode == 1000 && resultCode == 1001) {
			mEntity = (AddressListEntity.AddressDetailEntity) data
					.getSerializableExtra("CheckBoxEntity");
			// Updating address_id makes later pick-up requests and submit-triggered change_address
			// calls use this address.
			address_id = mEntity.getAddress_id();
			showAddress(
					mEntity.getTrue_name(),
					mEntity.getMob_phone(),
					mEntity.getArea_info() + " " + mEntity.getAddress());
			changeAddress(mEntity.getAddress_id(), freight_hash,
					mEntity.getCity_id(), mEntity.getArea_id());
			//这里更换一下布局
			consignee_address_LinearLayout_content.setVisibility(View.VISIBLE);
			consignee_address_LinearLayout_null.setVisibility(View.GONE);
		} else if (requestCode == 2000 && resultCode == 2001) {
			// Replaces any inv_id taken from step one.
			goodsBuyStepTwo.setInvoice_id(data.getExtras().getString("inv_id"));
		} else if (requestCode == 3300 && resultCode == 3330) {
			// A pick-up result replaces only the address text; the name and phone stay as shown,
			// and the hashes are refreshed for the pick-up address.
			Bundle mBundle = data.getExtras();
			consignee_address_TextView_address.setText(mBundle
					.getString("address_info"));
			changeAddress(mBundle.getString("address_id"), freight_hash,
					mBundle.getString("city_id"), mBundle.getString("area_id"));
			//这里更换一下布局
			consignee_address_LinearLayout_content.setVisibility(View.VISIBLE);
			consignee_address_LinearLayout_null.setVisibility(View.GONE);
		}
	}

	/**
	 * Pressing OK closes the whole screen only for the exact off-shelf message, since nothing can
	 * be ordered then; any other error just dismisses the dialog.
	 */
	private void showDailog(final String msg) {
		new LianAlertDialog.Builder(this)
		.setTitle(getString(R.string.goods_detail_tip))
		.setMessage(msg)
		.setMiddleButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 商品已下架或不存在
						if (msg.equals("商品已下架或不存在")) {
							dialog.dismiss();
							finish();
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

}
