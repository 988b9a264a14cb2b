/*
 * Holds a flat list of ProvinceDetailEntity rows under data, each carrying both a province id and
 * name and a city id and name, so any grouping by province is left to the caller.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class ProvinceEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<ProvinceDetailEntity> data;

	public ArrayList<ProvinceDetailEntity> getData() {
		return data;
	}

	public static class ProvinceDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String provinceId;
		private String provinceName;
		private String cityId;
		private String cityName;

		public String getProvinceId() {
			return provinceId;
		}

		public String getProvinceName() {
			return provinceName;
		}

		public String getCityId() {
			return cityId;
		}

		public String getCityName() {
			return cityName;
		}

	}

}
