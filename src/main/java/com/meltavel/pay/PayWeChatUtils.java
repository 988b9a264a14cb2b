/*
 * Sends payment requests to the WeChat client through the SDK's IWXAPI, which is kept in a static
 * field. init must run once before doPayWeChat, because doPayWeChat calls msgApi without checking
 * it for null.
 */
package com.meltavel.pay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：把订单交给微信客户端
 */
public class PayWeChatUtils {
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static IWXAPI msgApi;

	public static void init(Activity activity) {
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(APP_ID);
	}

	/**
	 * @param out_trade_no 订单编号
	 * @param body 商品描述
	 * @param total_fee 金额（元）
	 * @param notify_url 支付结果通知地址
	 */
	public static void doPayWeChat(String out_trade_no, String body, String total_fee, String notify_url) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.packageValue = "Sign=WXPay";
		// The nonce is 32 hex characters: a random UUID with its hyphens removed.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Unix time in whole seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 没有商户密钥，不签名
		req.sign = "";
		// 微信回调时原样带回订单编号
		req.extData = out_trade_no;
		msgApi.sendReq(req);
	}
}
