/*
 * Runs an Alipay payment. payOrder stores the order number, amount and activity in static fields.
 * It then builds a quoted key=value order string, RSA-signs it, URL-encodes the signature and
 * calls PayTask.pay on a new thread. The raw result is posted to mHandler. The handler records the
 * order through MenberUtils, sets a success flag from the result status and opens
 * OrderResultOkActivity in every case. The fields are static and shared, so a second payOrder
 * before the first result arrives overwrites the values the handler will use.
 */
package com.meltavel.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.meltavel.view.activity.order.OrderResultOkActivity;
import com.utils.MenberUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayUtils {
    /**
     * 支付宝
     */
    private static final int SDK_PAY_FLAG = 1;
    private static String pay_sn;
    private static String money;
    private static Activity mActivity;

    /**
     * Built with no explicit Looper, so it attaches to the looper of the thread that first loads
     * PayUtils.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Runs before the status check, so failed and pending payments are recorded
                    // too.
                    MenberUtils.init().saveOrderInfo(pay_sn, money);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // TextUtils.equals accepts null, so a missing status falls to the false
                        // branch rather than throwing.
                        MenberUtils.init().setState(true);
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, OrderResultOkActivity.class);
                        mActivity.startActivity(mIntent);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        MenberUtils.init().setState(false);
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, OrderResultOkActivity.class);
                        mActivity.startActivity(mIntent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * @param pay_sn      订单编号
     * @param title       标题
     * @param body        内容
     * @param money       金额
     * @param url         地址
     * @param activity
     */
    public static void payOrder(String pay_sn,String title,String body,String money,String url,final Activity activity) {
        PayUtils.pay_sn=pay_sn;
        PayUtils.money=money;
        mActivity=activity;
        String orderInfo = getPayOrderInfo(pay_sn, title, body, money, url);
        String sign = sign(orderInfo);
        try {
            // If encoding fails, the signature is used raw and only a stack trace is printed.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appends the signature in quotes, then the sign type; for example, a signature "ab+c="
        // becomes sign="ab%2Bc%3D"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
                + getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The result string is handed back through mHandler, so handling happens on the
                // handler's thread, not on this worker thread.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Each value is placed between double quotes with no escaping, so title, body and url must not
     * contain a double quote. Null arguments appear as the text null.
     */
    private static String getPayOrderInfo(String pay_sn,String title, String body,String money,String url) {
        String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID_PLACEHOLDER" + "\"";
        orderInfo += "&seller_id=" + "\"" + "pay@shop.example" + "\"";
        orderInfo += "&out_trade_no=" + "\"" + pay_sn + "\"";
        orderInfo += "&subject=" + "\"" + title + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + money + "\"";
        orderInfo += "&notify_url=" + "\"" + url + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * The signature covers exactly the string built by getPayOrderInfo, so payOrder must append it
     * to that same unchanged string.
     */
    private static String sign(String content) {
        return SignUtils.sign(content, "RSA_PRIVATE_KEY_PLACEHOLDER");
    }

    private static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
