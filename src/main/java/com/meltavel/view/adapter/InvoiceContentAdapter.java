/*
 * Lists invoice content strings, each row a check box and a label, and lets the user pick one of
 * them. The mCheckBox field is shared by all rows and remembers the last checked box, so checking
 * another row unchecks it. Each check is reported through the CheckState given to setCheckState,
 * which must be called before the first click.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavel.view.R;
import com.meltavel.view.activity.invoice.AddInvoiceActivity;

import java.util.ArrayList;

public class InvoiceContentAdapter extends BaseAdapter {

	private ArrayList<String> listContent;
	private Context mContext;
	private AddInvoiceActivity.CheckState mCheckState;
	/**
	 * Last checked box across all rows; null until the first check.
	 */
	private CheckBox mCheckBox;

	public InvoiceContentAdapter(Context context, ArrayList<String> mList) {
		mContext = context;
		listContent = mList;
	}

	public void setCheckState(AddInvoiceActivity.CheckState checkState) {
		mCheckState = checkState;
	}

	@Override
	public int getCount() {
		return listContent != null ? listContent.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return listContent != null ? listContent.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invoice_content_item, null);

			viewHoder.addInvoice_CheckBox_content = (CheckBox) convertView.findViewById(R.id.addInvoice_CheckBox_content);
			viewHoder.addInvoice_TextView_content = (TextView) convertView.findViewById(R.id.addInvoice_TextView_content);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		if (listContent.size() > 0) {
			viewHoder.addInvoice_TextView_content.setText(getItem(position));

			// The listener is replaced on each bind, so a recycled box reports the string of its
			// current position. Unchecking a box reports nothing.
			viewHoder.addInvoice_CheckBox_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox mBox = (CheckBox) v;
					if (mBox.isChecked()) {
						mCheckState.checkString(getItem(position));
						// keep only one box checked at a time
						if (mCheckBox == null) {
							mCheckBox = mBox;
						} else {
							// Checking the already remembered box again unchecks and rechecks it,
							// so it stays selected.
							mCheckBox.setChecked(false);
							mCheckBox = mBox;
							mCheckBox.setChecked(true);
						}

					}

				}
			});
		}

		return convertView;
	}

	class ViewHoder {
		CheckBox addInvoice_CheckBox_content;
		TextView addInvoice_TextView_content;
	}

}
