/*
 * Lets the member rate and review the first goods item of an order, then posts the review to the
 * server. onCreate reads the serialized order item and its list position from the extras and fills
 * in the goods image and name. It also registers a single click listener for the back button, the
 * five star check boxes and the submit button. Star clicks only count up or down, so the score
 * sent is how many stars are checked, not which ones. On submit, non-empty text is posted with
 * that count and an anonymous flag. A server error is shown in an alert; otherwise a local
 * broadcast carrying the position is sent and the screen closes.
 */
package com.meltavel.view.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.OrderGoodsEntity;
import com.sellara.base.activity.BaseActivity;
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
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 * 
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	// 发表成功后跟新本地数据
	public static final String UPDATEMODEL = "updateModel";
	// 评论列表 传输过来的对象
	public static final String COMMENTMODEL = "commentModel";

	/**
	 * 标题中的 View
	 */
	// 标题中的 返回按钮
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	// 标题
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;

	/**
	 * 界面上的 View
	 */
	// 商品图片
	@ViewInject(R.id.comment_ImageView_GoodsImage)
	private ImageView comment_ImageView_GoodsImage;
	// 商品名称
	@ViewInject(R.id.comment_TextView_GoodsName)
	private TextView comment_TextView_GoodsName;
	// 一星显示
	@ViewInject(R.id.comment_CheckBox_star_One)
	private CheckBox comment_CheckBox_star_One;
	// 二星显示
	@ViewInject(R.id.comment_CheckBox_star_Two)
	private CheckBox comment_CheckBox_star_Two;
	// 三星显示
	@ViewInject(R.id.comment_CheckBox_star_Three)
	private CheckBox comment_CheckBox_star_Three;
	// 四星显示
	@ViewInject(R.id.comment_CheckBox_star_four)
	private CheckBox comment_CheckBox_star_four;
	// 五星显示
	@ViewInject(R.id.comment_CheckBox_star_five)
	private CheckBox comment_CheckBox_star_five;
	// 评论输入 Edittext
	@ViewInject(R.id.comment_EditText_content)
	private EditText comment_EditText_content;
	// 是否匿名
	@ViewInject(R.id.comment_CheckBox_anonymous)
	private CheckBox comment_CheckBox_anonymous;
	// 评论输入 按钮
	@ViewInject(R.id.comment_Button_Input)
	private Button comment_Button_Input;

	// 用来集合被点击的星星数量
	private int checkNum = 0;
	/**
	 * The order passed in under COMMENTMODEL; only the first entry of getExtend_order_goods() is
	 * displayed and reviewed.
	 */
	private OrderGoodsEntity.orderItem orderDetail;
	/**
	 * This order's index in the calling list, sent back in the UPDATEMODEL broadcast so the
	 * receiver knows which row to update.
	 */
	private int position;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sellara.base.activity.BaseActivity#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 获取订单item
		Bundle mBundle = getIntent().getExtras();
		orderDetail = (OrderGoodsEntity.orderItem) mBundle
				.getSerializable(COMMENTMODEL);
		// Bundle.getInt returns 0 when "position" is absent, so a missing extra would point the
		// update at the first row.
		position = mBundle.getInt("position");
		initData();
		initListener();
	}

	/**
	 * 数据显示
	 */
	private void initData() {
		// 设置标题中的文件说明
		title_TextView_title.setText(R.string.comment_title);

		// Without an order item, only the title is set; the goods image and name keep whatever the
		// layout defines.
		if (orderDetail != null) {
			// 设置商品图片
			CommonUtils.loadImage(this, comment_ImageView_GoodsImage,
					orderDetail.getExtend_order_goods().get(0)
							.getGoods_image_url());
			// 设置商品名称
			comment_TextView_GoodsName.setText(orderDetail
					.getExtend_order_goods().get(0).getGoods_name());
		}
	}

	/**
	 * 界面监听
	 */
	private void initListener() {
		// 标题中的 返回按钮 监听
		title_ImageButton_btnBack.setOnClickListener(this);
		// 评论输入 的点击事件
		comment_Button_Input.setOnClickListener(this);

		// 星星点击事件
		comment_CheckBox_star_One.setOnClickListener(this);
		comment_CheckBox_star_Two.setOnClickListener(this);
		comment_CheckBox_star_Three.setOnClickListener(this);
		comment_CheckBox_star_four.setOnClickListener(this);
		comment_CheckBox_star_five.setOnClickListener(this);
	}

	/**
	 * 提交评论
	 * 
	 * @param geval_scores
	 * @param geval_content
	 * @param geval_isanonymous
	 */
	@SuppressWarnings("deprecation")
	private void putComment(String geval_scores, String geval_content,
			String geval_isanonymous) {
		// 开启加载动画
		LoadingUtils.init(this).startLoadingDialog();
		RequestParams params = new RequestParams();

		// The body combines three sources: the member's token, id and name from MenberUtils; order
		// and store fields from orderDetail; and goods fields from its first order goods entry.
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("geval_orderid", orderDetail.getOrder_id());
		params.addBodyParameter("geval_orderno", orderDetail.getOrder_sn());
		params.addBodyParameter("geval_ordergoodsid", orderDetail
				.getExtend_order_goods().get(0).getRec_id());
		params.addBodyParameter("geval_goodsid", orderDetail
				.getExtend_order_goods().get(0).getGoods_id());
		params.addBodyParameter("geval_goodsname", orderDetail
				.getExtend_order_goods().get(0).getGoods_name());
		params.addBodyParameter("geval_goodsprice", orderDetail
				.getExtend_order_goods().get(0).getGoods_price());
		params.addBodyParameter("geval_goodsimage", orderDetail
				.getExtend_order_goods().get(0).getGoods_image());
		// geval_scores is the star count as text; for example, "3" after three stars are checked.
		params.addBodyParameter("geval_scores", geval_scores);
		params.addBodyParameter("geval_content", geval_content);
		params.addBodyParameter("geval_isanonymous", geval_isanonymous);
		params.addBodyParameter("geval_storeid", orderDetail.getStore_id());
		params.addBodyParameter("geval_storename", orderDetail.getStore_name());
		params.addBodyParameter("geval_frommemberid",
				MenberUtils.init().getMemUid());
		params.addBodyParameter("geval_frommembername", MenberUtils.init()
				.getUsername());

		HttpUtils http = new HttpUtils();
		// An expiry of 0 for this request keeps the POST response from being served from cache.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.mall.example/mobile/index.php?act=evaluate_goods&op=addComments", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 关闭加载动画
						LoadingUtils.init(CommentActivity.this)
								.stopLoadingDialog();

						// 评价成功跟新本地数据
						JSONObject datas;
						try {
							// The server reports rejection as an "error" key inside "datas" rather
							// than as an HTTP failure, so it is checked here in the success path.
							datas = new JSONObject(responseInfo.result)
									.optJSONObject("datas");
							if (datas.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										CommentActivity.this,
										getString(R.string.app_tip),
										datas.getString("error"));
							} else {
								// Sent through LocalBroadcastManager with action UPDATEMODEL, so
								// it reaches only receivers inside this app that are registered
								// for that action.
								Intent mIntent = new Intent(UPDATEMODEL);
								Bundle mBundle = new Bundle();
								mBundle.putInt("position",position);
								mIntent.putExtras(mBundle);
								LocalBroadcastManager.getInstance(CommentActivity.this).sendBroadcast(mIntent);
								Toast.makeText(
										CommentActivity.this,
										getString(R.string.comment_content_input_success),
										Toast.LENGTH_SHORT).show();

								// The screen finishes only on success, so after a server error it
								// stays open and the member can submit again.
								finish();
							}
						} catch (JSONException e) {
							// A malformed response is only logged; the loading dialog has already
							// been dismissed and the screen stays open.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 关闭加载动画
						LoadingUtils.init(CommentActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(CommentActivity.this,
								getString(R.string.app_tip), msg);

					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 标题中的 返回按钮
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.comment_CheckBox_star_One:
		case R.id.comment_CheckBox_star_Two:
		case R.id.comment_CheckBox_star_Three:
		case R.id.comment_CheckBox_star_four:
		case R.id.comment_CheckBox_star_five:
			// Each star toggles on its own: checking adds one to checkNum and swaps in the lit
			// drawable, while unchecking subtracts one and swaps in the gray drawable. Example:
			// check One and Three, then uncheck One, and checkNum is 1 with only the third star
			// lit.
			CheckBox currentBtn = (CheckBox) view;
			if (currentBtn.isChecked()) {
				currentBtn.setButtonDrawable(R.drawable.icon_star_light);
				checkNum++;
			} else {
				currentBtn.setButtonDrawable(R.drawable.icon_star_gray);
				checkNum--;
			}
			Log.v("checkNum", "checkNum==>" + checkNum);
			break;

		// 评论 的点击事件
		case R.id.comment_Button_Input:
			// The text is trimmed first, so input made only of spaces counts as empty and blocks
			// submission with an alert.
			if (("").equals(comment_EditText_content.getText().toString()
					.trim())) {
				CommonUtils.showSimpleAlertDlalog(this,
						getString(R.string.app_tip),
						getString(R.string.comment_content_check_error));
			} else {
				// The anonymous flag is sent as "1" when the box is checked and as "0" otherwise.
				String isAnonymous = "0";
				if (comment_CheckBox_anonymous.isChecked()) {
					isAnonymous = "1";
				}
				// checkNum is sent even when it is zero, so a review with no stars checked is
				// posted with the score "0".
				putComment(checkNum + "", comment_EditText_content.getText()
						.toString().trim(), isAnonymous);
			}
			break;

		default:
			break;
		}
	}
}
