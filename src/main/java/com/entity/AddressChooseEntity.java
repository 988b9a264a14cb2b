/*
 * Holds an area-list response: an int code plus a DataAreaList, which carries an error string and
 * a list of AreaDetail id and name pairs. Every class here is serializable through BaseEntity. The
 * nested types are inner classes, so each one is bound to an enclosing instance.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class AddressChooseEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private int code;
	private DataAreaList datas;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DataAreaList getDatas() {
		return datas;
	}

	public void setDatas(DataAreaList datas) {
		this.datas = datas;
	}

	/**
	 * Non-static inner class, so creating one directly requires an enclosing AddressChooseEntity.
	 */
	public class AreaDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String area_id;
		private String area_name;

		public String getArea_id() {
			return area_id;
		}

		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}

		public String getArea_name() {
			return area_name;
		}

		public void setArea_name(String area_name) {
			this.area_name = area_name;
		}

	}

	public class DataAreaList extends BaseEntity {

		private static final long serialVersionUID = 1L;

		/**
		 * Can be read through getError, but this class gives no setter for it.
		 */
		private String error;
		private ArrayList<AreaDetail> area_list;

		public String getError() {
			return error;
		}

		public ArrayList<AreaDetail> getArea_list() {
			return area_list;
		}

		public void setArea_list(ArrayList<AreaDetail> area_list) {
			this.area_list = area_list;
		}

	}

}
