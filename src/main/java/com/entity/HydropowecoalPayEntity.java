/*
 * Holds a list of HydropowecoalPayDetail entries under data, each with a pay project id and name
 * plus provinceId and cityId strings. These ids share their names with fields of
 * ProvinceEntity.ProvinceDetailEntity, though nothing here links the two.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class HydropowecoalPayEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<HydropowecoalPayDetail> data;

	public ArrayList<HydropowecoalPayDetail> getData() {
		return data;
	}

	public static class HydropowecoalPayDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String payProjectId;
		private String payProjectName;
		private String provinceId;
		private String cityId;

		public String getPayProjectId() {
			return payProjectId;
		}

		public String getPayProjectName() {
			return payProjectName;
		}

		public String getProvinceId() {
			return provinceId;
		}

		public String getCityId() {
			return cityId;
		}

	}

}
