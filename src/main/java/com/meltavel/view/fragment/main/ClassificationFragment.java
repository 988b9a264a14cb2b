package com.meltavel.view.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.ClassificationEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.ClassificationTwoActivity;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.meltavel.view.adapter.goods.ClassificationOneAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class ClassificationFragment extends BaseFragment{
	
	@ViewInject(R.id.classificationOne_ListView_classList)
	private PullToRefreshListView classificationOne_ListView_classList;
	
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	
	private ArrayList<ClassificationEntity.ClassDetail> class_list;
	
	private ClassificationOneAdapter mClassAdapter;
	
    private ClassificationEntity mClassBean;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_classification_one, container, false);
		ViewUtils.inject(this, view);
		
		initView();
		
		queryClass();
		
		return view;
	}
	
	

	private void initView() {
		
		title_ImageButton_btnBack.setVisibility(View.GONE);
		title_TextView_title.setText(R.string.class_title);
		class_list = new ArrayList<ClassificationEntity.ClassDetail>();
		
		mClassAdapter = new ClassificationOneAdapter(getActivity(), class_list);
		classificationOne_ListView_classList.setAdapter(mClassAdapter);
		
		classificationOne_ListView_classList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryClass();
			}
		});
		
		classificationOne_ListView_classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(!"".equals(class_list.get(position - 1).getText())){
					Intent mIntent = new Intent();
					mIntent.setClass(getActivity(), ClassificationTwoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("gc_id", class_list.get(position - 1).getGc_id());
					mBundle.putString("gc_name", class_list.get(position - 1).getGc_name());
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}else{
					Intent mIntent = new Intent(getActivity(), GoodsListActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("gc_id", class_list.get(position - 1).getGc_id());
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}
				
			}
		});
		
	}
	
	
	private void queryClass() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "https://www.shop.example/mobile/index.php?act=goods_class",new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	class_list.clear();
                    	Gson gson = new Gson();
                    	try {
                    		mClassBean = gson.fromJson(responseInfo.result, ClassificationEntity.class);
                    		class_list.addAll(mClassBean.getDatas().getClass_list());
                    	} catch (Exception e) {
                    		if (getActivity() != null) {
                    			CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), responseInfo.result);
                    		}
                    	}
                    	mClassAdapter.notifyDataSetChanged();
                    	classificationOne_ListView_classList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	classificationOne_ListView_classList.onRefreshComplete();
                    }
        });
	}
	
}
