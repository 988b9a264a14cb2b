package com.meltavel.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.MenberDetailEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.assets.AssetsListActivity;
import com.meltavel.view.activity.assets.MyAssetsActivity;
import com.meltavel.view.activity.collection.CollectionActivity;
import com.meltavel.view.activity.collection.TourRecordActivity;
import com.meltavel.view.activity.main.MainActivity;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.activity.menber.MenberManagerActivity;
import com.meltavel.view.activity.order.AfterSaleServiceActivity;
import com.meltavel.view.activity.order.OrderListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.CircularImage;
import com.utils.CommonUtils;
import com.utils.DBUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

public class AccountFragment extends BaseFragment implements View.OnClickListener{
	
	@ViewInject(R.id.account_CircularImage_userImg)
	private CircularImage account_CircularImage_userImg;
	
	@ViewInject(R.id.account_TextView_Name)
	private TextView account_TextView_Name;
	
	@ViewInject(R.id.account_TextView_integral)
	private TextView account_TextView_integral;
	
	@ViewInject(R.id.account_TextView_change_address)
	private TextView account_TextView_change_address;
	
	@ViewInject(R.id.account_RelativeLayout_all_order)
	private RelativeLayout account_RelativeLayout_all_order;
	
	@ViewInject(R.id.account_RelativeLayout_assets)
	private RelativeLayout account_RelativeLayout_assets;
	
	@ViewInject(R.id.account_LinearLayout_topay)
	private LinearLayout account_LinearLayout_topay;
	
	@ViewInject(R.id.account_LinearLayout_toReceive)
	private LinearLayout account_LinearLayout_toReceive;
	
	@ViewInject(R.id.account_LinearLayout_toComment)
	private LinearLayout account_LinearLayout_toComment;
	
	@ViewInject(R.id.account_LinearLayout_aftersale)
	private LinearLayout account_LinearLayout_aftersale;
	
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	
	@ViewInject(R.id.account_ImageView_information)
	private ImageView account_ImageView_information;
	
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	
	@ViewInject(R.id.account_LinearLayout_balance)
	private LinearLayout account_LinearLayout_balance;
	  
	@ViewInject(R.id.account_LinearLayout_coupons)
	private LinearLayout account_LinearLayout_coupons;
	  
	@ViewInject(R.id.account_LinearLayout_gift_card)
	private LinearLayout account_LinearLayout_gift_card;
	  
	@ViewInject(R.id.account_TextView_num_topay)
	private TextView account_TextView_num_topay;
	  
	@ViewInject(R.id.account_TextView_num_received)
	private TextView account_TextView_num_received;
	  
	@ViewInject(R.id.account_TextView_num_evaluated)
	private TextView account_TextView_num_evaluated;
	
	@ViewInject(R.id.txtBalanceNum)
	private TextView txtBalanceNum;
	
	@ViewInject(R.id.txtGiftNum)
	private TextView txtGiftNum;
	
	@ViewInject(R.id.txtCouponNum)
	private TextView txtCouponNum;
	
	@ViewInject(R.id.account_TextView_information_num)
	private TextView account_TextView_information_num;
	
	@ViewInject(R.id.liWallet)
	private LinearLayout liWallet;
	
	@ViewInject(R.id.liCoupon)
	private LinearLayout liCoupon;
	
	@ViewInject(R.id.liGiftCard)
	private LinearLayout liGiftCard;
	
	private MenberDetailEntity mMenberDetal;
	
    //接收新消息数量广播
    private NewMsgCountReciver newMsgCountReciver;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		ViewUtils.inject(this, view);
		
		initView();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(!MenberUtils.init().CheckLogin()){
			
			if(MainActivity.isAccount){
				if(getActivity() instanceof MainActivity){
					((MainActivity) getActivity()).changeContent(MainActivity.main_LinearLayout_bottom_home);
				}
				
			}else{
				
				Intent mIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(mIntent);
			}

		}else{
			queryMenber();
			//获取消息数量
			getAllUnRead();
		}
		
	}
	
	/**
	 * 获取未读消息
	 */
	private void getAllUnRead(){
		try {
			long count = DBUtils.getInstance(getActivity()).getAllUnreadCount(getActivity());
			if (count != 0) {
				account_TextView_information_num.setText(count + "+");
				account_TextView_information_num.setVisibility(View.VISIBLE);
			} else {
				account_TextView_information_num.setVisibility(View.INVISIBLE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		
		MainActivity.isAccount = true;
		
		title_ImageButton_btnBack.setVisibility(View.GONE);
		title_TextView_title.setText(R.string.main_account);
		
		account_TextView_change_address.setOnClickListener(this);
		account_CircularImage_userImg.setOnClickListener(this);
		account_RelativeLayout_all_order.setOnClickListener(this);
		account_LinearLayout_topay.setOnClickListener(this);
		account_LinearLayout_toReceive.setOnClickListener(this);
		account_LinearLayout_toComment.setOnClickListener(this);
		account_LinearLayout_aftersale.setOnClickListener(this);
		liCoupon.setOnClickListener(this);
		liGiftCard.setOnClickListener(this);
		account_RelativeLayout_assets.setOnClickListener(this);
		account_ImageView_information.setOnClickListener(this);
		newMsgCountReciver = new NewMsgCountReciver();
	    IntentFilter intentFilter  = new IntentFilter("com.meltavel.view.newmsg");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMsgCountReciver, intentFilter);
	    account_TextView_information_num.setOnClickListener(this);
		
		account_LinearLayout_balance.setOnClickListener(this);
		account_LinearLayout_coupons.setOnClickListener(this);
		account_LinearLayout_gift_card.setOnClickListener(this);
		liWallet.setOnClickListener(this);
	}
	
	private void initData() {
	
		if(mMenberDetal.getDatas().getMember_info() != null){
			account_TextView_Name.setText(mMenberDetal.getDatas().getMember_info().getUser_name());
			account_TextView_integral.setText("积分:"+mMenberDetal.getDatas().getMember_info().getPoint());
			
			txtCouponNum.setText(mMenberDetal.getDatas().getMember_info().getStorenum());
			txtGiftNum.setText(mMenberDetal.getDatas().getMember_info().getGoodsnum());
			txtBalanceNum.setText(mMenberDetal.getDatas().getMember_info().getBrowsenum());
			
			String stateNew = mMenberDetal.getDatas().getMember_info().getOrder_state_count().getState_new();
			
			String stateSend = mMenberDetal.getDatas().getMember_info().getOrder_state_count().getState_send();
			
			String stateNoeval = mMenberDetal.getDatas().getMember_info().getOrder_state_count().getState_noeval();
			
			if(!stateNew.equals("0")){
				account_TextView_num_topay.setText(stateNew);
				account_TextView_num_topay.setVisibility(View.VISIBLE);
			}else{
				account_TextView_num_topay.setVisibility(View.INVISIBLE);
			}
			
			if(!stateSend.equals("0")){
				account_TextView_num_received.setText(stateSend);
				account_TextView_num_received.setVisibility(View.VISIBLE);
			}else{
				account_TextView_num_received.setVisibility(View.INVISIBLE);
			}
			
			if(!stateNoeval.equals("0")){
				account_TextView_num_evaluated.setText(stateNoeval);
				account_TextView_num_evaluated.setVisibility(View.VISIBLE);
			}else{
				account_TextView_num_evaluated.setVisibility(View.INVISIBLE);
			}
			
			CommonUtils.loadImageCleanCache(getActivity(), account_CircularImage_userImg,
					mMenberDetal.getDatas().getMember_info().getAvator());
		
		}

	}

	/**
	 * 个人中心
	 */
	private void queryMenber() {
		LoadingUtils.init(getActivity()).startLoadingDialog();
	    RequestParams params = new RequestParams();
	    params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=member_index", params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	if (getActivity() == null) {
                    		return;
                    	}
                    	LoadingUtils.init(getActivity()).stopLoadingDialog();
                    	Gson gson = new Gson();
                    	try {
                    		mMenberDetal = gson.fromJson(responseInfo.result, MenberDetailEntity.class);
                    	} catch (JsonSyntaxException e) {
                    		mMenberDetal = null;
                    	}
                    	if(mMenberDetal == null || mMenberDetal.getDatas() == null){
                    		mMenberDetal = null;
                    		CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), responseInfo.result);
                    	}else if(mMenberDetal.getDatas().getError() != null){
                    		CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), mMenberDetal.getDatas().getError());
                    		// 没有会员信息，不能打开个人资料
                    		mMenberDetal = null;
                    	}else{
                    		initData();
                    	}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	if (getActivity() == null) {
                    		return;
                    	}
                    	LoadingUtils.init(getActivity()).stopLoadingDialog();
                    	CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), msg);
                    }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.account_ImageView_information:
		case R.id.account_TextView_information_num:
			Intent intentRoster = new Intent();
			intentRoster.setClass(getActivity(), NotOpenFunctionActivity.class);
			startActivity(intentRoster);
		
			break;
		case R.id.account_CircularImage_userImg:
			//头像
			if(mMenberDetal != null){
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(MenberManagerActivity.MENBERKEY, mMenberDetal);
				
				mIntent.setClass(getActivity(), MenberManagerActivity.class);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
			
			break;
			
		case R.id.account_TextView_change_address:
			
			if(mMenberDetal != null){
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(MenberManagerActivity.MENBERKEY, mMenberDetal);
				mIntent.setClass(getActivity(), MenberManagerActivity.class);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		
			break;
		
		case R.id.liCoupon:
			Intent mIntent = new Intent();
			Bundle mBundletour = new Bundle();
			mBundletour.putString("type", "shop");
			mIntent.putExtras(mBundletour);
			mIntent.setClass(getActivity(), CollectionActivity.class);
			startActivity(mIntent);
		
			break;
			
		case R.id.liGiftCard: {
			
			Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    bundle.putString("type", "goods");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CollectionActivity.class);
			startActivity(intent);
			
		break;
		}
		
		case R.id.liWallet:
			
			Intent mIntent5 = new Intent();
			mIntent5.setClass(getActivity(), TourRecordActivity.class);
			startActivity(mIntent5);
		
			break;
		case R.id.account_RelativeLayout_all_order:
			
			if(mMenberDetal != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				startActivity(intent);
			}
			
			break;
			
		case R.id.account_LinearLayout_topay:
			
			if(mMenberDetal != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("stateCode", 10);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
			break;
		case R.id.account_LinearLayout_toReceive:
			
			if(mMenberDetal != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("stateCode", 30);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
			
			break;
		case R.id.account_LinearLayout_toComment:
			
			if(mMenberDetal != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("stateCode", 50);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
			break;
			
		case R.id.account_LinearLayout_aftersale:
			Intent mIntent4 = new Intent();
			mIntent4.setClass(getActivity(), AfterSaleServiceActivity.class);
			startActivity(mIntent4);
			
			break;
			
		case R.id.account_RelativeLayout_assets:
			
			Intent intentAssets = new Intent();
			intentAssets.setClass(getActivity(), AssetsListActivity.class);
			startActivity(intentAssets);
			
			break;
			
		case R.id.account_LinearLayout_balance:
			
			Intent mIntent1 = new Intent();
			mIntent1.setClass(getActivity(), MyAssetsActivity.class);
			Bundle mBundle1 = new Bundle();
			mBundle1.putInt("type", 0);
			mIntent1.putExtras(mBundle1);
			startActivity(mIntent1);
			break;
			
		case R.id.account_LinearLayout_coupons:
			
			Intent mIntent2 = new Intent();
			mIntent2.setClass(getActivity(), MyAssetsActivity.class);
			Bundle mBundle2 = new Bundle();
			mBundle2.putInt("type", 2);
			mIntent2.putExtras(mBundle2);
			startActivity(mIntent2);
			break;
			
		case R.id.account_LinearLayout_gift_card:
			
			Intent mIntent3 = new Intent();
			mIntent3.setClass(getActivity(), MyAssetsActivity.class);
			Bundle mBundle3 = new Bundle();
			mBundle3.putInt("type", 1);
			mIntent3.putExtras(mBundle3);
			startActivity(mIntent3);
			break;

		default:
			break;
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMsgCountReciver);
	}
	//消息数量的广播
	private class NewMsgCountReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getAllUnRead();
		}
	}
}
