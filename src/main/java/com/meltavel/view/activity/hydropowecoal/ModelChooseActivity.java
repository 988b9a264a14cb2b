/*
 * Shows the pay modes the caller passed in and returns the one the user taps. onCreate reads the
 * entity stored under MODEL. init then builds the adapter over its data list and sets the
 * listeners, and initData sets the title and attaches that adapter, so initData depends on init
 * running first. A tap puts the chosen element back under "model", sets result code 4001 and
 * closes the screen.
 */
package com.meltavel.view.activity.hydropowecoal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.HydropowecoalModelEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.ModelAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_company_choose)
public class ModelChooseActivity extends BaseActivity {
	@ViewInject(R.id.company_choose_list)
	private ListView company_choose_list;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	private HydropowecoalModelEntity model;
	/**
	 * The extras key the caller must use for the entity; it is public static so the caller can
	 * refer to the same name.
	 */
	public static String MODEL = "model";
	private ModelAdapter mModelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Bundle mBundle = getIntent().getExtras();
		// Must come before init, because the adapter is built from model.getData().
		model = (HydropowecoalModelEntity) mBundle.getSerializable(MODEL);
		init();
		initData();
	}

	private void init() {
		mModelAdapter = new ModelAdapter(model.getData(), this);

		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		company_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();

				// The literal "model" equals the value of MODEL, so the result uses the same key
				// as the input.
				mBundle.putSerializable("model", model.getData().get(position));
				mIntent.putExtras(mBundle);
				// The caller tells this result apart in onActivityResult by the code 4001.
				ModelChooseActivity.this.setResult(4001, mIntent);
				finish();
			}
		});

	}

	private void initData() {
		title_TextView_title.setText(R.string.hydropowecoal_mode);
		company_choose_list.setAdapter(mModelAdapter);
	}
}
