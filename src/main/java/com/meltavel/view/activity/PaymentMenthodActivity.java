/*
 * Shows a pending recharge order (fuel card, game point card or phone top-up) built from Intent
 * extras, and turns a tap on a payment row into a server order followed by a payment SDK call.
 * onCreate binds the views, fills them according to the "type" extra, calls PayWeChatUtils.init
 * and wires the clicks. A pay row calls payPhone, payOil or payGame. Each reads its values back
 * from the on-screen TextViews and sends them as GET query parameters to a BuildOrder endpoint. On
 * a status-1 reply it passes the returned pay serial number to PayUtils or PayWeChatUtils. All
 * three requests write their parsed reply into the shared mPhoneResult field.
 */
package com.meltavel.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.PhonePayResultEntity;
import com.entity.RechargePayResultEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.pay.PayUtils;
import com.meltavel.pay.PayWeChatUtils;
import com.meltavel.view.R;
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
import com.utils.MenberUtils;

/**
 * The xUtils ContentView annotation sets the layout, and the views are bound only when
 * ViewUtils.inject runs in onCreate. Until then every ViewInject field below is null.
 */
@ContentView(R.layout.activity_payment_menthod)
public class PaymentMenthodActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	
	/**
	 * 根据类型设置支付界面显示数据
	 * 如果是加油
	 */
	public static final String OIL = "oil";
	/**
	 * 如果是点卡
	 */
	public static final String GAME = "game";
	/**
	 * 如果是话费
	 */
	public static final String PHONE = "phone";
	
	/**
	 * 支付方式，类型 
	 */
	// 支付宝支付
	@ViewInject(R.id.pay_type_LinearLayout_zhifu)
	private LinearLayout pay_type_LinearLayout_zhifu;
	// 微信支付
	@ViewInject(R.id.pay_type_LinearLayout_wechat)
	private LinearLayout pay_type_LinearLayout_wechat;
	// 余额支付
	@ViewInject(R.id.pay_type_LinearLayout_money)
	private LinearLayout pay_type_LinearLayout_money;
	
	/**
	 * 需要支付的钱数
	 */
	@ViewInject(R.id.payment_menthod_TextView_pay_money)
	private TextView payment_menthod_TextView_pay_money;
	
	/**
	 * The three tip/value pairs below are shared by all types. init relabels the tips and fills
	 * the values per type, so one TextView can hold a phone number or a game name, depending on
	 * type.
	 */
	@ViewInject(R.id.payment_menthod_TextView_phoneNum_gameName_tip)
	private TextView payment_menthod_TextView_phoneNum_gameName_tip;
	@ViewInject(R.id.payment_menthod_TextView_phoneNum_gameName)
	private TextView payment_menthod_TextView_phoneNum_gameName;
	
	@ViewInject(R.id.payment_menthod_TextView_money_oilNum_gameNum_tip)
	private TextView payment_menthod_TextView_money_oilNum_gameNum_tip;
	@ViewInject(R.id.payment_menthod_TextView_money_oilNum_gameNum)
	private TextView payment_menthod_TextView_money_oilNum_gameNum;
	
	@ViewInject(R.id.payment_menthod_TextView_belong_name_gameCount_tip)
	private TextView payment_menthod_TextView_belong_name_gameCount_tip;
	@ViewInject(R.id.payment_menthod_TextView_belong_name_gameCount)
	private TextView payment_menthod_TextView_belong_name_gameCount;
	
	/**
	 * Set once in init from the "type" extra and compared with OIL, GAME and PHONE. onClick routes
	 * by it, and any value other than PHONE or OIL goes to payGame.
	 */
	private String type = "";
	
	/**
	 * Holds the last parsed order reply, overwritten by whichever request callback ran most
	 * recently. It is set to null when the reply body is not valid JSON.
	 */
	private PhonePayResultEntity mPhoneResult;
	
	/**
	 * Set only for the GAME type, from the "goodsid" extra. payGame sends it as a query parameter.
	 */
	private  String goodsid;//商品ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because init writes into the injected TextViews.
		ViewUtils.inject(this);
		init();
		// Runs before any click can reach doPayWeChat, which is given no activity of its own.
		PayWeChatUtils.init(this);
		initListener();
	}
	
	private void  init(){
		// The caller must supply a "type" string extra; the other keys read depend on it. For
		// example, PHONE reads "phoneNum", "phoneFree", "phoneBelong" and "phonePayMoney". If type
		// matches none of the three, the labels keep their layout defaults.
		Bundle mBundle=getIntent().getExtras();
		type=mBundle.getString("type");
		// For OIL the slots hold the contact phone, the fuel-card number and the holder name.
		// payOil later sends the second as "account" and the first as "mobile".
		if(type.equals(OIL)){//加油
			payment_menthod_TextView_phoneNum_gameName_tip.setText(R.string.payment_menthod_phoneNum_tip);
			payment_menthod_TextView_money_oilNum_gameNum_tip.setText(R.string.payment_menthod_oilNum_tip);
			payment_menthod_TextView_belong_name_gameCount_tip.setText(R.string.payment_menthod_userName_tip);
			payment_menthod_TextView_phoneNum_gameName.setText(mBundle.getString("oilPhoneNum"));
			payment_menthod_TextView_money_oilNum_gameNum.setText(mBundle.getString("oilNum"));
			payment_menthod_TextView_belong_name_gameCount.setText(mBundle.getString("oilName"));
			payment_menthod_TextView_pay_money.setText(mBundle.getString("oilPayMoney"));
		}else if(type.equals(GAME)){//点卡
			payment_menthod_TextView_phoneNum_gameName_tip.setText(R.string.payment_menthod_gameName_tip);
			payment_menthod_TextView_belong_name_gameCount_tip.setText(R.string.payment_menthod_gameCount_tip);
			payment_menthod_TextView_money_oilNum_gameNum_tip.setText(R.string.payment_menthod_gameAccount_tip);
			payment_menthod_TextView_phoneNum_gameName.setText(mBundle.getString("goodsname"));
			payment_menthod_TextView_belong_name_gameCount.setText(mBundle.getString("num"));
			payment_menthod_TextView_money_oilNum_gameNum.setText(mBundle.getString("acount"));
			payment_menthod_TextView_pay_money.setText(mBundle.getString("gameMoney"));
			goodsid=mBundle.getString("goodsid");
		}else if(type.equals(PHONE)){//手机
			payment_menthod_TextView_phoneNum_gameName_tip.setText(R.string.payment_menthod_phoneNum_tip);
			payment_menthod_TextView_money_oilNum_gameNum_tip.setText(R.string.payment_menthod_money_tip);
			payment_menthod_TextView_belong_name_gameCount_tip.setText(R.string.payment_menthod_belongto_tip);
			payment_menthod_TextView_phoneNum_gameName.setText(mBundle.getString("phoneNum"));
			payment_menthod_TextView_money_oilNum_gameNum.setText(mBundle.getString("phoneFree"));
			payment_menthod_TextView_belong_name_gameCount.setText(mBundle.getString("phoneBelong"));
			payment_menthod_TextView_pay_money.setText(mBundle.getString("phonePayMoney"));
		}
	}
	
	private void initListener() {
		pay_type_LinearLayout_zhifu.setOnClickListener(this);
		pay_type_LinearLayout_wechat.setOnClickListener(this);
		pay_type_LinearLayout_money.setOnClickListener(this);
		
		// The back button shares the same onClick dispatcher as the three payment rows.
		title_ImageButton_btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		// Both online rows route the same way: PHONE to payPhone, OIL to payOil, and anything else
		// to payGame. The string passed becomes the "payment" parameter and later picks the SDK
		// branch in the reply handler.
		case R.id.pay_type_LinearLayout_zhifu:
			if(type.equals(PHONE)){
				payPhone("alipay");
			}else if(type.equals(OIL)){
				payOil("alipay");
			}else{
				payGame("alipay");
			}
			
			break;
		case R.id.pay_type_LinearLayout_wechat:
			if(type.equals(PHONE)){
				payPhone("wxpay");
			}else if(type.equals(OIL)){
				payOil("wxpay");
			}else{
				payGame("wxpay");
			}
			break;
		// The balance row starts no request; it only opens NotOpenFunctionActivity.
		case R.id.pay_type_LinearLayout_money:
			Intent mIntent5 = new Intent();
			mIntent5.setClass(this, NotOpenFunctionActivity.class);
			startActivity(mIntent5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络请求方法
	 */
	private void payPhone(final String type){
		// The parameter type shadows the field. Here and in the callback it is the payment code
		// ("alipay" or "wxpay"), not the recharge kind, and it is final because the anonymous
		// callback reads it.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("uid", MenberUtils.init().getMemUid());
		params.addQueryStringParameter("auth_token", MenberUtils.init().getAuthToken());
		// The amount is the trimmed text of the pay-money TextView, so the sent value equals what
		// is shown. The same text is given again to the payment SDK on success.
		params.addQueryStringParameter("money", payment_menthod_TextView_pay_money.getText().toString().trim());
		params.addQueryStringParameter("account", payment_menthod_TextView_phoneNum_gameName.getText().toString().trim());
		// order_from is the constant "2" in all three request methods.
		params.addQueryStringParameter("order_from","2");
		params.addQueryStringParameter("payment",type);
		HttpUtils http=new HttpUtils();
		// send returns at once. The outcome arrives later in onSuccess or onFailure.
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/index.php?r=Mobile/BuildOrder"
				, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is parsed twice. First it is read as PhonePayResultEntity for
						// status, msg and pay_sn. Only on status 1 is it read again as
						// RechargePayResultEntity, for datas.name.
						Gson gson=new Gson();
						try {
							mPhoneResult=gson.fromJson(responseInfo.result, PhonePayResultEntity.class);
						} catch (JsonSyntaxException e) {
							// A malformed body becomes null so that the next check shows the fixed
							// "order creation failed" dialog instead of the exception propagating.
							mPhoneResult=null;
						}
						if(mPhoneResult==null){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==-3){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", mPhoneResult.getMsg());
						}else if(mPhoneResult.getStatus()==0){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==1 && type.equals("alipay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							// The returned name is passed twice, followed by the displayed amount,
							// a notify address and this activity as context.
							PayUtils.payOrder(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://api.shop.example/index.php?r=Order/Malipay",
									PaymentMenthodActivity.this);
						}else if(mPhoneResult.getStatus()==1 && type.equals("wxpay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							// The "wxpay" branch passes the same serial number, name and amount
							// with a different notify address and no activity.
							PayWeChatUtils.doPayWeChat(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://www.mall.example/mobile/api/payment/mwxpay/notify.php");
						
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failures show the xUtils message text under the "错误"
						// (error) title.
						CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", msg);
					}
				});
		
	}
	
	
	/**
	 * Differs from payPhone only in endpoint and parameters: the fuel-card number goes as
	 * "account" and the contact phone as "mobile". Reply handling is identical.
	 */
	private void payOil(final String type){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("uid", MenberUtils.init().getMemUid());
		params.addQueryStringParameter("auth_token", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("money", payment_menthod_TextView_pay_money.getText().toString().trim());
		params.addQueryStringParameter("account", payment_menthod_TextView_money_oilNum_gameNum.getText().toString().trim());
		params.addQueryStringParameter("mobile",payment_menthod_TextView_phoneNum_gameName.getText().toString().trim() );
		params.addQueryStringParameter("order_from","2");
		params.addQueryStringParameter("payment",type);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/index.php?r=Rockoil/BuildOrder"
				, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson=new Gson();
						try {
							// Overwrites the same shared mPhoneResult field, with the same
							// null-on-bad-JSON rule as payPhone.
							mPhoneResult=gson.fromJson(responseInfo.result, PhonePayResultEntity.class);
						} catch (JsonSyntaxException e) {
							mPhoneResult=null;
						}
						if(mPhoneResult==null){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==-3){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", mPhoneResult.getMsg());
						}else if(mPhoneResult.getStatus()==0){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==1 && type.equals("alipay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							PayUtils.payOrder(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://api.shop.example/index.php?r=Order/Malipay",
									PaymentMenthodActivity.this);
						}else if(mPhoneResult.getStatus()==1 && type.equals("wxpay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							PayWeChatUtils.doPayWeChat(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://www.mall.example/mobile/api/payment/mwxpay/notify.php");
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", msg);
					}
				});
		
	}
	
	/**
	 * Sends goodsid and buynum instead of money, so no amount goes to the order endpoint, yet the
	 * displayed amount is still passed to the SDK on success. buynum is sent untrimmed, unlike the
	 * other text values.
	 */
	private void payGame(final String type){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("uid", MenberUtils.init().getMemUid());
		params.addQueryStringParameter("auth_token", MenberUtils.init().getAuthToken());
		params.addQueryStringParameter("goodsid", goodsid);
		params.addQueryStringParameter("account", payment_menthod_TextView_money_oilNum_gameNum.getText().toString().trim());
		params.addQueryStringParameter("buynum",payment_menthod_TextView_belong_name_gameCount.getText().toString() );
		params.addQueryStringParameter("order_from","2");
		params.addQueryStringParameter("payment",type);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/index.php?r=Game/BuildOrder"
				, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson=new Gson();
						try {
							// Same two-step parse as the other methods. RechargePayResultEntity is
							// read only after status 1 is seen.
							mPhoneResult=gson.fromJson(responseInfo.result, PhonePayResultEntity.class);
						} catch (JsonSyntaxException e) {
							mPhoneResult=null;
						}
						if(mPhoneResult==null){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==-3){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", mPhoneResult.getMsg());
						}else if(mPhoneResult.getStatus()==0){
							CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", "生成订单失败");
						}else if(mPhoneResult.getStatus()==1 && type.equals("alipay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							PayUtils.payOrder(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://api.shop.example/index.php?r=Order/Malipay",
									PaymentMenthodActivity.this);
						}else if(mPhoneResult.getStatus()==1 && type.equals("wxpay")){
							RechargePayResultEntity mRechargePayResultEntity=gson.fromJson(responseInfo.result, RechargePayResultEntity.class);
							// The game branch uses the same notify address and serial number
							// source as the phone and fuel paths.
							PayWeChatUtils.doPayWeChat(mPhoneResult.getPay_sn(), 
									mRechargePayResultEntity.getDatas().getName(),
									payment_menthod_TextView_pay_money.getText().toString().trim(),
									"http://www.mall.example/mobile/api/payment/mwxpay/notify.php");
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Same failure dialog as the other two request methods.
						CommonUtils.showSimpleAlertDlalog(PaymentMenthodActivity.this, "错误", msg);
					}
				});
		
	}
}
