// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which can't be had here.
// It never takes money: pay() answers unpaid (resultStatus 6001, the user left the payment) unless a
// test's own call to setPaid(true) has made it answer paid (resultStatus 9000). Before it answers paid it
// sends, as Alipay does, the merchant notification (out_trade_no, total_fee, trade_status) as a form POST
// to the order string's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            // This stub posts the notification itself, synchronously, before pay() returns; with
            // Alipay the notify_url POST comes from Alipay's servers, apart from the client's
            // result.
            notifyMerchant(payInfo);
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Posts the trade's notification to the order string's notify_url (its fields are name="value"). */
    private static void notifyMerchant(String payInfo) {
        Map<String, String> order = new HashMap<String, String>();
        Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(payInfo);
        while (field.find()) {
            order.put(field.group(1), field.group(2));
        }
        try {
            String form = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
