/*
 * Holds a list of HydropowecoalModelDetail entries under data, each with a single payModeName
 * string. There are no setters, so values come only from outside these classes.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class HydropowecoalModelEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<HydropowecoalModelDetail> data;

	public ArrayList<HydropowecoalModelDetail> getData() {
		return data;
	}

	public static class HydropowecoalModelDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String payModeName;

		public String getPayModeName() {
			return payModeName;
		}

	}

}
