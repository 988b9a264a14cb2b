/*
 * Shows the pay units handed in by the caller as a list and returns the one the user taps. The
 * caller puts a serialized HydropowecoalCommpayEntity under COMPANY, and its data list feeds the
 * adapter. A tap sends the item at that list position back with result code 3001. The back button
 * closes the screen without setting a result.
 */
package com.meltavel.view.activity.hydropowecoal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.HydropowecoalCommpayEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.CompanyAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_company_choose)
public class CompanyChooseActivity extends BaseActivity {
	@ViewInject(R.id.title_ImageButton_btnBack) private ImageView title_ImageButton_btnBack;
	
	@ViewInject(R.id.title_TextView_title) private TextView title_TextView_title;

	@ViewInject(R.id.company_choose_list) private ListView company_choose_list;
		
	private CompanyAdapter mCompanyAdapter;
	
	
	/**
	 * Extra key shared with HydroPoweCoalActivity, which stores the entity under it before
	 * starting this screen.
	 */
	public static String COMPANY = "company";
	
	private HydropowecoalCommpayEntity company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); //注入view和事件
		
		
		// The intent must carry the COMPANY extra, and its data list must not be null, because
		// both the adapter and the click handler read it.
		Bundle mBundle=CompanyChooseActivity.this.getIntent().getExtras();  
		company = (HydropowecoalCommpayEntity)mBundle.getSerializable(COMPANY);
		
		mCompanyAdapter = new CompanyAdapter(company.getData(), this);
		
		initListener();
		initData();
	}
	
	private void initListener()
	{
		
		company_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// The position indexes the same list the adapter shows, so the returned item is
				// the row tapped; the caller reads it back under this key.
				mBundle.putSerializable("CommpayDetailEntity", company.getData().get(position));
				mIntent.putExtras(mBundle);
				// The caller checks for 3001 together with its request code 3000 before using the
				// item.
				CompanyChooseActivity.this.setResult(3001, mIntent);
				CompanyChooseActivity.this.finish();
			}
		});
		
		
		
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyChooseActivity.this.finish();
			}
		});
	}
	
	private void initData()
	{
		company_choose_list.setAdapter(mCompanyAdapter);
		title_TextView_title.setText(R.string.hydropowecoal_company);
	}
}
