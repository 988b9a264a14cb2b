/*
 * Game recharge form: the user picks a game, then one of its products, then a quantity, and enters
 * an account; buy then opens the payment screen. The game comes from GameNameChooseActivity
 * (request 1000). The product comes from GameTypeActivity (request 2000), which is sent the chosen
 * catalogid, so the game must be chosen first. catalogid, goodsId and sellprice carry the choices
 * between result callbacks. Picking a new game clears the product choice. The quantity is read
 * back from the text of the chosen dialog button, and the total is quantity times sellprice.
 */
package com.meltavel.view.activity.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.PaymentMenthodActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;

import java.math.BigDecimal;

/**
 * 游戏充值
 */
@ContentView(R.layout.activity_game_recharge_step_one)
public class GameRechargeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.game_LinearLayout_name)
	private LinearLayout game_LinearLayout_name;
	@ViewInject(R.id.game_TextView_name)
	private TextView game_TextView_name;
	@ViewInject(R.id.game_LinearLayout_type_name)
	private LinearLayout game_LinearLayout_type_name;
	@ViewInject(R.id.game_TextView_type_name)
	private TextView game_TextView_type_name;
	@ViewInject(R.id.game_LinearLayout_num)
	private LinearLayout game_LinearLayout_num;
	@ViewInject(R.id.game_TextView_num)
	private TextView game_TextView_num;
	@ViewInject(R.id.game_EditText_acount)
	private EditText game_EditText_acount;
	@ViewInject(R.id.game_free_Button_buy)
	private Button game_free_Button_buy;
	
	/**
	 * A new dialog is created each time showDialog runs.
	 */
	private AlertDialog builder ;//购买数量选择Dialog
	private View mView;
	/**
	 * Holds the quantity button that is highlighted now, so only one button is shown as selected
	 * at a time.
	 */
	private Button aboveClickButton;
	private String catalogid;
	private String goodsId;
	private String sellprice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		initListener();
	}
	
	private void initData(){
		title_TextView_title.setText(R.string.game_recharge_title);
	}
	
	private void initListener(){
		title_ImageButton_btnBack.setOnClickListener(this);
		game_LinearLayout_name.setOnClickListener(this);
		game_LinearLayout_type_name.setOnClickListener(this);
		game_LinearLayout_num.setOnClickListener(this);
		game_free_Button_buy.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.game_LinearLayout_name:
			Intent mIntent = new Intent();
			mIntent.setClass(this, GameNameChooseActivity.class);
			startActivityForResult(mIntent, 1000);
			break;
		case R.id.game_LinearLayout_type_name:
			Intent intent = new Intent();
			intent.setClass(this, GameTypeActivity.class);
			Bundle mBundle = new Bundle();
			// This is the catalogid of the game chosen last; it is null before any game is chosen.
			mBundle.putString("catalogid", catalogid);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 2000);
			break;
		case R.id.game_LinearLayout_num:
			showDialog();
			break;
		case R.id.game_free_Button_buy:
			// The fields are checked in order, and only the first empty one is reported.
			if(game_TextView_name.getText().toString().equals("")){
				CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), "游戏名称不能为空");
			}else if(game_TextView_type_name.getText().toString().equals("")){
				CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), "游戏类型不能为空");
			}else if(game_EditText_acount.getText().toString().equals("")){
				CommonUtils.showSimpleAlertDlalog(this, getString(R.string.app_tip), "游戏账号不能为空");
			}else{
				Intent intent1 = new Intent();
				intent1.setClass(this, PaymentMenthodActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", PaymentMenthodActivity.GAME);
				bundle.putString("acount", game_EditText_acount.getText().toString());
				bundle.putString("num", game_TextView_num.getText().toString());
				bundle.putString("goodsid", goodsId);
				bundle.putString("goodsname", game_TextView_type_name.getText().toString());
				//计算金额
				int num = Integer.parseInt(game_TextView_num.getText().toString().replace("份", ""));
				float price = Float.parseFloat(sellprice);
				// With a sellprice of "9.9" and a quantity of 3, the product is about 29.7, and
				// the bundle gets "29.7".
				bundle.putString("gameMoney", getFloatTwo(num*price));
				intent1.putExtras(bundle);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result codes are checked, so leaving a picker without choosing keeps the earlier
		// selection.
		if(requestCode==1000 && resultCode==1001){
			Bundle mBundle = data.getExtras();
			game_TextView_name.setText(mBundle.getString("catalogname"));
			catalogid = mBundle.getString("catalogid");
			//游戏名称改变  游戏类型之前选择的清空
			game_TextView_type_name.setText("");
			goodsId = "";
			sellprice = "";
		}else if(requestCode==2000 && resultCode==2001){
			Bundle mBundle = data.getExtras();
			game_TextView_type_name.setText(mBundle.getString("goodsname"));
			goodsId = mBundle.getString("goodsid");
			sellprice = mBundle.getString("sellprice");
		}
	}
	
	private void showDialog(){
		builder = new AlertDialog.Builder(GameRechargeActivity.this).create();
		mView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		TextView dialog_txtView_close = (TextView) mView.findViewById(R.id.dialog_txtView_close);
		dialog_txtView_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		// The content view and size are set after show() because the dialog builds its own content
		// when first shown, which would replace a view set earlier.
		builder.show();
		builder.getWindow().setContentView(mView);
		// The dialog spans the full display width, is 300dp high and sits at the bottom of the
		// screen.
		builder.getWindow().setLayout(getwidth(), dip2px(this, 300));
		builder.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	private int getwidth(){
		WindowManager wm1 = GameRechargeActivity.this.getWindowManager();
		// Returns the display width in pixels.
		int width = wm1.getDefaultDisplay().getWidth();
		return width;
	}
	
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 300dp at density 1.5 gives
		// 450.5, which becomes 450.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 切换选中的数量按钮并显示所选数量
	 * @param bnt
	 */
	public void setButtonColor(View bnt) {
		// The first call only highlights the button; later calls first reset the previous button
		// to the unselected background and black text.
		if(aboveClickButton == null) {
			aboveClickButton = (Button)bnt;
			aboveClickButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			aboveClickButton.setTextColor(Color.rgb(255, 255, 255));
		}else {
			aboveClickButton.setBackgroundResource(R.drawable.phone_bnt_shape_unselect);
			aboveClickButton.setTextColor(Color.rgb(0, 0, 0));
			aboveClickButton = (Button)bnt;
			aboveClickButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
			aboveClickButton.setTextColor(Color.rgb(255, 255, 255));
		}
		// The label gets the button's text verbatim, and the buy step parses it after removing
		// "份".
		game_TextView_num.setText(aboveClickButton.getText().toString());
	}
	
	/**
	 * 字符串保留两位小数
	 * @param money
	 * @return
	 */
	private String getFloatTwo(float money){
		// new BigDecimal(float) uses the exact binary value, so 29.7f is rounded from about
		// 29.70000076 to 29.70.
		BigDecimal decimal = new BigDecimal(money);
		float money2 = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		// Converting the float back to a string drops trailing zeros, so 29.70 becomes "29.7".
		return money2+"";
	}
	
}
