/*
 * Holds one shop's details under getDatas(): name, logo, grade, time, area and address strings,
 * plus a StoreCredit with three CreditItem scores. Each score is read as
 * getStore_credit().getStore_desccredit().getCredit(). Every level is read-only, so a null at any
 * level throws if the chain is followed without checks.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class ShopDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ShopDetailDatas datas;

	public ShopDetailDatas getDatas() {
		return datas;
	}

	public static class ShopDetailDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String store_name;
		private String logo_url;
		private String grade_id;
		private String store_time;
		private String area_info;
		private String store_address;
		private StoreCredit store_credit;

		public String getStore_name() {
			return store_name;
		}

		public String getLogo_url() {
			return logo_url;
		}

		public String getGrade_id() {
			return grade_id;
		}

		public String getStore_time() {
			return store_time;
		}

		public String getArea_info() {
			return area_info;
		}

		public String getStore_address() {
			return store_address;
		}

		public StoreCredit getStore_credit() {
			return store_credit;
		}

	}

	/**
	 * The three fields share the CreditItem type, so code that renders one score can render all
	 * three.
	 */
	public static class StoreCredit extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private CreditItem store_desccredit;
		private CreditItem store_servicecredit;
		private CreditItem store_deliverycredit;

		public CreditItem getStore_desccredit() {
			return store_desccredit;
		}

		public CreditItem getStore_servicecredit() {
			return store_servicecredit;
		}

		public CreditItem getStore_deliverycredit() {
			return store_deliverycredit;
		}

	}

	public static class CreditItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		/**
		 * Both the credit and its percent_text are strings, so any comparison needs parsing first.
		 */
		private String credit;
		private String percent_text;

		public String getCredit() {
			return credit;
		}

		public String getPercent_text() {
			return percent_text;
		}

	}

}
