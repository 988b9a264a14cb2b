/*
 * Shows a list of game names fetched from the server, sorted by the pinyin first letter, with a
 * letter side bar beside it. The side bar's current letter is shown in a floating TextView added
 * straight to the WindowManager instead of the layout. Tapping a row returns the game's name and
 * catalog id to the caller with result code 1001. initData must run before queryGameList, because
 * the network callback fills gameList and binds the side bar to the list view. Every exit path
 * removes the floating view, and onDestroy removes it only while it still has a parent.
 */
package com.meltavel.view.activity.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.Content;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.ListViewSortAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.CharacterParser;
import com.ui.PinyinComparator;
import com.ui.SideBar;
import com.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏选择界面
 */
@ContentView(R.layout.activity_game_recharge_step_two)
public class GameNameChooseActivity extends BaseActivity {
	
	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null until then.
	 */
	@ViewInject(R.id.game_recharge_ListView_name)
	private ListView game_recharge_ListView_name;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.game_recharge_SideBar_letter)
	private SideBar game_recharge_SideBar_letter;
	
	/**
	 * The adapter is built from this same list after sorting, so a clicked row position indexes it
	 * directly.
	 */
	private ArrayList<Content> gameList;
	private WindowManager mWindowManager;
	/**
	 * This view lives in the WindowManager, not in the activity layout, so it is not removed with
	 * the activity and each exit path must remove it.
	 */
	private TextView mDialogText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come first because initData uses the injected views.
		ViewUtils.inject(this);
		initData();
		queryGameList();
	}
	
	private void initData(){
		gameList = new ArrayList<Content>();
		// It is inflated with no parent because it is attached to the WindowManager below, not to
		// a layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A wrap-content application window that can neither take focus nor touches, so keys and
		// taps still reach the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.TYPE_APPLICATION,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		        PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		game_recharge_SideBar_letter.setTextView(mDialogText);
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay is removed before finish so it does not outlive the activity.
				mWindowManager.removeView(mDialogText);
				finish();
			}
		});
		title_TextView_title.setText(R.string.game_recharge_name_tip);
		game_recharge_ListView_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// There are no rows before the list loads, so this callback only runs once
				// gameList and the adapter agree on positions.
				mBundle.putString("catalogname", gameList.get(position).getName());
				mBundle.putString("catalogid", gameList.get(position).getCatalogid());
				mIntent.putExtras(mBundle);
				// The caller accepts this only as result 1001 for request 1000.
				setResult(1001, mIntent);
				mWindowManager.removeView(mDialogText);
				finish();
			}
			
		});
	}
	
	
	private void queryGameList(){
		// The loading dialog is stopped in both the success and the failure callback.
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/index.php?r=Game/GameList", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(GameNameChooseActivity.this).stopLoadingDialog();
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					JSONArray arrayGame = object.optJSONArray("datas");
					for(int i=0;i<arrayGame.length();i++){
						JSONObject bean =arrayGame.getJSONObject(i); 
						// Only the first letter of the pinyin spelling is kept for sorting and the
						// side bar; a spelling of "wangzhe" gives "w".
						String pinyin = CharacterParser.getInstance().getSelling(bean.optString("catalogname"));
						String charOne = pinyin.substring(0, 1);
						Content mContent = new Content(charOne, bean.optString("catalogname"), bean.optString("catalogid"));
						// Rows are appended, not replaced; this is safe because the query runs
						// only once, from onCreate.
						gameList.add(mContent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is sorted before the adapter is built, so adapter order and list order
				// match.
				Collections.sort(gameList, new PinyinComparator());
				ListViewSortAdapter adapter = new ListViewSortAdapter(GameNameChooseActivity.this,gameList);
				game_recharge_ListView_name.setAdapter(adapter);
				// The side bar is bound only after the list view has its adapter.
				game_recharge_SideBar_letter.setListView(game_recharge_ListView_name);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, only the loading dialog is hidden and the list stays empty.
				LoadingUtils.init(GameNameChooseActivity.this).stopLoadingDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key removes the overlay and finishes the activity itself; every other key gets
		// the default handling.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			mWindowManager.removeView(mDialogText);
			finish();
			flag = false;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// 其他方式结束时（如旋转屏幕）也移除字母浮层
		if (mDialogText.getParent() != null) {
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}

}
