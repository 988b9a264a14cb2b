/*
 * Models a shopping-cart response: a datas part with an error string and a list of CartItem rows,
 * each describing one cart entry with its store, goods, price, quantity and image. All values are
 * kept as strings, so callers must parse price and quantity themselves. Only goods_num, goods_sum
 * and check can be changed through setters; the rest are filled from outside this code.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class ShoppingCartEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ShoppingCartDatas datas;

	public ShoppingCartDatas getDatas() {
		return datas;
	}

	public static class ShoppingCartDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String error;
		private ArrayList<CartItem> cart_list;

		public String getError() {
			return error;
		}

		public ArrayList<CartItem> getCart_list() {
			return cart_list;
		}

	}

	public static class CartItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String cart_id;
		private String store_id;
		private String store_name;
		private String goods_id;
		private String goods_name;
		private String goods_price;
		private String goods_num;
		private String goods_image_url;
		private String goods_sum;
		/**
		 * A Java boolean, so it is false until setCheck is called; nothing here ties it to the
		 * other fields.
		 */
		private boolean check;

		public String getCart_id() {
			return cart_id;
		}

		public String getStore_id() {
			return store_id;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public String getGoods_num() {
			return goods_num;
		}

		public void setGoods_num(String goods_num) {
			this.goods_num = goods_num;
		}

		public String getGoods_image_url() {
			return goods_image_url;
		}

		public void setGoods_sum(String goods_sum) {
			this.goods_sum = goods_sum;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}

	}

}
