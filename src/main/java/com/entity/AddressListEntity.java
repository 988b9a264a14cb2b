/*
 * Holds an address list in three levels: the outer object wraps an AddressListDatas, which wraps a
 * list of AddressDetailEntity records, so a caller reaches one record through
 * getDatas().getAddress_list().get(i). Only the detail records can be changed after creation,
 * because the two wrapper levels have getters alone.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class AddressListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until it is filled from outside this class, since no setter or constructor
	 * assigns it.
	 */
	private AddressListDatas datas;

	public AddressListDatas getDatas() {
		return datas;
	}

	public static class AddressListDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<AddressDetailEntity> address_list;

		/**
		 * Returns the field itself rather than a copy, so a caller that adds or removes items
		 * changes this entity's list.
		 */
		public ArrayList<AddressDetailEntity> getAddress_list() {
			return address_list;
		}

	}

	/**
	 * Every field is a String, including the id fields and is_default, so any numeric or flag
	 * meaning is left to the caller to parse.
	 */
	public static class AddressDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String address_id;
		private String true_name;
		private String mob_phone;
		private String tel_phone;
		private String area_info;
		private String address;
		private String city_id;
		private String area_id;
		private String is_default;
		private String dlyp_id;

		public String getAddress_id() {
			return address_id;
		}

		public void setAddress_id(String address_id) {
			this.address_id = address_id;
		}

		public String getTrue_name() {
			return true_name;
		}

		public void setTrue_name(String true_name) {
			this.true_name = true_name;
		}

		public String getMob_phone() {
			return mob_phone;
		}

		public void setMob_phone(String mob_phone) {
			this.mob_phone = mob_phone;
		}

		/**
		 * Can be read but not set through this class, unlike mob_phone, which has a setter.
		 */
		public String getTel_phone() {
			return tel_phone;
		}

		public String getArea_info() {
			return area_info;
		}

		public void setArea_info(String area_info) {
			this.area_info = area_info;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getCity_id() {
			return city_id;
		}

		public void setCity_id(String city_id) {
			this.city_id = city_id;
		}

		public String getArea_id() {
			return area_id;
		}

		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}

		public String getIs_default() {
			return is_default;
		}

		public void setIs_default(String is_default) {
			this.is_default = is_default;
		}

		public String getDlyp_id() {
			return dlyp_id;
		}

	}

}
