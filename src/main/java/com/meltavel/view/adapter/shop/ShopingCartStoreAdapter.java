/*
 * Renders the shopping cart as one row per store, each row being that store's list of cart items,
 * with a store checkbox, the store name and a nested grid driven by a new ShopingCartItemAdapter.
 * Check states live only in the CartItem objects, so the store checkbox is always recomputed from
 * them. Item changes come back through CheckCartItem, and both those and store-level toggles are
 * forwarded to the fragment's CheckALL, which must be set through setCheckALL before any box is
 * clicked.
 */
package com.meltavel.view.adapter.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.entity.GoodsDetailEntity;
import com.entity.ShoppingCartEntity;
import com.meltavel.view.R;
import com.meltavel.view.activity.shop.ShopActivity;
import com.meltavel.view.fragment.main.ShoppingFragment;
import com.ui.ReheightGridView;

import java.util.ArrayList;

public class ShopingCartStoreAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The outer list is per store and each inner list holds that store's items; every inner list
     * must be non-empty because the row reads its first element for the store name and id.
     */
    private ArrayList<ArrayList<ShoppingCartEntity.CartItem>> mStoreList;
    private ShoppingFragment.CheckALL mCheckALL;

    public ShopingCartStoreAdapter(Context context, ArrayList<ArrayList<ShoppingCartEntity.CartItem>> storeLists) {
        this.mContext = context;
        this.mStoreList = storeLists;
    }

    public void setCheckALL(ShoppingFragment.CheckALL mCheckALL) {
        this.mCheckALL = mCheckALL;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never reached for it.
        return mStoreList != null ? mStoreList.size() : 0;
    }

    @Override
    public ArrayList<ShoppingCartEntity.CartItem> getItem(int position) {
        return mStoreList != null ? mStoreList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoder holder;
        if (convertView == null) {
            holder = new ViewHoder();
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // the holder but still get every listener and the grid adapter rebound below for the
            // new position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item, null);
            holder.shopping_cart_store_imageView_check = (CheckBox) convertView.findViewById(R.id.shopping_cart_store_imageView_check);
            holder.shopping_cart_store_name = (TextView) convertView.findViewById(R.id.shopping_cart_store_name);
            holder.shopping_cart_store_goods_list = (ReheightGridView) convertView.findViewById(R.id.shopping_cart_store_goods_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoder) convertView.getTag();
        }
        if (mStoreList.size() > 0) {
            holder.shopping_cart_store_name.setText(getItem(position).get(0).getStore_name());
            holder.shopping_cart_store_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // The store page receives a StoreInfo carrying only the first item's store
					 // id, passed as the serializable extra "storeInfo".
					 GoodsDetailEntity.StoreInfo storeInfo = new GoodsDetailEntity.StoreInfo();
                 	 storeInfo.setStore_id(getItem(position).get(0).getStore_id());
                     Intent mIntent = new Intent();
                     mIntent.setClass(mContext, ShopActivity.class);
                     Bundle mBundle = new Bundle();
                     mBundle.putSerializable("storeInfo", storeInfo);
                     mIntent.putExtras(mBundle);
                     mContext.startActivity(mIntent);
				}
			});
            // A new item adapter is built on every bind, and the callbacks below close over this
            // row's position and holder.
            final ShopingCartItemAdapter adapter = new ShopingCartItemAdapter(mContext, getItem(position));
            boolean stroeCheck = true;
            // The store box is checked only when every item is; for example three items with two
            // checked leave it unchecked.
            for (int j = 0; j < getItem(position).size(); j++) {
                if (!getItem(position).get(j).isCheck()) {
                    stroeCheck = false;
                }
            }
            holder.shopping_cart_store_imageView_check.setChecked(stroeCheck);
            adapter.setCheckCartItem(new CheckCartItem() {
                @Override
                public void checkGoods() {
                    boolean isALL = true;
                    for (int i = 0; i < getItem(position).size(); i++) {
                        if (!getItem(position).get(i).isCheck()) {
                            isALL = false;
                        }
                    }
                    if (isALL) {
                        holder.shopping_cart_store_imageView_check.setChecked(true);
                    } else {
                        holder.shopping_cart_store_imageView_check.setChecked(false);
                    }
                    // The fragment is told after the store box is updated so its select-all logic
                    // sees current states; then the grid redraws.
                    mCheckALL.checkStoreItem();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void checkDeleteGoods(String cartID) {
                    // Deletion is not handled here; the cart id goes straight to the fragment.
                    mCheckALL.checkDeleteGoodsItem(cartID);
                }
            });

            holder.shopping_cart_store_imageView_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // A CheckBox has already flipped when onClick runs, so isChecked gives the new
                    // value, which is copied to every item of this store.
                    if (checkBox.isChecked()) {
                        for (int i = 0; i < getItem(position).size(); i++) {
                            getItem(position).get(i).setCheck(true);
                        }
                    } else {
                        for (int i = 0; i < getItem(position).size(); i++) {
                            getItem(position).get(i).setCheck(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    mCheckALL.checkStoreItem();   //通知店铺是否全选，用于判断全选店铺
                }
            });
            holder.shopping_cart_store_goods_list.setAdapter(adapter);
        }
        return convertView;
    }

    class ViewHoder {
        CheckBox shopping_cart_store_imageView_check;
        TextView shopping_cart_store_name;
        ReheightGridView shopping_cart_store_goods_list;
    }

    /**
     * Callback from the item grid to this adapter: checkGoods after an item's check state changes,
     * checkDeleteGoods with the cart id of an item to remove.
     */
    public interface CheckCartItem {
        void checkGoods();

        void checkDeleteGoods(String cartID);
    }
}
