/*
 * Binds each delivery address to a row showing name, phone, area with address, and a
 * default-address checkbox. Row actions go to the AddressListActivity.CheckBoxEntity given through
 * setCheckBoxEntity: tapping the row calls chooseAddress, ticking the box calls check, and
 * confirming the delete dialog calls delete with the row position. The edit icon opens
 * AddAdressActivity with the address only when its dlyp_id is "0"; any other value shows a notice
 * instead. setCheckBoxEntity must be called before a row is tapped, since every listener calls
 * mCheckBoxEntity directly.
 */
package com.meltavel.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.AddressListEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.address.AddAdressActivity;
import com.meltavel.view.activity.address.AddressListActivity;
import com.utils.CommonUtils;
import com.utils.LianAlertDialog;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, so changes made by the owning activity appear after it calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressListEntity.AddressDetailEntity> address_list;
	private AddressListActivity.CheckBoxEntity mCheckBoxEntity;
	
	public AddressListAdapter(Context context,ArrayList<AddressListEntity.AddressDetailEntity> address_list){
		this.context = context;
		this.address_list = address_list;
	}
	public void setCheckBoxEntity(AddressListActivity.CheckBoxEntity mCheckBoxEntity) {
		this.mCheckBoxEntity = mCheckBoxEntity;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows rather than failing.
		return address_list!=null?address_list.size():0;
	}

	@Override
	public AddressListEntity.AddressDetailEntity getItem(int position) {
		return address_list!=null?address_list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder mViewHoder;
		// Views are inflated only for new rows; recycled rows reuse the holder stored in the view
		// tag to skip the findViewById lookups.
		if(convertView==null){
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item_detail, null);
			mViewHoder.address_item_ImageView_delete = (ImageView) convertView.findViewById(R.id.address_item_ImageView_delete);
			mViewHoder.address_item_ImageView_manager = (ImageView) convertView.findViewById(R.id.address_item_ImageView_manager);
			mViewHoder.address_item_TextView_name = (TextView) convertView.findViewById(R.id.address_item_TextView_name);
			mViewHoder.address_item_TextView_phone = (TextView) convertView.findViewById(R.id.address_item_TextView_phone);
			mViewHoder.address_item_TextView_address = (TextView) convertView.findViewById(R.id.address_item_TextView_address);
			mViewHoder.shopping_cart_goods_imageview_check = (CheckBox) convertView.findViewById(R.id.shopping_cart_goods_imageview_check);
			mViewHoder.address_item_LinearLayout_choose = (LinearLayout) convertView.findViewById(R.id.address_item_LinearLayout_choose);
			convertView.setTag(mViewHoder);
		}else{
			mViewHoder = (ViewHoder) convertView.getTag();
		}
		if(address_list!=null){
			mViewHoder.address_item_TextView_phone.setText(getItem(position).getMob_phone());
			mViewHoder.address_item_TextView_name.setText(getItem(position).getTrue_name());
			// Area and street address are joined with one space, e.g. area "X" and address "Y"
			// give "X Y".
			mViewHoder.address_item_TextView_address.setText(getItem(position).getArea_info()+" "+getItem(position).getAddress());
			// Only the exact string "1" ticks the box; both branches are needed because a recycled
			// row keeps the checked state of the item it showed before.
			if(getItem(position).getIs_default().equals("1")){
				mViewHoder.shopping_cart_goods_imageview_check.setChecked(true);
			}else{
				mViewHoder.shopping_cart_goods_imageview_check.setChecked(false);
			}
			// Listeners are set on every bind, so a recycled row always acts on the position it
			// currently shows, captured through the final parameter.
			mViewHoder.address_item_LinearLayout_choose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCheckBoxEntity.chooseAddress(getItem(position));
				}
			});
			mViewHoder.shopping_cart_goods_imageview_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					// By the time onClick runs the tap has already toggled the box; when it became
					// ticked, check gets the item and the box is unticked again, so the row only
					// shows the new default after the data reloads. A tap that clears the box
					// calls nothing.
					if(cb.isChecked()){
						mCheckBoxEntity.check(getItem(position));
						cb.setChecked(false);
					}
				}
			});
			mViewHoder.address_item_ImageView_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new LianAlertDialog.Builder(context)
					.setTitle(context.getString(R.string.goods_detail_tip))
					.setMessage(context.getString(R.string.shopping_cart_delete))
					.setLeftButton(context.getString(R.string.menber_manager_cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).setRightButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// Passes the position rather than the item, so the callback
									// removes by index from its own list.
									mCheckBoxEntity.delete(position);
								}
							}).create().show();
				}
			});
			mViewHoder.address_item_ImageView_manager.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only addresses whose dlyp_id is exactly "0" can be edited; the address is
					// passed as a Serializable under "addressEdit".
					if(getItem(position).getDlyp_id().equals("0")){
						Intent mIntent = new Intent();
						mIntent.setClass(context, AddAdressActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("addressEdit",getItem(position));
						mIntent.putExtras(mBundle);
						context.startActivity(mIntent);
					}else{
						CommonUtils.showSimpleAlertDlalog(context,context.getString(R.string.app_tip), "修改自取点地址功能即将开放");
					}
					
				}
			});
		}
		return convertView;
	}
	class ViewHoder{
		private ImageView address_item_ImageView_delete;
		private ImageView address_item_ImageView_manager;
		private CheckBox shopping_cart_goods_imageview_check;
		private TextView address_item_TextView_name;
		private TextView address_item_TextView_phone;
		private TextView address_item_TextView_address;
		private LinearLayout address_item_LinearLayout_choose;
	}
}
