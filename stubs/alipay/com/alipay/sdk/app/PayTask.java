// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which can't be had here.
// It never takes money: pay() answers unpaid (resultStatus 6001, the user left the payment) unless a
// test's own call to setPaid(true) has made it answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Only tests call this. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /** Takes the signed order string and answers in the SDK's form resultStatus={..};memo={..};result={..}. */
    public String pay(String payInfo) {
        if (activity == null || payInfo == null || payInfo.isEmpty()) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
