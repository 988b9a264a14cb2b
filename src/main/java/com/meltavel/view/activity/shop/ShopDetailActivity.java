/*
 * Displays a store's profile (name, grade, three credit scores with explanatory text, opening time
 * and address) from a ShopDetailEntity passed as the "shopDetail" intent extra by ShopActivity.
 * onCreate injects the views, reads that extra, wires the back and service buttons, then fills
 * every text view exactly once. Nothing is fetched over the network and nothing updates
 * afterwards. The service button opens NotOpenFunctionActivity.
 */
package com.meltavel.view.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.ShopDetailEntity;
import com.sellara.base.activity.BaseActivity;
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

@ContentView(R.layout.activity_shop_detail)
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

	// 返回
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	// 标题
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	// 客服
	@ViewInject(R.id.shop_detail_ImageView_service)
	private ImageView shop_detail_ImageView_service;
	// 店铺名字
	@ViewInject(R.id.shop_detail_TextView_name)
	private TextView shop_detail_TextView_name;
	// 商家等级
	@ViewInject(R.id.shop_detail_TextView_grade)
	private TextView shop_detail_TextView_grade;
	// 得分
	@ViewInject(R.id.shop_detail_TextView_describe_num)
	private TextView shop_detail_TextView_describe_num;
	// 评分说明
	@ViewInject(R.id.shop_detail_TextView_describe_txt)
	private TextView shop_detail_TextView_describe_txt;
	// 得分
	@ViewInject(R.id.shop_detail_TextView_attitude_num)
	private TextView shop_detail_TextView_attitude_num;
	// 评分说明
	@ViewInject(R.id.shop_detail_TextView_attitude_txt)
	private TextView shop_detail_TextView_attitude_txt;
	// 得分
	@ViewInject(R.id.shop_detail_TextView_speed_num)
	private TextView shop_detail_TextView_speed_num;
	// 评分说明
	@ViewInject(R.id.shop_detail_TextView_speed_txt)
	private TextView shop_detail_TextView_speed_txt;
	// 开店时间
	@ViewInject(R.id.shop_detail_TextView_open)
	private TextView shop_detail_TextView_open;
	// 地址
	@ViewInject(R.id.shop_detail_TextView_address)
	private TextView shop_detail_TextView_address;

	private ShopDetailEntity mShopDetailEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must be started with extras holding "shopDetail"; initData then walks getDatas() and its
		// nested credit objects with no null checks, so every one of them must be present.
		mShopDetailEntity = (ShopDetailEntity) getIntent().getExtras()
				.getSerializable("shopDetail");
		// Listeners are set before initData.
		init();
		initData();
	}

	// 设置监听等初始化操作
	private void init() {
		title_ImageButton_btnBack.setOnClickListener(this);
		shop_detail_ImageView_service.setOnClickListener(this);
	}

	// 设置商家信息
	private void initData() {
		title_TextView_title.setText(mShopDetailEntity.getDatas()
				.getStore_name());
		shop_detail_TextView_name.setText(mShopDetailEntity.getDatas()
				.getStore_name());
		// Shows the grade id value as returned, not a grade name.
		shop_detail_TextView_grade.setText(mShopDetailEntity.getDatas()
				.getGrade_id());
		shop_detail_TextView_describe_num.setText(mShopDetailEntity.getDatas()
				.getStore_credit().getStore_desccredit().getCredit());
		// Each of the three rating descriptions is the same shop_detail_describe_num_tip string
		// followed by that rating's percent text.
		shop_detail_TextView_describe_txt.setText(getString(R.string.shop_detail_describe_num_tip)
				+ mShopDetailEntity.getDatas().getStore_credit().getStore_desccredit().getPercent_text());
		shop_detail_TextView_attitude_num.setText(mShopDetailEntity.getDatas()
				.getStore_credit().getStore_servicecredit().getCredit());
		shop_detail_TextView_attitude_txt.setText(getString(R.string.shop_detail_describe_num_tip)
				+ mShopDetailEntity.getDatas().getStore_credit().getStore_servicecredit().getPercent_text());
		shop_detail_TextView_speed_num.setText(mShopDetailEntity.getDatas()
				.getStore_credit().getStore_deliverycredit().getCredit());
		shop_detail_TextView_speed_txt.setText(getString(R.string.shop_detail_describe_num_tip)
				+ mShopDetailEntity.getDatas().getStore_credit().getStore_deliverycredit().getPercent_text());
		// store_time is turned into a readable date by CommonUtils.getStrTime using this pattern.
		shop_detail_TextView_open.setText(CommonUtils.getStrTime(mShopDetailEntity.getDatas().getStore_time(), "yyyy-MM-dd HH:mm:ss"));
		// Area and street address are joined with a single space.
		shop_detail_TextView_address.setText(mShopDetailEntity.getDatas().getArea_info() + " " + mShopDetailEntity.getDatas().getStore_address());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.shop_detail_ImageView_service:
			Intent intentRoster = new Intent();
			intentRoster.setClass(this, NotOpenFunctionActivity.class);
			startActivity(intentRoster);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param You
	 *            发送给对方的账号
	 * @param I
	 *            自己的账号(你发给别人的时候就是你的账号但是你接受别人的时候就是别人的账号密码)
	 * @param msg
	 *            消息
	 */
	private void sendMessage(String You, String I, String msg) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Same payload as in ShopActivity: sender, recipient, text, the constant "10" and a
		// timestamp, separated by "卍".
		String message = I + "卍" + You + "卍" + msg + "卍" + "10" + "卍"
				+ sd.format(new Date());
		try {
			ChatManager chatmanager = com.meltavel.Application.xmppConnection
					.getChatManager();
			// The recipient JID is built from the account name plus the shared connection's
			// service name, and chat.sendMessage only runs if createChat returned a chat.
			Chat chat = chatmanager.createChat(You + "@"
					+ com.meltavel.Application.xmppConnection.getServiceName(),
					null);
			if (chat != null) {
				chat.sendMessage(message);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			Looper.prepare();
			Looper.loop();
		}
	}
}
