package com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.AddressChooseEntity;
import com.meltavel.view.R;

import java.util.ArrayList;

/**
 * 地区选择弹出框：列出省、市或地区，点击一项交给PickDialogListener
 */
public class PickDialog extends Dialog {
	private Context context;
	private PickDialogListener pickDialogListener;
	private ArrayList<AddressChooseEntity.AreaDetail> list = new ArrayList<AddressChooseEntity.AreaDetail>();
	private PickAdapter mPickAdapter;

	public PickDialog(Context context, String title) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		setContentView(R.layout.blend_dialog_preview_layout);
		TextView blend_dialog_title = (TextView) findViewById(R.id.blend_dialog_title);
		blend_dialog_title.setText(title);
		if (TextUtils.isEmpty(title)) {
			blend_dialog_title.setVisibility(View.GONE);
			findViewById(R.id.blend_dialog_divider).setVisibility(View.GONE);
		}
		ListView blend_dialog_preview = (ListView) findViewById(R.id.blend_dialog_preview);
		mPickAdapter = new PickAdapter();
		blend_dialog_preview.setAdapter(mPickAdapter);
		blend_dialog_preview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (pickDialogListener != null)
					pickDialogListener.onListItemClick(position, list.get(position));
			}
		});
		blend_dialog_preview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (pickDialogListener != null)
					pickDialogListener.onListItemLongClick(position, list.get(position));
				return true;
			}
		});
		findViewById(R.id.blend_dialog_cancle_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (pickDialogListener != null)
					pickDialogListener.onCancel();
			}
		});
	}

	public void setpickDialogListener(PickDialogListener pickDialogListener) {
		this.pickDialogListener = pickDialogListener;
	}

	/**
	 * 每次弹出时清空上一级的列表，等待新数据
	 */
	@Override
	public void show() {
		list.clear();
		mPickAdapter.notifyDataSetChanged();
		super.show();
	}

	/**
	 * 填充列表数据
	 */
	public void initListViewData(ArrayList<AddressChooseEntity.AreaDetail> data) {
		list.clear();
		list.addAll(data);
		mPickAdapter.notifyDataSetChanged();
	}

	class PickAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AddressChooseEntity.AreaDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.blend_dialog_list_item, parent, false);
			TextView blend_dialog_list_item_textview = (TextView) convertView.findViewById(R.id.blend_dialog_list_item_textview);
			blend_dialog_list_item_textview.setText(getItem(position).getArea_name());
			return convertView;
		}
	}
}
