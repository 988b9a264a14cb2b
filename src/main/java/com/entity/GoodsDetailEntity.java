/*
 * Holds one goods detail as a GoodsDetialsItem with goods info, store info, a default address and
 * spec data, reusing HomeDataEntity.GoodsDetail for the goods and
 * AddressListEntity.AddressDetailEntity for the address. The spec setters accept a JSONObject but
 * keep only its string form, so the getters return text that must be parsed again before it can be
 * used as JSON. The outer code field and most StoreInfo fields can be set but not read back
 * through this class.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import org.json.JSONObject;

public class GoodsDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Can be set through setCode, but no getter returns it.
	 */
	private int code;
	private GoodsDetialsItem datas;

	public void setCode(int code) {
		this.code = code;
	}

	public GoodsDetialsItem getDatas() {
		return datas;
	}

	public void setDatas(GoodsDetialsItem datas) {
		this.datas = datas;
	}

	public static class GoodsDetialsItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private HomeDataEntity.GoodsDetail goods_info;
		private StoreInfo store_info;
		private AddressListEntity.AddressDetailEntity default_address;
		private String spec_list;
		private String spec_image;
		private String goods_image;

		public HomeDataEntity.GoodsDetail getGoods_info() {
			return goods_info;
		}

		public void setGoods_info(HomeDataEntity.GoodsDetail goods_info) {
			this.goods_info = goods_info;
		}

		public StoreInfo getStore_info() {
			return store_info;
		}

		public void setStore_info(StoreInfo store_info) {
			this.store_info = store_info;
		}

		public AddressListEntity.AddressDetailEntity getDefault_address() {
			return default_address;
		}

		public void setDefault_address(AddressListEntity.AddressDetailEntity default_address) {
			this.default_address = default_address;
		}

		public String getSpec_list() {
			return spec_list;
		}

		/**
		 * Converts the object on the way in; for example, a JSONObject holding key k with value v
		 * is stored as the text {"k":"v"}. A null argument stores null, not the text null.
		 */
		public void setSpec_list(JSONObject spec_list) {
			this.spec_list = spec_list == null ? null : spec_list.toString();
		}

		public String getSpec_image() {
			return spec_image;
		}

		public void setSpec_image(JSONObject spec_image) {
			this.spec_image = spec_image == null ? null : spec_image.toString();
		}

		public String getGoods_image() {
			return goods_image;
		}

		/**
		 * Unlike the two spec setters, this one takes a plain String and stores it unchanged.
		 */
		public void setGoods_image(String goods_image) {
			this.goods_image = goods_image;
		}

	}

	/**
	 * Only store_id and store_name have getters; the other six fields are set but cannot be read
	 * through this class.
	 */
	public static class StoreInfo extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String avatar;
		private String member_id;
		private String member_name;
		private String store_id;
		private String store_name;
		private String store_phone;
		private String store_qq;
		private String store_ww;

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}

		public String getStore_id() {
			return store_id;
		}

		public void setStore_id(String store_id) {
			this.store_id = store_id;
		}

		public String getStore_name() {
			return store_name;
		}

		public void setStore_name(String store_name) {
			this.store_name = store_name;
		}

		public void setStore_phone(String store_phone) {
			this.store_phone = store_phone;
		}

		public void setStore_qq(String store_qq) {
			this.store_qq = store_qq;
		}

		public void setStore_ww(String store_ww) {
			this.store_ww = store_ww;
		}

	}

}
