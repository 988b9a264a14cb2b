/*
 * Shows the details of one goods order that is handed in as the Serializable extra "orderDetail".
 * onCreate injects views, reads the order, then calls init to wire the click listeners and title
 * and initData to fill every field. Back finishes the screen, and both customer-service views open
 * NotOpenFunctionActivity. sendMessage formats a delimited chat string and sends it over the XMPP
 * connection held in Application.
 */
package com.meltavel.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.OrderGoodsEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.Application;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: GoodsOrderDetailActivity.java Description: 物品订单列表详细信息
 */
@ContentView(R.layout.activity_goodsorderdetail)
public class GoodsOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/* Title */
	/* 返回Button */
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	/* 头部标题TextView */
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	/* 订单编号 */
	@ViewInject(R.id.goods_order_detail_TextView_orderId)
	private TextView goods_order_detail_TextView_orderId;
	/* 订单状态 */
	@ViewInject(R.id.goods_order_detail_TextView_orderState)
	private TextView goods_order_detail_TextView_orderState;
	/* 订单商品图片 */
	@ViewInject(R.id.goods_order_detail_ImageView_img)
	private ImageView goods_order_detail_ImageView_img;
	/* 订单名称 */
	@ViewInject(R.id.goods_order_detail_TextView_orderTitle)
	private TextView goods_order_detail_TextView_orderTitle;
	/* 订单数量 */
	@ViewInject(R.id.goods_order_detail_TextView_orderNum)
	private TextView goods_order_detail_TextView_orderNum;
	/* 订单价格 */
	@ViewInject(R.id.goods_order_detail_TextView_orderPrices)
	private TextView goods_order_detail_TextView_orderPrices;
	/* 店铺 */
	@ViewInject(R.id.goods_order_detail_TextView_storeName)
	private TextView goods_order_detail_TextView_storeName;
	/* 收货人 */
	@ViewInject(R.id.goods_order_detail_TextView_consignesser)
	private TextView goods_order_detail_TextView_consignesser;
	/* 收货地址 */
	@ViewInject(R.id.goods_order_detail_TextView_address)
	private TextView goods_order_detail_TextView_address;

	/* 发票抬头 */
	@ViewInject(R.id.goods_order_detail_TextView_Invoice_head)
	private TextView goods_order_detail_TextView_Invoice_head;
	/* 发票内容 */
	@ViewInject(R.id.goods_order_detail_TextView_Invoice_content)
	private TextView goods_order_detail_TextView_Invoice_content;

	/* 实付款 */
	@ViewInject(R.id.goods_order_detail_TextView_money)
	private TextView goods_order_detail_TextView_money;

	/* 加款 */
	@ViewInject(R.id.goods_order_detail_TextView_add_money)
	private TextView goods_order_detail_TextView_add_money;

	/* 付款 */
	@ViewInject(R.id.goods_order_detail_TextView_pay_money)
	private TextView goods_order_detail_TextView_pay_money;

	/* 成交时间 */
	@ViewInject(R.id.goods_order_detail_TextView_time)
	private TextView goods_order_detail_TextView_time;

	/* 售后维权 */
	@ViewInject(R.id.goods_order_detail_TextView_service)
	private TextView goods_order_detail_TextView_service;
	/* 联系客服 */
	@ViewInject(R.id.goods_order_detail_ImageView_service)
	private ImageView goods_order_detail_ImageView_service;
	/* 我的订单数据 */
	private OrderGoodsEntity.orderItem mOrderItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The launching Intent must carry extras, because getExtras() is dereferenced directly. If
		// the "orderDetail" key is absent, mOrderItem is null and initData leaves the layout's
		// defaults.
		mOrderItem = (OrderGoodsEntity.orderItem) getIntent().getExtras().getSerializable(
				"orderDetail");
		init();
		initData();
	}

	private void init() {
		title_ImageButton_btnBack.setOnClickListener(this);
		title_TextView_title.setText(R.string.goods_order_detail_title);
		goods_order_detail_TextView_service.setOnClickListener(this);
		goods_order_detail_ImageView_service.setOnClickListener(this);

	}

	/**
	 * 填充数据
	 */
	private void initData() {

		// With an order present, image, name, quantity and price all come from the first entry of
		// getExtend_order_goods(), so that list must hold at least one item. Any further goods in
		// it are not shown.
		if (mOrderItem != null) {
			// 订单编号
			goods_order_detail_TextView_orderId.setText(mOrderItem.getPay_sn());
			// 订单状态
			goods_order_detail_TextView_orderState.setText(mOrderItem
					.getState_desc());
			// 订单商品图片
			CommonUtils.loadImage(GoodsOrderDetailActivity.this,
					goods_order_detail_ImageView_img, mOrderItem
							.getExtend_order_goods().get(0)
							.getGoods_image_url());
			// 订单名称
			goods_order_detail_TextView_orderTitle.setText(mOrderItem
					.getExtend_order_goods().get(0).getGoods_name());
			// 订单数量
			goods_order_detail_TextView_orderNum.setText("X"
					+ mOrderItem.getExtend_order_goods().get(0).getGoods_num());
			// 订单价格
			goods_order_detail_TextView_orderPrices.setText("￥"
					+ mOrderItem.getExtend_order_goods().get(0)
							.getGoods_pay_price());
			// 店铺
			goods_order_detail_TextView_storeName.setText(mOrderItem
					.getStore_name());
			// 收货人
			goods_order_detail_TextView_consignesser.setText(mOrderItem
					.getReciver_name()
					+ " "
					+ mOrderItem.getReciver_info().getMob_phone());
			// 收货地址
			goods_order_detail_TextView_address.setText(mOrderItem
					.getReciver_info().getAddress());
			// 发票信息
			String invoice_info = mOrderItem.getInvoice_info().toString();
			// An invoice_info whose text contains "[]", such as an empty JSON array, means no
			// invoice and shows "无" in both invoice fields.
			if (!invoice_info.contains("[]")) {
				try {
					JSONObject invoice = new JSONObject(invoice_info);
					// org.json returns the text "null" for a JSON null value, so an inv_content of
					// null shows "无" while any other value shows the title and content.
					if (invoice.getString("inv_content").equals("null")) {
						// 发票抬头
						goods_order_detail_TextView_Invoice_head.setText("无");
						// 发票内容
						goods_order_detail_TextView_Invoice_content.setText("无");
					} else {
						// 发票抬头
						goods_order_detail_TextView_Invoice_head
								.setText(invoice.getString("inv_title"));
						// 发票内容
						goods_order_detail_TextView_Invoice_content
								.setText(invoice.getString("inv_content"));
					}

				} catch (JSONException e) {
					// A parse failure, or a missing inv_title or inv_content key, leaves both
					// invoice views with their layout text.
					e.printStackTrace();
				}
			} else {
				// 发票抬头
				goods_order_detail_TextView_Invoice_head.setText("无");
				// 发票内容
				goods_order_detail_TextView_Invoice_content.setText("无");
			}

			// 实付款
			goods_order_detail_TextView_money.setText("￥"
					+ mOrderItem.getGoods_amount());
			// 加款
			goods_order_detail_TextView_add_money.setText("￥0");
			// 付款
			goods_order_detail_TextView_pay_money.setText("￥"
					+ mOrderItem.getGoods_amount());

			// 成交时间
			goods_order_detail_TextView_time.setText(CommonUtils.getStrTime(
					mOrderItem.getAdd_time(), "yyyy-MM-dd HH:mm:ss"));
		}

	}

	@Override
	public void onClick(View v) {
		// Used only by the customer-service branch below.
		Intent intentRoster;
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		// The customer-service image and text share one branch, so both open the same screen.
		case R.id.goods_order_detail_ImageView_service:
		case R.id.goods_order_detail_TextView_service:
			intentRoster = new Intent();
			intentRoster.setClass(this, NotOpenFunctionActivity.class);
			this.startActivity(intentRoster);
			break;
		default:
			break;
		}
	}

	/**
	 * 通过XMPP发送聊天消息
	 */
	private void sendMessage(String You, String I, String msg) {
		// The message is sender, recipient, text, the literal "10" and a send timestamp, joined
		// with "卍". For example, I="a", You="b" and msg="hi" give "a卍b卍hi卍10卍" followed by the
		// current time.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String message = I + "卍" + You + "卍" + msg + "卍" + "10" + "卍"
				+ sd.format(new Date());
		try {
			ChatManager chatmanager = Application.xmppConnection.getChatManager();
			// The recipient JID is You + "@" + the connection's service name, for example
			// "b@host". No message listener is attached to the chat.
			Chat chat = chatmanager.createChat(
					new StringBuilder().append(You).append("@")
							.append(Application.xmppConnection.getServiceName())
							.toString(), null);

			// The message is sent only when createChat returned a chat.
			if (chat != null) {
				chat.sendMessage(message);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			// On an XMPP send error, this thread prepares a Looper and enters Looper.loop, which
			// does not return until that looper is quit. Looper.prepare throws if the thread
			// already has a looper.
			Looper.prepare();
			Looper.loop();
		}

	}

}
