/*
 * Models an order listing four levels deep: OrderGoodsDatas holds an error string and order
 * groups, each OrderList holds orderItem orders, and each order holds its OrderGoods lines and a
 * ReciverInfo. A caller reaches one goods line through
 * getDatas().getOrder_group_list().get(g).getOrder_list().get(o).getExtend_order_goods().get(i).
 * Any level that was never filled is null. Only the three state fields of orderItem can be changed
 * after loading.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class OrderGoodsEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private OrderGoodsDatas datas;

	public OrderGoodsDatas getDatas() {
		return datas;
	}

	public static class OrderGoodsDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String error;
		private ArrayList<OrderList> order_group_list;

		public String getError() {
			return error;
		}

		public ArrayList<OrderList> getOrder_group_list() {
			return order_group_list;
		}

	}

	public static class OrderList extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<orderItem> order_list;

		public ArrayList<orderItem> getOrder_list() {
			return order_list;
		}

	}

	/**
	 * Money and time fields are strings, while order_state and evaluation_state are ints that read
	 * 0 when never filled.
	 */
	public static class orderItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String order_id;
		private String order_sn;
		private String pay_sn;
		private String store_id;
		private String store_name;
		private String goods_amount;
		private String add_time;
		private String state_desc;
		/**
		 * Can be set along with state_desc, so a caller that changes the numeric state can keep
		 * the text in step, but nothing here links the two.
		 */
		private int order_state;
		private int evaluation_state;
		private String reciver_name;
		private ReciverInfo reciver_info;
		/**
		 * Typed Object, so its shape is not fixed, and a caller must check its runtime type before
		 * casting.
		 */
		private Object invoice_info;
		/**
		 * Returned as the stored list, not a copy.
		 */
		private ArrayList<OrderGoods> extend_order_goods;

		public String getOrder_id() {
			return order_id;
		}

		public String getOrder_sn() {
			return order_sn;
		}

		public String getPay_sn() {
			return pay_sn;
		}

		public String getStore_id() {
			return store_id;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getGoods_amount() {
			return goods_amount;
		}

		public String getAdd_time() {
			return add_time;
		}

		public String getState_desc() {
			return state_desc;
		}

		public void setState_desc(String state_desc) {
			this.state_desc = state_desc;
		}

		public int getOrder_state() {
			return order_state;
		}

		public void setOrder_state(int order_state) {
			this.order_state = order_state;
		}

		public int getEvaluation_state() {
			return evaluation_state;
		}

		public void setEvaluation_state(int evaluation_state) {
			this.evaluation_state = evaluation_state;
		}

		public String getReciver_name() {
			return reciver_name;
		}

		public ReciverInfo getReciver_info() {
			return reciver_info;
		}

		public Object getInvoice_info() {
			return invoice_info;
		}

		public ArrayList<OrderGoods> getExtend_order_goods() {
			return extend_order_goods;
		}

	}

	public static class ReciverInfo extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String mob_phone;
		private String address;

		public String getMob_phone() {
			return mob_phone;
		}

		public String getAddress() {
			return address;
		}

	}

	/**
	 * Holds both goods_price and goods_pay_price, and both goods_image and goods_image_url, all as
	 * strings; nothing here derives one from the other.
	 */
	public static class OrderGoods extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goods_id;
		private String goods_name;
		private String goods_price;
		private String goods_pay_price;
		private String goods_num;
		private String goods_image;
		private String goods_image_url;
		private String gc_id;
		private String rec_id;

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public String getGoods_pay_price() {
			return goods_pay_price;
		}

		public String getGoods_num() {
			return goods_num;
		}

		public String getGoods_image() {
			return goods_image;
		}

		public String getGoods_image_url() {
			return goods_image_url;
		}

		public String getGc_id() {
			return gc_id;
		}

		public String getRec_id() {
			return rec_id;
		}

	}

}
