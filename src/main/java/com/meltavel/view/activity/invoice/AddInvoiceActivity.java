/*
 * Lets the user add an invoice title. The user picks person or company, types a title, chooses a
 * content item from a list loaded from the server, and submits. onCreate builds the views, wires
 * the clicks, then loads the content options. The adapter reports the chosen option through
 * CheckState into inv_content. The OK button validates and calls addInvoice, which on success
 * returns the new inv_id with result code 2001. mButton, inv_title_select and inv_content hold the
 * form state shared between onClick and the requests.
 */
package com.meltavel.view.activity.invoice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.InvoiceContentAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.ReheightGridView;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_addinvoice)
public class AddInvoiceActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.addInvoice_Button_people)
	private Button addInvoice_Button_people;
	@ViewInject(R.id.addInvoice_Button_compay)
	private Button addInvoice_Button_compay;
	/**
	 * Always points at the currently selected type button, starting with the people button. The
	 * click cases compare against it by identity to skip re-selecting the same button.
	 */
	private Button mButton;
	@ViewInject(R.id.addInvoice_Button_ok)
	private Button addInvoice_Button_ok;
	@ViewInject(R.id.addInvoice_EditText_head)
	private EditText addInvoice_EditText_head;
	@ViewInject(R.id.addInvoice_ReheightGridView_content)
	private ReheightGridView addInvoice_ReheightGridView_content;
	private ArrayList<String> listContent;
	private InvoiceContentAdapter mInvoiceContentAdapter;

	/**
	 * inv_content starts as "", so the OK check treats no chosen item as missing. inv_title_select
	 * only ever holds "person" or "company".
	 */
	private String inv_content = "", inv_title, inv_title_select = "", inv_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		initListener();
		queryInvoiceContent();
	}

	private void init() {
		title_TextView_title.setText(R.string.addinvoice_title);
		mButton = addInvoice_Button_people;
		listContent = new ArrayList<String>();
		mInvoiceContentAdapter = new InvoiceContentAdapter(this, listContent);
		// This callback is the only place inv_content changes: the adapter passes in the text of
		// the item the user chose.
		mInvoiceContentAdapter.setCheckState(new CheckState() {

			@Override
			public void checkString(String content) {
				inv_content = content;
			}
		});
		addInvoice_ReheightGridView_content.setAdapter(mInvoiceContentAdapter);
		// Kept in step with mButton starting at the people button.
		inv_title_select = "person";
	}

	private void initListener() {
		title_ImageButton_btnBack.setOnClickListener(this);
		addInvoice_Button_ok.setOnClickListener(this);
		addInvoice_Button_people.setOnClickListener(this);
		addInvoice_Button_compay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// titile
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.addInvoice_Button_people:
			// Example: with company selected, tapping people restyles the company button as
			// unselected, styles people as selected and sets "person". Tapping the button that is
			// already selected does nothing.
			if (mButton != addInvoice_Button_people) {
				inv_title_select = "person";
				mButton.setBackgroundResource(R.drawable.phone_bnt_shape_unselect);
				mButton.setTextColor(Color.parseColor(getString(R.color.font_black)));
				mButton = addInvoice_Button_people;
				mButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
				mButton.setTextColor(Color.parseColor(getString(R.color.white)));
			}
			break;

		case R.id.addInvoice_Button_compay:
			if (mButton != addInvoice_Button_compay) {
				inv_title_select = "company";
				mButton.setBackgroundResource(R.drawable.phone_bnt_shape_unselect);
				mButton.setTextColor(Color.parseColor(getString(R.color.font_black)));
				mButton = addInvoice_Button_compay;
				mButton.setBackgroundResource(R.drawable.phone_bnt_shape_select);
				mButton.setTextColor(Color.parseColor(getString(R.color.white)));
			}
			break;

		case R.id.addInvoice_Button_ok:
			// Trimming makes a title made only of spaces count as empty.
			inv_title = addInvoice_EditText_head.getText().toString().trim();
			// Content is checked before the title, so when both are empty only the content error
			// is shown.
			if (inv_content.equals("")) {
				CommonUtils.showSimpleAlertDlalog(this,getString(R.string.app_tip), getString(R.string.addinvoice_add_content_error));
			} else if (inv_title.equals("")) {
				CommonUtils.showSimpleAlertDlalog(this,getString(R.string.app_tip), getString(R.string.addinvoice_add_head_error));
			} else {
				addInvoice(inv_title_select, inv_title, inv_content);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加发票
	 */
	private void addInvoice(String inv_title_select, String inv_title,
			String inv_content) {
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The member auth token is sent under the name "key"; the content-list request does the
		// same.
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("inv_title_select", inv_title_select);
		params.addBodyParameter("inv_title", inv_title);
		params.addBodyParameter("inv_content", inv_content);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/mobile/index.php?act=member_invoice&op=invoice_add", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(AddInvoiceActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result)
									.optJSONObject("datas");
							// The server reports failures as an "error" entry inside "datas".
							// Otherwise the new invoice's inv_id is read from the same object.
							if (jo.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										AddInvoiceActivity.this,
										getString(R.string.app_tip), jo
												.getString("error"));
							} else {
								inv_id = jo.getString("inv_id");
								Toast.makeText(AddInvoiceActivity.this, getString(R.string.addinvoice_add_success), Toast.LENGTH_SHORT)
										.show();
								Intent mIntent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putString("inv_id", inv_id);
								mIntent.putExtras(mBundle);
								// The caller recognises a successful add by code 2001 and finds
								// the new id under "inv_id".
								setResult(2001, mIntent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddInvoiceActivity.this)
								.stopLoadingDialog();
						CommonUtils.showSimpleAlertDlalog(
								AddInvoiceActivity.this, getString(R.string.app_tip), msg);
					}
				});

	}

	/**
	 * 获取发票内容
	 */
	private void queryInvoiceContent() {
		LoadingUtils.init(this).startLoadingDialog();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
		// The key travels in the query string even though the method is POST.
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/mobile/index.php?act=member_invoice&op=invoice_content_list", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingUtils.init(AddInvoiceActivity.this)
								.stopLoadingDialog();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result).optJSONObject("datas");
							if (jo.has("error")) {
								CommonUtils.showSimpleAlertDlalog(
										AddInvoiceActivity.this,
										getString(R.string.app_tip), jo
												.getString("error"));
								return;
							}
							JSONArray ja = jo.optJSONArray("invoice_content_list");
							// Clearing first makes a reload replace the options rather than append
							// to them. The strings are added in server order.
							listContent.clear();
							for (int i = 0; i < ja.length(); i++) {
								listContent.add(ja.getString(i));
							}
							mInvoiceContentAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingUtils.init(AddInvoiceActivity.this)
								.stopLoadingDialog();
					}
				});

	}

	/**
	 * Implemented anonymously in init and given to the adapter, so a selection in the grid can
	 * update inv_content in this activity.
	 */
	public interface CheckState {
		public void checkString(String content);
	}

}
